/*
 * Sends a single form-encoded POST. The caller adds parameters with setParameter, then calls
 * execute, which blocks on the network, and reads the body through getResponse only after execute
 * has returned true. Parameters build up in one StringBuilder as name=value pairs joined by '&',
 * and the whole response body is held in memory.
 */
package com.eltaza.roulette.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HttpLoginRequestHelperクラス
 * 
 * パラメータをフォーム形式でPOSTし、応答を保持します。
 * 
 */
public class HttpLoginRequestHelper {

	private String url;

	private StringBuilder parameters = new StringBuilder();

	/**
	 * Null until an execute succeeds, so getResponse only has data after execute returned true.
	 */
	private byte[] response;

	public HttpLoginRequestHelper(String url) {
		this.url = url;
	}

	public void setParameter(String name, String value) {
		try {
			// A separator goes only between pairs: setParameter("a","1") then ("b",null) gives the
			// body a=1&b=.
			if (parameters.length() > 0) {
				parameters.append('&');
			}
			parameters.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * POSTを実行します。
	 * 
	 * @return HTTP 200で応答を受け取れたらtrue
	 */
	public boolean execute() {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			try {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(parameters.toString().getBytes("UTF-8"));
				out.close();
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				InputStream in = con.getInputStream();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				// read returns -1 at end of stream; until then each chunk of up to 4096 bytes is
				// copied into the buffer.
				for (int n; (n = in.read(b)) > 0;) {
					buffer.write(b, 0, n);
				}
				response = buffer.toByteArray();
				return true;
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			Coins7Log.e("HttpLoginRequestHelper", "execute: " + url, e);
			return false;
		}
	}

	public InputStream getResponse() {
		// Each call returns a new stream over the same bytes, so the body can be read more than
		// once.
		return new ByteArrayInputStream(response);
	}
}
