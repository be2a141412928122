package com.velvorix.rdfviewer.augmented.reality;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * HTTP GET client of the CDN downloads, with Model.HTTP_TIMEOUT as connect and read time-out. A
 * failure is logged through the controller.
 */
public class WebServiceClient {

	private Model model;

	public WebServiceClient(Model model) {
		this.model = model;
	}

	/**
	 * The body's stream on status 200, which the caller closes; null otherwise.
	 */
	public InputStream getInputStream(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(Model.HTTP_TIMEOUT);
			connection.setReadTimeout(Model.HTTP_TIMEOUT);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return connection.getInputStream();
			}
			model.controller.log("Not retrieved (HTTP " + connection.getResponseCode() + "): " + url);
		} catch (IOException e) {
			model.controller.log("Not retrieved (" + e + "): " + url);
		}
		return null;
	}

	/**
	 * Writes the body to the file; true when written.
	 */
	public boolean downloadFileFromUrl(String url, File file) {
		InputStream is = getInputStream(url);
		if (is == null) {
			return false;
		}
		try {
			try {
				Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				is.close();
			}
			return true;
		} catch (IOException e) {
			model.controller.log("Not retrieved (" + e + "): " + url);
			file.delete();
			return false;
		}
	}
}
