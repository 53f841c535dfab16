/*
 * Uploads one image in the background as a multipart/form-data POST with a single part named
 * "file". doInBackground writes the header, streams the file in 8 KB chunks, closes the boundary,
 * then reads the whole response as UTF-8. A non-200 status or any exception returns null, and
 * onPostExecute shows a failure toast only in that case.
 */
package com.evritec.mall.base;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片上传：把文件以 multipart 表单（字段 "file"，文件名 fileName）POST 到 url
 */
public class UploadFileTask extends AsyncTask<String, Void, String> {
	/**
	 * Must not occur in the file bytes, since it marks where the single part starts and ends.
	 */
	private static final String BOUNDARY = "----MallUploadBoundary";
	private Context context;
	private File file;
	private String url;
	private String fileName;

	public UploadFileTask(Context context, File file, String url, String fileName) {
		this.context = context;
		this.file = file;
		this.url = url;
		this.fileName = fileName;
	}

	/** 参数为图片路径；返回服务器应答，失败为 null */
	@Override
	protected String doInBackground(String... params) {
		// The constructor's file wins; params[0] is read only when that file is null.
		File upload = file != null ? file : new File(params[0]);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// Connecting may take up to 10 s and each read up to 30 s before an exception turns
			// the result into null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			// The part's Content-Type is always image/jpeg, whatever the file holds, and fileName
			// is inserted as is inside the quotes.
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(upload);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			// The closing boundary has a leading CRLF to end the file bytes and a trailing "--" to
			// mark the last part.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream response = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The upload buffer is reused to read the response, which is collected in full before
			// being decoded as UTF-8.
			while ((length = response.read(buffer)) != -1) {
				bytes.write(buffer, 0, length);
			}
			response.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				// Runs on success, on error and on the early return for a non-200 status.
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// A successful response is not used here; a caller or subclass has to read it.
		if (result == null) {
			Toast.makeText(context.getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
		}
	}
}
