// Stand-in for the app's web server (login, licensing, catalog, downloads, sync and learner
// services), answering from stubs/data and from what the app sends.
package com.prirara.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-process HTTP server that stands in for the app's server. It listens on the host and port of
 * ServerURLPath in src/main/assets/PathConfig.xml, reads its users, products and other server-owned
 * data from stubs/data (fresh on every start) and keeps everything the app sends in memory.
 * <p>
 * Usage: {@code StubServer server = new StubServer(); server.start(); ... server.stop();}. The
 * project root defaults to the working directory.
 */
public class StubServer {

	/** Pattern of sysDate, subStartDate and subExpiryDate in the catalog. */
	static final String CATALOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** Pattern of assignment submission times (the app's DATE_FORMAT_8). */
	static final String SUBMIT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	/** Largest profile image accepted, in bytes. */
	static final int PROFILE_IMAGE_LIMIT = 1024 * 1024;

	private static final String[] ASSIGNMENT_KEYS = { "assignmentId", "productID", "title", "description",
			"dueDateString", "assignmentCode", "assignmentStoredOn", "assignmentTimeStampData", "assignmentStatus",
			"responseText", "submittedDate", "teacherUserName", "transactionID", "tincanObject", "score",
			"maxAssignmentScore", "grade", "isPromptType" };

	private final File projectRoot;
	private final File dataDir;
	private HttpServer server;
	private ExecutorService executor;
	private String host;
	private int port;

	// data read from stubs/data at start
	private JSONArray tenants;
	private JSONArray users;
	private JSONArray catalog;
	private JSONArray filterGroups;
	private JSONArray assessments;
	private JSONArray polls;

	// state kept in memory
	private final Map<String, String> tokenToUser = new HashMap<String, String>();
	private final Map<String, String> userToToken = new HashMap<String, String>();
	private final Map<String, Map<String, LinkedHashMap<String, JSONObject>>> annotations = new HashMap<String, Map<String, LinkedHashMap<String, JSONObject>>>();
	private final LinkedHashMap<String, JSONObject> statements = new LinkedHashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> notifications = new HashMap<String, List<JSONObject>>();
	private final Map<String, List<JSONObject>> homework = new HashMap<String, List<JSONObject>>();
	private final Map<String, Map<String, String>> pollAnswers = new HashMap<String, Map<String, String>>();
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private final Map<String, StoredFile> profileImages = new HashMap<String, StoredFile>();
	private final Map<String, AudioFile> audioFiles = new LinkedHashMap<String, AudioFile>();
	private final List<String> passwordResetRequests = new ArrayList<String>();
	private final Map<String, String> contentAesKeys = new HashMap<String, String>();
	private final Map<String, byte[]> productZips = new HashMap<String, byte[]>();
	private final Map<String, byte[]> themeZips = new HashMap<String, byte[]>();
	private int fileCounter;

	public StubServer() {
		this(new File(System.getProperty("user.dir")));
	}

	public StubServer(File projectRoot) {
		this.projectRoot = projectRoot;
		this.dataDir = new File(projectRoot, "stubs/data");
	}

	/**
	 * Reads PathConfig.xml and the data folder, then starts listening.
	 */
	public synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		readServerPath();
		try {
			loadData();
		} catch (JSONException e) {
			throw new IOException("Bad data in " + dataDir, e);
		}
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Stops listening. What the app sent is kept only in memory: the next start() begins afresh
	 * from the data folder.
	 */
	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
			executor = null;
		}
	}

	public int getPort() {
		return port;
	}

	/** "http://host:port", the root of every URL the server hands out. */
	public String getBaseUrl() {
		return "http://" + host + ":" + port;
	}

	/** User names that asked for a password reset, in order. */
	public synchronized List<String> getPasswordResetRequests() {
		return new ArrayList<String>(passwordResetRequests);
	}

	// ================================================================ set-up

	private void readServerPath() throws IOException {
		File pathConfig = new File(projectRoot, "src/main/assets/PathConfig.xml");
		String serverPath;
		try {
			serverPath = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pathConfig)
					.getElementsByTagName("ServerURLPath").item(0).getTextContent().trim();
		} catch (Exception e) {
			throw new IOException("Cannot read ServerURLPath from " + pathConfig, e);
		}
		int colon = serverPath.lastIndexOf(':');
		host = colon < 0 ? serverPath : serverPath.substring(0, colon);
		port = colon < 0 ? 80 : Integer.parseInt(serverPath.substring(colon + 1));
	}

	private synchronized void loadData() throws IOException, JSONException {
		tenants = readArray("tenants.json");
		users = readArray("users.json");
		catalog = readArray("catalog.json");
		filterGroups = readArray("filters.json");
		assessments = readArray("assessments.json");
		polls = readArray("polls.json");

		tokenToUser.clear();
		userToToken.clear();
		annotations.clear();
		statements.clear();
		files.clear();
		profileImages.clear();
		audioFiles.clear();
		passwordResetRequests.clear();
		contentAesKeys.clear();
		productZips.clear();
		themeZips.clear();

		notifications.clear();
		JSONArray notes = readArray("notifications.json");
		for (int i = 0; i < notes.length(); i++) {
			JSONObject note = copy(notes.optJSONObject(i));
			listFor(notifications, note.optString("learnerUserName").toLowerCase(Locale.US)).add(note);
		}
		homework.clear();
		JSONArray work = readArray("homework.json");
		for (int i = 0; i < work.length(); i++) {
			JSONObject assignment = copy(work.optJSONObject(i));
			assignment.put("attachments", new JSONArray());
			if (!assignment.has("assignmentTimeStampData")) {
				assignment.put("assignmentTimeStampData", assignment.optString("assignmentStoredOn"));
			}
			listFor(homework, assignment.optString("learner").toLowerCase(Locale.US)).add(assignment);
		}
		pollAnswers.clear();
		for (int i = 0; i < polls.length(); i++) {
			JSONObject poll = polls.optJSONObject(i);
			Map<String, String> answers = new LinkedHashMap<String, String>();
			JSONObject seeded = poll.optJSONObject("answers");
			if (seeded != null) {
				for (String user : keys(seeded)) {
					answers.put(user.toLowerCase(Locale.US), seeded.optString(user));
				}
			}
			pollAnswers.put(poll.optString("pollId"), answers);
		}
	}

	private JSONArray readArray(String name) throws IOException {
		String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			throw new IOException("Bad JSON in " + name, e);
		}
	}

	// ================================================================ dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			Request r = new Request(ex);
			switch (r.path) {
			case "/services/user/login":
				login(r);
				break;
			case "/services/licensing/activate-product":
				activateProduct(r);
				break;
			case "/services/security/aes-key":
				aesKey(r);
				break;
			case "/services/products/details":
				productDetails(r);
				break;
			case "/services/products/download":
				productDownload(r);
				break;
			case "/services/products/thumbnail":
				thumbnail(r);
				break;
			case "/services/products/filters":
				filters(r);
				break;
			case "/services/assessment/hotspots":
				hotspots(r);
				break;
			case "/services/reader/theme":
				readerTheme(r);
				break;
			case "/services/annotations/sync":
				annotationsSync(r);
				break;
			case "/services/annotations/get":
				annotationsGet(r);
				break;
			case "/services/tincan/statement":
				tinCanStatement(r);
				break;
			case "/services/assignment/attachment":
				assignmentAttachment(r);
				break;
			case "/services/user/validate-token":
				validateToken(r);
				break;
			case "/services/notifications/fetch":
				notificationsFetch(r);
				break;
			case "/services/notifications/update":
				notificationsUpdate(r);
				break;
			case "/services/user/forgot-password":
				forgotPassword(r);
				break;
			case "/services/user/profile-image":
				profileImage(r);
				break;
			case "/services/audio/upload":
				audioUpload(r);
				break;
			case "/services/audio/page-audio":
				audioList(r, "1");
				break;
			case "/services/audio/teacher-audio":
				audioList(r, "2");
				break;
			case "/services/audio/file":
				audioFile(r);
				break;
			case "/services/audio/delete":
				audioDelete(r);
				break;
			case "/services/audio/submit-status":
				audioSubmitStatus(r);
				break;
			case "/services/learner/assignments":
				learnerAssignments(r);
				break;
			case "/services/learner/poll":
				learnerPolls(r);
				break;
			case "/services/learner/poll/answer":
				learnerPollAnswer(r);
				break;
			case "/services/learner/unread-count":
				learnerUnreadCount(r);
				break;
			case "/services/assessment/rendering/save-attachment.json":
				assessmentAttachment(r);
				break;
			case "/portal/login":
				portalLogin(r);
				break;
			case "/portal/external-resource":
				portalExternalResource(r);
				break;
			case "/portal/about":
				portalAbout(r);
				break;
			case "/register.htm":
				registerPage(r);
				break;
			case "/login.htm":
				portalLoginPage(r);
				break;
			case "/static/assessment/rendering/index.html":
				assessmentPage(r);
				break;
			default:
				if (r.path.startsWith("/files/")) {
					storedFile(r);
				} else {
					r.sendText(404, "text/plain", "No such service: " + r.path);
				}
				break;
			}
		} catch (Exception e) {
			try {
				byte[] body = ("Server error: " + e).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
				ex.sendResponseHeaders(500, body.length);
				ex.getResponseBody().write(body);
			} catch (IOException alreadySent) {
				// headers were out already; closing the exchange ends the reply
			}
		} finally {
			ex.close();
		}
	}

	// ================================================================ sign-in and licensing

	/**
	 * Sign-in: {"object":{"userName","password","tenant"[,"cleverSo"]}}. A cleverSo object signs in the
	 * user whose cleverToken is its access_token. Codes: 200, 3001 (user name or password not
	 * valid), 3003 (account not active).
	 */
	private synchronized void login(Request r) throws IOException, JSONException {
		JSONObject object = r.jsonBody().getJSONObject("object");
		String tenant = object.optString("tenant");
		JSONObject cleverSo = object.optJSONObject("cleverSo");
		JSONObject user = null;
		for (JSONObject candidate : objects(users)) {
			if (!candidate.optString("tenant").equals(tenant)) {
				continue;
			}
			if (cleverSo != null) {
				String accessToken = cleverSo.optString("access_token");
				if (!accessToken.isEmpty() && accessToken.equals(candidate.optString("cleverToken"))) {
					user = candidate;
				}
			} else if (candidate.optString("userName").equalsIgnoreCase(object.optString("userName"))
					&& candidate.optString("password").equals(object.optString("password"))) {
				user = candidate;
			}
		}
		JSONObject answer = new JSONObject();
		if (user == null) {
			answer.put("code", 3001);
		} else if (!"ACTIVE".equalsIgnoreCase(user.optString("userStatus"))) {
			answer.put("code", 3003);
		} else {
			String key = key(user);
			String old = userToToken.remove(key);
			if (old != null) {
				tokenToUser.remove(old);
			}
			String token = StubContent.newToken();
			tokenToUser.put(token, key);
			userToToken.put(key, token);
			JSONObject tenantData = tenant(tenant);
			JSONObject detail = new JSONObject();
			detail.put("firstName", user.optString("firstName"));
			detail.put("lastName", user.optString("lastName"));
			detail.put("tenantId", tenantData.optInt("tenantId"));
			detail.put("tenantName", tenantData.optString("tenantName"));
			detail.put("title", user.optString("title"));
			detail.put("type", user.optString("type"));
			detail.put("userName", user.optString("userName"));
			detail.put("userStatus", user.optString("userStatus"));
			detail.put("guid", user.optString("guid"));
			detail.put("userAttribute", new JSONObject().put("deviceViewName", user.optString("deviceViewName")));
			answer.put("code", 200);
			answer.put("token", token);
			answer.put("userdetail", detail);
		}
		r.sendJson(200, new JSONObject().put("object", answer));
	}

	/**
	 * The licensing service: it grants no licence, ever. Code 780 is one of the codes the app
	 * treats as a refusal (LoginActivity.startHomeActivity, HomeActivity.getProductIds).
	 */
	private void activateProduct(Request r) throws IOException, JSONException {
		r.sendJson(200, new JSONObject().put("licensingSrvRes", new JSONObject().put("code", 780)));
	}

	/** The tenant's app AES key. */
	private synchronized void aesKey(Request r) throws IOException, JSONException {
		String appAesKey = tenant(r.param("tenant")).optString("appAesKey");
		r.sendJson(200, new JSONObject().put("object", new JSONObject().put("publicKey", appAesKey)));
	}

	/** The token check: code 200 and the user name for a known token, 401 otherwise. */
	private synchronized void validateToken(Request r) throws IOException, JSONException {
		String user = tokenToUser.get(r.param("token"));
		JSONObject answer = new JSONObject();
		if (user != null) {
			answer.put("code", 200);
			answer.put("userName", user(user).optString("userName"));
		} else {
			answer.put("code", 401);
		}
		r.sendJson(200, new JSONObject().put("object", answer));
	}

	/** Code 200 with the user's type for known users, 705 (invalid user) otherwise. */
	private synchronized void forgotPassword(Request r) throws IOException, JSONException {
		JSONObject user = user(r.param("userName"));
		JSONObject res = new JSONObject();
		if (user != null && user.optString("tenant").equals(r.param("tenant"))) {
			passwordResetRequests.add(user.optString("userName"));
			res.put("code", "200");
			res.put("userSessionData", new JSONObject().put("userType", user.optString("userType")));
		} else {
			res.put("code", "705");
		}
		r.sendJson(200, new JSONObject().put("userAccSrvRes", res));
	}

	/** Multipart part "icon"; answers "SUCCESS" or a text naming the size limit. GET returns it. */
	private synchronized void profileImage(Request r) throws IOException {
		JSONObject user = user(r.param("userName"));
		if ("GET".equals(r.method)) {
			StoredFile image = user == null ? null : profileImages.get(key(user));
			if (image == null) {
				r.sendText(404, "text/plain", "No profile image for " + r.param("userName"));
			} else {
				r.sendBytes(200, image.contentType, image.data);
			}
			return;
		}
		StubContent.Part icon = r.parts().get("icon");
		if (user == null) {
			r.sendText(200, "text/plain", "FAILURE: unknown user " + r.param("userName"));
		} else if (icon == null) {
			r.sendText(200, "text/plain", "FAILURE: no image part");
		} else if (icon.data.length > PROFILE_IMAGE_LIMIT) {
			r.sendText(200, "text/plain", "FAILURE: the image is larger than the limit of " + PROFILE_IMAGE_LIMIT + " bytes");
		} else {
			profileImages.put(key(user), new StoredFile(contentTypeOf(icon, "image/png"), icon.data));
			r.sendText(200, "text/plain", "SUCCESS");
		}
	}

	// ================================================================ catalog and content

	/** The details of the requested products that exist for the tenant. */
	private void productDetails(Request r) throws IOException, JSONException, GeneralSecurityException {
		JSONArray details = new JSONArray();
		for (String id : r.param("productids").split(",")) {
			JSONObject product = product(id.trim(), r.param("tenant"));
			if (product != null) {
				details.put(productDetail(product));
			}
		}
		r.sendJson(200, new JSONObject().put("productdetail", details));
	}

	private JSONObject productDetail(JSONObject product) throws IOException, JSONException, GeneralSecurityException {
		String id = product.optString("productId");
		JSONObject detail = new JSONObject();
		for (String name : keys(product)) {
			if (!name.equals("tenant") && !name.equals("contentKey") && !name.equals("thumbnailColor")) {
				detail.put(name, product.get(name));
			}
		}
		String base = getBaseUrl() + "/services/products/";
		detail.put("downloadPath", sourceFolder(id) != null ? base + "download" : "");
		detail.put("thumnailImage", base + "thumbnail?productId=" + id + "&type=grid");
		detail.put("cartImage", base + "thumbnail?productId=" + id + "&type=list");
		detail.put("contentAesKey", contentAesKey(product));
		JSONObject theme = theme(product.optInt("readerThemeId"));
		detail.put("readerThemeVersion", theme == null ? 0 : theme.optInt("readerThemeVersion"));
		detail.put("sysDate", new SimpleDateFormat(CATALOG_DATE_FORMAT, Locale.US).format(new Date()));
		return detail;
	}

	/**
	 * The catalog's contentAesKey: the product's content key encrypted (text form) with the tenant's
	 * app key, made once per start. The app opens the product's files with exactly this string
	 * (ProductAccess.DecrData only removes its own database layer), so the files are encrypted with it.
	 */
	private synchronized String contentAesKey(JSONObject product) throws GeneralSecurityException {
		String contentKey = product.optString("contentKey");
		if (contentKey.isEmpty()) {
			return "";
		}
		String id = product.optString("productId");
		String key = contentAesKeys.get(id);
		if (key == null) {
			key = StubContent.encryptText(contentKey, tenant(product.optString("tenant")).optString("appAesKey"));
			contentAesKeys.put(id, key);
		}
		return key;
	}

	/**
	 * The product zip (top folder &lt;id&gt;/) with Range resume. eBook XHTML files and the
	 * media of audio/video products are encrypted (file form) with the catalog's contentAesKey.
	 */
	private void productDownload(Request r) throws IOException, JSONException, GeneralSecurityException {
		if (requireUser(r) == null) {
			return;
		}
		JSONObject product = product(r.param("productid"), r.param("tenant"));
		if (product == null || sourceFolder(product.optString("productId")) == null) {
			r.sendText(404, "text/plain", "No such product: " + r.param("productid"));
			return;
		}
		byte[] zip = productZip(product);
		String range = r.exchange.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			r.sendBytes(200, "application/zip", zip);
			return;
		}
		String[] bounds = range.substring("bytes=".length()).split("-", 2);
		long start = Long.parseLong(bounds[0].trim());
		long end = bounds.length > 1 && !bounds[1].trim().isEmpty() ? Math.min(Long.parseLong(bounds[1].trim()), zip.length - 1)
				: zip.length - 1;
		if (start >= zip.length || start > end) {
			r.exchange.getResponseHeaders().set("Content-Range", "bytes */" + zip.length);
			r.exchange.sendResponseHeaders(416, -1);
			return;
		}
		r.exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + zip.length);
		byte[] part = new byte[(int) (end - start + 1)];
		System.arraycopy(zip, (int) start, part, 0, part.length);
		r.sendBytes(206, "application/zip", part);
	}

	private synchronized byte[] productZip(final JSONObject product) throws IOException, GeneralSecurityException {
		final String id = product.optString("productId");
		byte[] zip = productZips.get(id);
		if (zip == null) {
			final String type = product.optString("productType");
			final String key = contentAesKey(product);
			zip = StubContent.zipFolder(sourceFolder(id), id, new StubContent.FileTransform() {
				@Override
				public byte[] apply(String path, byte[] data) throws GeneralSecurityException {
					boolean encrypted = (type.equalsIgnoreCase("eBook") && path.endsWith(".xhtml"))
							|| (type.equalsIgnoreCase("audio") && path.equals(id + ".mp3"))
							|| (type.equalsIgnoreCase("video") && path.equals(id + ".mp4"));
					return encrypted && !key.isEmpty() ? StubContent.encryptBytes(data, key) : data;
				}
			});
			productZips.put(id, zip);
		}
		return zip;
	}

	/** A generated PNG in the product's colour; "grid" at the catalog size, "list" at half. */
	private void thumbnail(Request r) throws IOException {
		JSONObject product = product(r.param("productId"), null);
		if (product == null) {
			r.sendText(404, "text/plain", "No such product: " + r.param("productId"));
			return;
		}
		int width = product.optInt("thumbnailImgWdt", 120);
		int height = product.optInt("thumbnailImgHgt", 160);
		if ("list".equals(r.param("type"))) {
			width = Math.max(1, width / 2);
			height = Math.max(1, height / 2);
		}
		r.sendBytes(200, "image/png", StubContent.png(width, height, product.optString("thumbnailColor", "#808080")));
	}

	/**
	 * The tenant's filter groups; a group without its own filterList lists every value its
	 * GroupType has in the tenant's products' filterList ranges.
	 */
	private synchronized void filters(Request r) throws IOException, JSONException {
		JSONObject user = requireUser(r);
		if (user == null) {
			return;
		}
		String tenant = user.optString("tenant");
		JSONArray groups = new JSONArray();
		for (JSONObject tenantFilters : objects(filterGroups)) {
			if (!tenantFilters.optString("tenant").equals(tenant)) {
				continue;
			}
			for (JSONObject group : objects(tenantFilters.optJSONArray("groups"))) {
				String groupType = group.optString("GroupType");
				JSONArray list = new JSONArray();
				if (group.has("filterList")) {
					for (JSONObject entry : objects(group.optJSONArray("filterList"))) {
						list.put(new JSONObject().put("name", entry.optString("name")).put("range", entry.optString("range")));
					}
				} else {
					TreeSet<String> values = new TreeSet<String>();
					for (JSONObject product : objects(catalog)) {
						if (!product.optString("tenant").equals(tenant)) {
							continue;
						}
						for (JSONObject filter : objects(product.optJSONArray("filterList"))) {
							if (filter.optString("name").equals(groupType)) {
								for (String value : filter.optString("range").split(",")) {
									if (!value.trim().isEmpty()) {
										values.add(value.trim());
									}
								}
							}
						}
					}
					for (String value : values) {
						list.put(new JSONObject().put("name", value).put("range", value));
					}
				}
				groups.put(new JSONObject().put("title", group.optString("title")).put("GroupType", groupType)
						.put("filterList", list));
			}
		}
		r.sendJson(200, new JSONObject().put("object", new JSONObject().put("code", 200).put("filters", groups)));
	}

	/** The assessment hotspots of a product assigned to the user. */
	private synchronized void hotspots(Request r) throws IOException, JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject assessment : objects(assessments)) {
			if (assessment.optString("contentId").equals(r.param("productId"))
					&& assessment.optString("tenant").equals(r.param("tenant"))
					&& isLearner(assessment, r.param("userName"))) {
				JSONObject out = copy(assessment);
				out.remove("learners");
				list.put(out);
			}
		}
		r.sendJson(200, new JSONObject().put("object", new JSONObject().put("code", 200).put("assessments", list)));
	}

	/** Zip of version.json, readertheme.json and images/ (48-pixel icons drawn in the theme's colours). */
	private void readerTheme(Request r) throws IOException, JSONException {
		int themeId;
		try {
			themeId = Integer.parseInt(r.param("readerThemeId"));
		} catch (NumberFormatException e) {
			themeId = -1;
		}
		JSONObject theme = theme(themeId);
		if (theme == null || !theme.optString("tenant").equals(r.param("tenantId"))) {
			r.sendText(404, "text/plain", "No reader theme " + r.param("readerThemeId") + " for tenant " + r.param("tenantId"));
			return;
		}
		r.sendBytes(200, "application/zip", themeZip(theme));
	}

	private synchronized byte[] themeZip(JSONObject theme) throws IOException, JSONException {
		String id = String.valueOf(theme.optInt("readerThemeId"));
		if (themeZips.containsKey(id)) {
			return themeZips.get(id);
		}
		byte[] themeJson = Files.readAllBytes(new File(dataDir, "themes/" + id + "/readertheme.json").toPath());
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		entries.put("version.json", new JSONObject().put("readerThemeId", id)
				.put("readerThemeVersion", String.valueOf(theme.optInt("readerThemeVersion"))).toString()
				.getBytes(StandardCharsets.UTF_8));
		entries.put("readertheme.json", themeJson);
		for (JSONObject element : objects(new JSONArray(new String(themeJson, StandardCharsets.UTF_8)))) {
			JSONObject image = element.optJSONObject("Image");
			if (image == null) {
				continue;
			}
			JSONObject text = element.optJSONObject("TextColor");
			String normal = element.optString("TintColor", "#808080");
			String[][] states = { { image.optString("Normal"), normal },
					{ image.optString("Selected"), text == null ? normal : text.optString("Selected", normal) },
					{ image.optString("Disabled"), text == null ? normal : text.optString("Disabled", normal) } };
			for (String[] state : states) {
				if (!state[0].isEmpty() && !entries.containsKey("images/" + state[0])) {
					entries.put("images/" + state[0], StubContent.png(48, 48, state[1]));
				}
			}
		}
		byte[] zip = StubContent.zipEntries(entries);
		themeZips.put(id, zip);
		return zip;
	}

	// ================================================================ annotations and statements

	/** Stores each annotation under its own userName and content_id, keyed by transactionId. */
	private synchronized void annotationsSync(Request r) throws IOException, JSONException {
		JSONArray sent = new JSONArray(r.bodyText());
		JSONArray results = new JSONArray();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject annotation = sent.getJSONObject(i);
			String transactionId = annotation.optString("transactionId");
			String user = annotation.optString("userName").toLowerCase(Locale.US);
			Map<String, LinkedHashMap<String, JSONObject>> byProduct = annotations.get(user);
			if (byProduct == null) {
				byProduct = new HashMap<String, LinkedHashMap<String, JSONObject>>();
				annotations.put(user, byProduct);
			}
			String productId = annotation.optString("content_id");
			LinkedHashMap<String, JSONObject> stored = byProduct.get(productId);
			if (stored == null) {
				stored = new LinkedHashMap<String, JSONObject>();
				byProduct.put(productId, stored);
			}
			stored.put(transactionId, annotation);
			results.put(new JSONObject().put("transactionId", transactionId).put("code", 200).put("dirty", true));
		}
		r.sendJson(200, new JSONObject().put("object", results));
	}

	/** The user's annotations of the product, as last sent. */
	private synchronized void annotationsGet(Request r) throws IOException, JSONException {
		JSONArray list = new JSONArray();
		Map<String, LinkedHashMap<String, JSONObject>> byProduct = annotations.get(r.param("userName").toLowerCase(Locale.US));
		if (byProduct != null && byProduct.get(r.param("content_id")) != null) {
			for (JSONObject annotation : byProduct.get(r.param("content_id")).values()) {
				list.put(annotation);
			}
		}
		r.sendJson(200, new JSONObject().put("annotations", new JSONObject().put("code", 200).put("object", list)));
	}

	/**
	 * Stores the statement by id (200; 1305 when that id was stored before). A statement about
	 * one of the actor's assignments (object.id ending in "/&lt;assignmentId&gt;") also records the
	 * submission on the homework list.
	 */
	private synchronized void tinCanStatement(Request r) throws IOException, JSONException {
		JSONObject statement = r.jsonBody();
		String id = statement.optString("id");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
			statement.put("id", id);
		}
		int code = statements.containsKey(id) ? 1305 : 200;
		statements.put(id, statement);
		recordAssignmentStatement(statement);
		r.sendJson(200, new JSONObject().put("object", new JSONObject().put("code", code).put("id", id)));
	}

	private void recordAssignmentStatement(JSONObject statement) throws JSONException {
		JSONObject actor = statement.optJSONObject("actor");
		JSONObject object = statement.optJSONObject("object");
		JSONObject verb = statement.optJSONObject("verb");
		if (actor == null || object == null || verb == null || verb.optJSONObject("display") == null) {
			return;
		}
		String objectId = object.optString("id");
		JSONObject assignment = assignment(actor.optString("name"), objectId.substring(objectId.lastIndexOf('/') + 1));
		if (assignment == null) {
			return;
		}
		String now = new SimpleDateFormat(SUBMIT_DATE_FORMAT, Locale.US).format(new Date());
		assignment.put("assignmentStatus", verb.optJSONObject("display").optString("en-US"));
		JSONObject result = statement.optJSONObject("result");
		if (result != null && result.has("response")) {
			assignment.put("responseText", result.optString("response"));
		}
		assignment.put("submittedDate", now);
		assignment.put("assignmentTimeStampData", now);
		assignment.put("transactionID", statement.optString("id"));
		assignment.put("tincanObject", statement.toString());
		assignment.put("statementHasAttachments", statement.has("attachments"));
	}

	/** Multipart part "photo"; stores it as an attachment of the user's assignment. */
	private synchronized void assignmentAttachment(Request r) throws IOException, JSONException {
		JSONObject assignment = assignment(r.param("userName"), r.param("assignmentId"));
		StubContent.Part photo = r.parts().get("photo");
		if (assignment == null || photo == null) {
			r.sendJson(200, new JSONObject().put("code", 404));
			return;
		}
		String url = storeFile(photo);
		assignment.getJSONArray("attachments").put(new JSONObject().put("contentType", contentTypeOf(photo, "application/octet-stream"))
				.put("attachmentDescription", "").put("display", photo.fileName).put("fileUrl", url)
				.put("length", String.valueOf(photo.data.length)).put("sha2", StubContent.digestHex("SHA-256", photo.data)));
		r.sendJson(200, new JSONObject().put("code", 200).put("fileURL", url));
	}

	/** Multipart part "photo" from the assessment page; the reply goes to the page as is. */
	private synchronized void assessmentAttachment(Request r) throws IOException, JSONException {
		StubContent.Part photo = r.parts().get("photo");
		if (photo == null) {
			r.sendJson(200, new JSONObject().put("code", 404));
			return;
		}
		r.sendJson(200, new JSONObject().put("code", 200).put("fileURL", storeFile(photo)));
	}

	private String storeFile(StubContent.Part part) {
		String id = String.valueOf(++fileCounter);
		String name = part.fileName == null || part.fileName.isEmpty() ? "file" : part.fileName;
		files.put(id, new StoredFile(contentTypeOf(part, "application/octet-stream"), part.data));
		return getBaseUrl() + "/files/" + id + "/" + encode(name);
	}

	private synchronized void storedFile(Request r) throws IOException {
		String rest = r.path.substring("/files/".length());
		StoredFile file = files.get(rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest);
		if (file == null) {
			r.sendText(404, "text/plain", "No such file");
		} else {
			r.sendBytes(200, file.contentType, file.data);
		}
	}

	// ================================================================ notifications

	/** The user's notifications, newest first; code 500 when there are none. */
	private synchronized void notificationsFetch(Request r) throws IOException, JSONException {
		JSONObject user = requireUser(r);
		if (user == null) {
			return;
		}
		List<JSONObject> list = new ArrayList<JSONObject>(listFor(notifications, key(user)));
		JSONObject answer = new JSONObject();
		if (list.isEmpty()) {
			answer.put("code", 500);
		} else {
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return b.optString("createdOn").compareTo(a.optString("createdOn"));
				}
			});
			answer.put("code", 200);
			answer.put("notifications", new JSONArray(list));
			answer.put("readUnreadCount", unreadNotifications(user));
		}
		r.sendJson(200, new JSONObject().put("object", answer));
	}

	/** {"object":{"userName","notificationId","isRead"}}; 2020 when the notification is unknown. */
	private synchronized void notificationsUpdate(Request r) throws IOException, JSONException {
		JSONObject object = r.jsonBody().getJSONObject("object");
		JSONObject user = requireUser(r);
		if (user == null) {
			return;
		}
		int code = 2020;
		for (JSONObject note : listFor(notifications, key(user))) {
			if (note.optInt("notificationId") == object.optInt("notificationId")) {
				note.put("isread", object.optBoolean("isRead", true));
				code = 200;
			}
		}
		r.sendJson(200, new JSONObject().put("object", new JSONObject().put("code", code)));
	}

	private int unreadNotifications(JSONObject user) {
		int unread = 0;
		for (JSONObject note : listFor(notifications, key(user))) {
			if (!note.optBoolean("isread")) {
				unread++;
			}
		}
		return unread;
	}

	// ================================================================ page audio and teacher recordings

	/** Multipart part "file"; answers the MD5 checksum of what was stored. */
	private synchronized void audioUpload(Request r) throws IOException, JSONException {
		JSONObject user = requireUser(r);
		if (user == null) {
			return;
		}
		StubContent.Part file = r.parts().get("file");
		if (file == null) {
			r.sendJson(200, new JSONObject().put("object", new JSONObject().put("code", 400)));
			return;
		}
		AudioFile audio = new AudioFile();
		audio.user = key(user);
		audio.productId = r.param("productId");
		audio.resourceType = r.param("resource_type");
		audio.objectId = r.param("object_id");
		audio.pageTitle = r.param("page_title");
		audio.hotspotId = r.param("hotspotId");
		audio.status = r.param("status");
		audio.resourceName = file.fileName;
		audio.contentType = contentTypeOf(file, "audio/3gpp");
		audio.data = file.data;
		audio.checksum = StubContent.digestHex("MD5", file.data);
		audioFiles.put(audioKey(audio.user, audio.productId, audio.resourceType, audio.objectId, audio.hotspotId), audio);
		r.sendJson(200, new JSONObject().put("object", new JSONObject().put("code", 200).put("checksum", audio.checksum)));
	}

	/** Type 1, page audio, and type 2, teacher recordings; 2607 when there are none. */
	private synchronized void audioList(Request r, String resourceType) throws IOException, JSONException {
		JSONObject user = requireUser(r);
		if (user == null) {
			return;
		}
		JSONArray list = new JSONArray();
		for (AudioFile audio : audioFiles.values()) {
			if (audio.user.equals(key(user)) && audio.productId.equals(r.param("productId"))
					&& audio.resourceType.equals(resourceType)) {
				String key = audioKey(audio.user, audio.productId, audio.resourceType, audio.objectId, audio.hotspotId);
				list.put(new JSONObject().put("checksum", audio.checksum)
						.put("audioPath", getBaseUrl() + "/services/audio/file?key=" + encode(key) + "&token=" + r.param("token"))
						.put("object_id", audio.objectId).put("page_title", audio.pageTitle).put("hotspotId", audio.hotspotId)
						.put("resourceName", audio.resourceName).put("status", audio.status));
			}
		}
		JSONObject answer = list.length() == 0 ? new JSONObject().put("code", 2607)
				: new JSONObject().put("code", 200).put("pageLevelResponseSOList", list);
		r.sendJson(200, new JSONObject().put("audio", answer));
	}

	private synchronized void audioFile(Request r) throws IOException, JSONException {
		JSONObject user = requireUser(r);
		if (user == null) {
			return;
		}
		AudioFile audio = audioFiles.get(r.param("key"));
		if (audio == null || !audio.user.equals(key(user))) {
			r.sendText(404, "text/plain", "No such recording");
		} else {
			r.sendBytes(200, audio.contentType, audio.data);
		}
	}

	/** 200 when removed, 2602 when there was nothing to remove. */
	private synchronized void audioDelete(Request r) throws IOException, JSONException {
		JSONObject user = requireUser(r);
		if (user == null) {
			return;
		}
		AudioFile removed = audioFiles.remove(audioKey(key(user), r.param("productId"), r.param("resource_type"),
				r.param("object_id"), r.param("hotspotId")));
		r.sendJson(200, new JSONObject().put("object", new JSONObject().put("code", removed != null ? 200 : 2602)));
	}

	/** Marks the teacher recording of the hotspot as submitted. */
	private synchronized void audioSubmitStatus(Request r) throws IOException, JSONException {
		JSONObject user = requireUser(r);
		if (user == null) {
			return;
		}
		AudioFile audio = audioFiles.get(audioKey(key(user), r.param("productId"), "2", r.param("object_id"), r.param("hotspotId")));
		if (audio != null) {
			audio.status = "SUBMIT";
		}
		r.sendJson(200, new JSONObject().put("object", new JSONObject().put("code", audio != null ? 200 : 2602)));
	}

	/** Page audio is keyed by page (object_id), teacher recordings by hotspot. */
	private static String audioKey(String user, String productId, String resourceType, String objectId, String hotspotId) {
		return user + "|" + productId + "|" + resourceType + "|" + ("2".equals(resourceType) ? hotspotId : objectId);
	}

	// ================================================================ learner services

	/** Homework list: AssignmentsDAO bean names, plus pendingAssignmentCount. */
	private synchronized void learnerAssignments(Request r) throws IOException, JSONException {
		JSONObject user = requireUser(r);
		if (user == null) {
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject assignment : listFor(homework, key(user))) {
			list.put(assignmentJson(assignment, user));
		}
		r.sendJson(200, new JSONObject().put("object", new JSONObject().put("code", 200)
				.put("pendingAssignmentCount", pendingAssignments(user)).put("assignments", list)));
	}

	private JSONObject assignmentJson(JSONObject assignment, JSONObject user) throws JSONException {
		JSONObject out = new JSONObject();
		for (String name : ASSIGNMENT_KEYS) {
			if (assignment.has(name)) {
				out.put(name, assignment.get(name));
			}
		}
		out.put("dueDate", assignment.optString("dueDateString"));
		JSONObject teacher = user(assignment.optString("teacherUserName"));
		boolean teacherImage = teacher != null && profileImages.containsKey(key(teacher));
		out.put("teacherFirstName", teacher == null ? "" : teacher.optString("firstName"));
		out.put("teacherProfileImageAdded", teacherImage);
		out.put("teacherProfileImagePath", teacherImage ? getBaseUrl() + "/services/user/profile-image?userName="
				+ encode(teacher.optString("userName")) : "");
		out.put("learnerGUID", user.optString("guid"));
		out.put("dueStatus", isOverdue(assignment));
		JSONArray attachments = assignment.optJSONArray("attachments");
		out.put("hasAttachment", String.valueOf(attachments.length() > 0 || assignment.optBoolean("statementHasAttachments")));
		out.put("attachmentDetailsDAOArrayList", attachments);
		JSONArray responses = new JSONArray();
		for (JSONObject response : objects(assignment.optJSONArray("teacherResponses"))) {
			responses.put(copy(response));
		}
		out.put("teacherResponseDAOArrayList", responses);
		return out;
	}

	/** True once the due date (MM-dd-yyyy) has passed without a submission. */
	private static boolean isOverdue(JSONObject assignment) {
		if (isSubmitted(assignment)) {
			return false;
		}
		try {
			Date due = new SimpleDateFormat("MM-dd-yyyy", Locale.US).parse(assignment.optString("dueDateString"));
			return due.getTime() + 24L * 60 * 60 * 1000 <= new Date().getTime();
		} catch (ParseException e) {
			return false;
		}
	}

	private static boolean isSubmitted(JSONObject assignment) {
		return "submitted".equalsIgnoreCase(assignment.optString("assignmentStatus"));
	}

	private int pendingAssignments(JSONObject user) {
		int pending = 0;
		for (JSONObject assignment : listFor(homework, key(user))) {
			if (!isSubmitted(assignment)) {
				pending++;
			}
		}
		return pending;
	}

	/**
	 * The current poll of the user's tenant (the last one in polls.json) with the shares of correct
	 * answers so far and the user's own answer; code 2028 when the tenant has no poll.
	 */
	private synchronized void learnerPolls(Request r) throws IOException, JSONException {
		JSONObject user = requireUser(r);
		if (user == null) {
			return;
		}
		JSONObject current = null;
		for (JSONObject poll : objects(polls)) {
			if (poll.optString("tenant").equals(user.optString("tenant"))) {
				current = poll;
			}
		}
		r.sendJson(200, new JSONObject().put("object", current == null ? new JSONObject().put("code", 2028)
				: new JSONObject().put("code", 200).put("poll", pollJson(current, user))));
	}

	/** {"object":{"userName","pollId","answer"}}; stores the user's answer. */
	private synchronized void learnerPollAnswer(Request r) throws IOException, JSONException {
		JSONObject object = r.jsonBody().getJSONObject("object");
		JSONObject user = user(object.optString("userName"));
		JSONObject poll = null;
		for (JSONObject candidate : objects(polls)) {
			if (candidate.optString("pollId").equals(object.optString("pollId")) && user != null
					&& candidate.optString("tenant").equals(user.optString("tenant"))) {
				poll = candidate;
			}
		}
		if (poll == null || object.optString("answer").isEmpty()) {
			r.sendJson(200, new JSONObject().put("object", new JSONObject().put("code", 404)));
			return;
		}
		pollAnswers.get(poll.optString("pollId")).put(key(user), object.optString("answer"));
		r.sendJson(200, new JSONObject().put("object", new JSONObject().put("code", 200)));
	}

	private JSONObject pollJson(JSONObject poll, JSONObject user) throws JSONException {
		Map<String, String> answers = pollAnswers.get(poll.optString("pollId"));
		int correct = 0;
		for (String answer : answers.values()) {
			if (answer.equalsIgnoreCase(poll.optString("correctAnswer"))) {
				correct++;
			}
		}
		JSONObject out = new JSONObject();
		out.put("pollId", poll.optString("pollId"));
		out.put("question", poll.optString("question"));
		out.put("pollName", poll.optString("pollName"));
		out.put("pollType", poll.optString("pollType"));
		out.put("pollPercentCorrect", answers.isEmpty() ? 0 : Math.round(correct * 100.0 / answers.size()));
		if (answers.containsKey(key(user))) {
			out.put("answer", answers.get(key(user)));
		}
		return out;
	}

	/** Unread counts: assessments not completed, homework not submitted. */
	private synchronized void learnerUnreadCount(Request r) throws IOException, JSONException {
		JSONObject user = requireUser(r);
		if (user == null) {
			return;
		}
		int unreadAssessments = 0;
		for (JSONObject assessment : objects(assessments)) {
			if (assessment.optString("tenant").equals(user.optString("tenant")) && isLearner(assessment, user.optString("userName"))
					&& !"completed".equalsIgnoreCase(assessment.optString("status"))) {
				unreadAssessments++;
			}
		}
		r.sendJson(200, new JSONObject().put("object", new JSONObject().put("code", 200)
				.put("unreadAssessmentCount", unreadAssessments).put("unreadHomeworkCount", pendingAssignments(user))));
	}

	// ================================================================ portal pages

	private void portalLogin(Request r) throws IOException {
		Map<String, String> form = Request.parseQuery(r.bodyText());
		JSONObject user = user(value(form, "j_username"));
		boolean signedIn = user != null && user.optString("password").equals(value(form, "j_password"));
		r.sendHtml(signedIn ? 200 : 401, "Portal sign-in",
				signedIn ? "Signed in to the portal as " + user.optString("firstName") + " " + user.optString("lastName") + "."
						: "The portal could not sign in '" + value(form, "j_username") + "': user name or password not valid.",
				"Landing page: " + value(form, "landingPage") + " " + value(form, "landingPageParam"));
	}

	private void portalExternalResource(Request r) throws IOException {
		JSONObject user = userForToken(r);
		JSONObject product = product(r.param("productid"), user == null ? null : user.optString("tenant"));
		if (user == null) {
			r.sendHtml(401, "External resource", "The session token is not valid.");
		} else if (product == null) {
			r.sendHtml(404, "External resource", "No product " + r.param("productid") + ".");
		} else {
			r.sendHtml(200, "External resource: " + product.optString("title"), product.optString("description"),
					"Opened for " + user.optString("userName") + ".");
		}
	}

	private synchronized void portalAbout(Request r) throws IOException {
		r.sendHtml(200, "About this learning platform", "Stand-in server at " + getBaseUrl() + ".",
				"Schools: " + tenantNames() + ". Products in the catalog: " + catalog.length() + ".");
	}

	private synchronized void registerPage(Request r) throws IOException {
		r.sendHtml(200, "Register", "New accounts are created by a school. Schools on this server: " + tenantNames() + ".");
	}

	private String tenantNames() {
		StringBuilder names = new StringBuilder();
		for (JSONObject tenant : objects(tenants)) {
			names.append(names.length() > 0 ? ", " : "").append(tenant.optString("tenantName"));
		}
		return names.toString();
	}

	private synchronized void portalLoginPage(Request r) throws IOException {
		JSONObject tenant = tenant(r.param("tenant"));
		r.sendHtml(tenant.has("tenantName") ? 200 : 404, "Portal sign-in",
				tenant.has("tenantName") ? "Sign in to the portal of " + tenant.optString("tenantName") + "."
						: "No school '" + r.param("tenant") + "' on this server.");
	}

	private synchronized void assessmentPage(Request r) throws IOException {
		String title = "";
		for (JSONObject assessment : objects(assessments)) {
			if (assessment.optString("assignmentId").equals(r.param("assignmentID"))) {
				title = assessment.optString("title");
			}
		}
		r.sendHtml(title.isEmpty() ? 404 : 200, "Assessment" + (title.isEmpty() ? "" : ": " + title),
				title.isEmpty() ? "No assessment for assignment " + r.param("assignmentID") + "."
						: "Assessment of assignment " + r.param("assignmentID") + " for " + r.param("username") + ".");
	}

	// ================================================================ look-ups

	private synchronized JSONObject user(String userName) {
		for (JSONObject user : objects(users)) {
			if (user.optString("userName").equalsIgnoreCase(userName)) {
				return user;
			}
		}
		return null;
	}

	private static String key(JSONObject user) {
		return user.optString("userName").toLowerCase(Locale.US);
	}

	/** The user the request's token belongs to, or null. */
	private synchronized JSONObject userForToken(Request r) {
		String user = tokenToUser.get(r.param("token"));
		return user == null ? null : user(user);
	}

	/** The token's user; answers 401 and gives null when the token is not valid. */
	private JSONObject requireUser(Request r) throws IOException, JSONException {
		JSONObject user = userForToken(r);
		if (user == null) {
			r.sendJson(401, new JSONObject().put("object", new JSONObject().put("code", 401)));
		}
		return user;
	}

	private synchronized JSONObject tenant(String name) {
		for (JSONObject tenant : objects(tenants)) {
			if (tenant.optString("tenant").equals(name)) {
				return tenant;
			}
		}
		return new JSONObject();
	}

	/** The catalog entry of the product; tenant null matches any tenant. */
	private synchronized JSONObject product(String id, String tenant) {
		for (JSONObject product : objects(catalog)) {
			if (product.optString("productId").equals(id) && (tenant == null || product.optString("tenant").equals(tenant))) {
				return product;
			}
		}
		return null;
	}

	private File sourceFolder(String productId) {
		File folder = new File(dataDir, "products/" + productId);
		return folder.isDirectory() ? folder : null;
	}

	private JSONObject theme(int themeId) throws IOException {
		File file = new File(dataDir, "themes/" + themeId + "/theme.json");
		if (!file.isFile()) {
			return null;
		}
		try {
			return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("Bad JSON in " + file, e);
		}
	}

	private JSONObject assignment(String userName, String assignmentId) {
		for (JSONObject assignment : listFor(homework, userName.toLowerCase(Locale.US))) {
			if (assignment.optString("assignmentId").equals(assignmentId)) {
				return assignment;
			}
		}
		return null;
	}

	private static boolean isLearner(JSONObject assessment, String userName) {
		for (int i = 0; i < assessment.optJSONArray("learners").length(); i++) {
			if (assessment.optJSONArray("learners").optString(i).equalsIgnoreCase(userName)) {
				return true;
			}
		}
		return false;
	}

	// ================================================================ small helpers

	private static <T> List<T> listFor(Map<String, List<T>> map, String key) {
		List<T> list = map.get(key);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(key, list);
		}
		return list;
	}

	private static List<JSONObject> objects(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				list.add(array.optJSONObject(i));
			}
		}
		return list;
	}

	private static List<String> keys(JSONObject object) {
		List<String> names = new ArrayList<String>();
		for (java.util.Iterator<String> it = object.keys(); it.hasNext();) {
			names.add(it.next());
		}
		return names;
	}

	private static JSONObject copy(JSONObject object) {
		try {
			return new JSONObject(object.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String contentTypeOf(StubContent.Part part, String fallback) {
		return part.contentType == null || part.contentType.isEmpty() ? fallback : part.contentType;
	}

	private static String value(Map<String, String> map, String name) {
		return map.containsKey(name) ? map.get(name) : "";
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final class StoredFile {
		final String contentType;
		final byte[] data;

		StoredFile(String contentType, byte[] data) {
			this.contentType = contentType;
			this.data = data;
		}
	}

	private static final class AudioFile {
		String user, productId, resourceType, objectId, pageTitle, hotspotId, status, resourceName, contentType, checksum;
		byte[] data;
	}

	/** One exchange: method, path, query parameters and body. */
	private static final class Request {
		final HttpExchange exchange;
		final String method;
		final String path;
		final Map<String, String> query;
		private byte[] body;

		Request(HttpExchange exchange) {
			this.exchange = exchange;
			this.method = exchange.getRequestMethod();
			this.path = exchange.getRequestURI().getRawPath();
			this.query = parseQuery(exchange.getRequestURI().getRawQuery());
		}

		/** Splits a=b&amp;c=d; only %XX escapes are decoded ('+' stays, as the app never encodes). */
		static Map<String, String> parseQuery(String raw) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			if (raw == null || raw.isEmpty()) {
				return map;
			}
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = percentDecode(eq < 0 ? pair : pair.substring(0, eq));
				if (!map.containsKey(name)) {
					map.put(name, eq < 0 ? "" : percentDecode(pair.substring(eq + 1)));
				}
			}
			return map;
		}

		private static String percentDecode(String text) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '%' && i + 2 < text.length()
						&& Character.digit(text.charAt(i + 1), 16) >= 0 && Character.digit(text.charAt(i + 2), 16) >= 0) {
					out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
					i += 2;
				} else {
					byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
					out.write(bytes, 0, bytes.length);
				}
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}

		String param(String name) {
			return query.containsKey(name) ? query.get(name) : "";
		}

		byte[] body() throws IOException {
			if (body == null) {
				InputStream in = exchange.getRequestBody();
				body = in.readAllBytes();
			}
			return body;
		}

		String bodyText() throws IOException {
			return new String(body(), StandardCharsets.UTF_8);
		}

		JSONObject jsonBody() throws IOException, JSONException {
			return new JSONObject(bodyText());
		}

		Map<String, StubContent.Part> parts() throws IOException {
			return StubContent.parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body());
		}

		void sendJson(int status, Object json) throws IOException {
			sendBytes(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		void sendText(int status, String type, String text) throws IOException {
			sendBytes(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		void sendHtml(int status, String title, String... paragraphs) throws IOException {
			StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
					.append(escape(title)).append("</title></head>\n<body>\n<h1>").append(escape(title)).append("</h1>\n");
			for (String paragraph : paragraphs) {
				html.append("<p>").append(escape(paragraph)).append("</p>\n");
			}
			sendText(status, "text/html", html.append("</body></html>\n").toString());
		}

		void sendBytes(int status, String type, byte[] data) throws IOException {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
			if (data.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(data);
				out.flush();
			}
		}

		private static String escape(String text) {
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}
	}
}
