/*
 * Sends a byte body by HTTP POST and returns the whole response body decoded as UTF-8.
 */
package com.fenredor.data.client.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	public static String httpPost(byte[] body, String url, int timeoutMs) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The same millisecond timeout bounds connecting and each single read; zero means no
			// limit.
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			// For an error status such as 404 this throws IOException instead of returning a body.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) != -1;) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
