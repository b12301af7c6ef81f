package com.prirara.reader;

import org.json.JSONArray;
import org.json.JSONObject;

import com.prirara.testing.AppSession;

/** What the stand-in server holds for a user, read through its own services (E11, E20/E21). */
class StandInAnnotations {

	/** The user's annotations of the product as last synced (E11). */
	static JSONArray annotations(AppSession session, String user, String productId) throws Exception {
		return new JSONObject(AppSession.get(session.server.getBaseUrl() + "/services/annotations/get?content_id=" + productId
				+ "&userName=" + user + "&tenant=demo")).getJSONObject("annotations").getJSONArray("object");
	}

	/** The "audio" answer of the page-audio (E20) or teacher-audio (E21) list for the token's user. */
	static JSONObject audio(AppSession session, String service, String productId, String token) throws Exception {
		return new JSONObject(AppSession.get(session.server.getBaseUrl() + "/services/audio/" + service + "?productId=" + productId
				+ "&token=" + token)).getJSONObject("audio");
	}
}
