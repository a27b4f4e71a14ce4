/*
 * Reads url, gameId and channel once from questionnaire.properties in this class's package.
 */
package com.fenredor.questionnaire.client.impl;

import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class QuestionnaireConfig {

	private static final Properties config = new Properties();

	static {
		try (InputStream in = QuestionnaireConfig.class.getResourceAsStream("questionnaire.properties")) {
			// A missing file makes load throw, which is logged, and every getter then returns
			// null.
			config.load(in);
		} catch (Exception e) {
			Log.e(QuestionnaireConfig.class.getName(), "Exception when loading questionnaire.properties", e);
		}
	}

	public static String getUrl() {
		return config.getProperty("url");
	}

	public static String getGameId() {
		return config.getProperty("gameId");
	}

	public static String getChannel() {
		return config.getProperty("channel");
	}
}
