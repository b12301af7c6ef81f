package com.prirara.reader;

import org.json.JSONArray;
import org.json.JSONObject;

import com.prirara.testing.AppSession;

/** What the stand-in server holds for a user, read through its own services. */
class StandInAnnotations {

	/** The user's annotations of the product as last synced. */
	static JSONArray annotations(AppSession session, String user, String productId) throws Exception {
		return new JSONObject(AppSession.get(session.server.getBaseUrl() + "/services/annotations/get?content_id=" + productId
				+ "&userName=" + user + "&tenant=demo")).getJSONObject("annotations").getJSONArray("object");
	}

	/** The "audio" answer of the page-audio or teacher-audio list for the token's user. */
	static JSONObject audio(AppSession session, String service, String productId, String token) throws Exception {
		return new JSONObject(AppSession.get(session.server.getBaseUrl() + "/services/audio/" + service + "?productId=" + productId
				+ "&token=" + token)).getJSONObject("audio");
	}
}
