// Stand-in for the questionnaire server, which can't be had here: a small HTTP server on loopback, at the port
// and path of QuestionnaireConfig.getUrl(). It answers the questionnaire it holds for a game, encrypted as the
// service decrypts it, unless the role has finished it; an empty body for a game it doesn't know.
package com.fenredor.questionnaire.server;

import com.fenredor.data.client.utils.EncryptUtil;
import com.fenredor.data.client.utils.MD5Util;
import com.fenredor.questionnaire.client.impl.QuestionnaireConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class QuestionnaireServer implements HttpHandler {

	private final Map<String, JSONObject> questionnaires = new HashMap<String, JSONObject>();
	private final Set<String> finished = new HashSet<String>();
	private HttpServer server;

	/** questionnaire: qnId, name, url, callbackUrl and giftInfo of the game's questionnaire. */
	public void putQuestionnaire(String gameId, JSONObject questionnaire) {
		questionnaires.put(gameId, questionnaire);
	}

	public void start() throws IOException {
		URI uri = URI.create(QuestionnaireConfig.getUrl());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
		server.createContext(uri.getPath(), this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static String decode(String appId, String data) throws Exception {
		return new String(EncryptUtil.decrypt(Base64.getUrlDecoder().decode(data), key(appId)), "UTF-8");
	}

	private static String key(String appId) {
		return MD5Util.md5(appId + "YOUR_QUESTIONNAIRE_KEY_SALT").toLowerCase();
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] reply = new byte[0];
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			String appId = request.getString("appId");
			JSONObject questionnaire = questionnaires.get(appId);
			if (questionnaire != null) {
				JSONObject userInfo = new JSONObject(decode(appId, request.getString("userInfo")));
				String role = userInfo.getJSONObject("roleInfo").optString("roleId");
				if (userInfo.has("finishedQnId")) {
					finished.add(role + "\t" + userInfo.getString("finishedQnId"));
				}
				if (!finished.contains(role + "\t" + questionnaire.getString("qnId"))) {
					reply = Base64.getUrlEncoder().encode(EncryptUtil.encrypt(questionnaire.toString().getBytes("UTF-8"), key(appId)));
				}
			}
		} catch (Exception e) {
			status = 400;
		}
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		OutputStream os = exchange.getResponseBody();
		os.write(reply);
		os.close();
	}
}
