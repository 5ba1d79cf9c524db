/*
 * Fetches a URL over HTTP and keeps the response in fields: as text through a GET or a POST, or as
 * raw bytes through a GET. Each fetch method builds a URL from myUrl, opens an HttpURLConnection,
 * reads the whole body, disconnects, stores the result and sets success. On a malformed URL or an
 * IOException it prints the stack trace and returns false, and the fields keep their earlier
 * values. setUrl changes the target between calls, and the getters return whatever the last
 * successful call stored.
 */
package com.cyneno.neons.fourGems;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyUrlData {
	
	protected String myUrl;
	/**
	 * Only the constructor sets this to false; every successful fetch sets it to true, so it
	 * records whether any call has succeeded.
	 */
	protected Boolean success;
	/**
	 * Filled by getUrlData and by both postUrlData methods; null until one of them succeeds.
	 */
	protected String stringResult;
	/**
	 * Filled only by getUrlBytes; null until it succeeds.
	 */
	protected byte [] byteResult;
	
	public MyUrlData(String url) {
		myUrl = url;
		success = false;
	}

	public Boolean getUrlData() {

		URL url = null;
		StringBuilder myResult = new StringBuilder("");

		try {
			url = new URL(myUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}

		try {
			HttpURLConnection myconn = (HttpURLConnection) url.openConnection();
			myconn.setRequestProperty("User-Agent", "Mozilla Firefox desktop");
			InputStreamReader in = new InputStreamReader(
					myconn.getInputStream());
			BufferedReader br = new BufferedReader(in);
			String line = "";
			// readLine strips line terminators, so the lines are joined with no separator: a body
			// of "a\nb" is stored as "ab".
			while ((line = br.readLine()) != null) {
				myResult.append(line);
			}
			myconn.disconnect();
			stringResult = myResult.toString();
			success = true;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public Boolean getUrlBytes() {

		URL url = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The body is read in chunks of up to 50 bytes. Only the count that read returns is
		// copied, so a 120-byte body arrives as 50, 50 and 20 bytes, and then -1 ends the loop.
		byte[] data = new byte [50];
		int current = 0;
		
		try {
			url = new URL(myUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}

		try {
			HttpURLConnection myconn = (HttpURLConnection) url.openConnection();
			BufferedInputStream bis = new BufferedInputStream(myconn.getInputStream());
			while ( true ) {
			    if ( (current=bis.read(data, 0, data.length)) == -1 ) break;
			    buffer.write(data, 0, current);
			}
			myconn.disconnect();
			byteResult = buffer.toByteArray();
			success = true;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	
	
	public boolean postUrlData(String postData) {

		URL url = null;
		String myResult = "";

		try {
			url = new URL(myUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}


		try {
			HttpURLConnection myconn = (HttpURLConnection) url.openConnection();
			// Output must be enabled before getOutputStream; with it set and no method given,
			// HttpURLConnection sends a POST.
			myconn.setDoOutput(true);
			OutputStreamWriter osw = new OutputStreamWriter(
					myconn.getOutputStream());

			// The writer uses the platform default charset to encode the text.
			osw.write(postData);
			osw.flush();

			InputStreamReader in = new InputStreamReader(
					myconn.getInputStream());
			BufferedReader br = new BufferedReader(in);
			String line = "";
			while ((line = br.readLine()) != null) {
				myResult += line;
			}

			myconn.disconnect();
			stringResult = myResult;
			success = true;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	public boolean postUrlData(byte [] postData) {

		URL url = null;
		String myResult = "";
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// This value must match the boundary in the Content-Type header; the body ends with two
		// hyphens, the boundary and two more hyphens.
		String boundary ="*****";
		
		try {
			url = new URL(myUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}


		try {
			HttpURLConnection myconn = (HttpURLConnection) url.openConnection();
			myconn.setDoOutput(true);
			myconn.setRequestMethod("POST");
			myconn.setRequestProperty("Connection", "Keep-Alive");
			myconn.setRequestProperty("ENCTYPE", "multipart/form-data");
			
			myconn.setRequestProperty("Content-Type",
			"multipart/form-data;boundary="+boundary);
			myconn.setRequestProperty("uploaded_file", "hhh");
			
			DataOutputStream osw = new DataOutputStream(
					myconn.getOutputStream());
			osw.writeBytes(twoHyphens + boundary + lineEnd);
			osw.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\"; filename=\"hh\";"
			+ lineEnd);

			// The empty line separates the part headers from the file bytes.
			osw.writeBytes(lineEnd);
			osw.write(postData);
			osw.writeBytes(lineEnd);
			osw.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			
			osw.flush();
			// The request body is closed before the response is read, so the whole upload is sent
			// first.
			osw.close();

			InputStreamReader in = new InputStreamReader(
					myconn.getInputStream());
			BufferedReader br = new BufferedReader(in);
			String line = "";
			while ((line = br.readLine()) != null) {
				myResult += line;
			}

			myconn.disconnect();
			stringResult = myResult;
			success = true;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}


	
	/**
	 * Earlier results and the status stay as they are until the next successful call.
	 */
	public void setUrl(String url) { myUrl = url; }
	
	public Boolean getStatus() { return success; }
	
	public String getStringResult() { return stringResult; }
	
	public byte[] getByteResult() { return byteResult; }
	
}
