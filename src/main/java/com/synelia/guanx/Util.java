/*
 * Fetches a URL's whole body into memory and returns null on any I/O failure.
 */
package com.synelia.guanx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Util {

	// GET 请求，返回响应内容；失败返回 null
	public static byte[] httpGet(String url) {
		// URL.openStream follows the JVM's http.proxyHost and http.proxyPort, which is how
		// HostServer intercepts requests. A malformed URL is also an IOException.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			int bytesRead;
			while ((bytesRead = in.read(buf)) != -1) {
				out.write(buf, 0, bytesRead);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			// An HTTP error status such as 404 also throws from openStream and ends here as null.
			return null;
		}
	}
}
