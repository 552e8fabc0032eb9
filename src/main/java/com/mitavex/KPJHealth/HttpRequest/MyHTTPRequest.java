/*
 * Each call to post opens a connection, writes the encoded pairs as the body and reads the whole
 * answer into memory. It disconnects before returning, so the returned stream can still be read
 * after the connection is closed. A timeout while connecting is raised as ConnectTimeoutException;
 * any other I/O failure is printed and becomes null. convertStreamToString then turns such a
 * stream into text.
 */
package com.mitavex.KPJHealth.HttpRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;

/** Sends form POSTs to the KPJ server and hands back the answer. */
public class MyHTTPRequest {
	/**
	 * Milliseconds, used for both the connect and the read timeout: 30 seconds each.
	 */
	private static final int TIMEOUT = 30000;

	/** Posts the pairs as a UTF-8 form; the response body, or null when no answer came. */
	public InputStream post(String url, List<NameValuePair> nameValuePairs) throws ConnectTimeoutException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try {
				// Only a timeout while connecting is renamed. A later read timeout is a
				// SocketTimeoutException, which is an IOException, so it ends in the null return.
				conn.connect();
			} catch (SocketTimeoutException e) {
				throw new ConnectTimeoutException("Connect to " + url + " timed out");
			}
			OutputStream out = conn.getOutputStream();
			// An empty list formats to an empty string, so the POST goes out with an empty body.
			out.write(URLEncodedUtils.format(nameValuePairs, "UTF-8").getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read gives -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
			// Copying the bytes lets the finally block disconnect without cutting off the caller's
			// reading.
			return new ByteArrayInputStream(body.toByteArray());
		} catch (ConnectTimeoutException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public String convertStreamToString(InputStream is) {
		// No charset is given, so the bytes are read in the platform's default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line gets "\n", so the text always ends with a newline, and "\r\n" endings
				// come out as "\n".
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed whether or not reading failed; after a failed read, the
				// method returns the text read so far.
				is.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}
}
