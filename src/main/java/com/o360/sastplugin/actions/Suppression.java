package com.o360.sastplugin.actions;

import com.o360.sastplugin.model.Vulnerability;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Marks a vulnerability as a false positive on the scan server, whose base URL is the system
 * property o360.server.
 */
public class Suppression {

	public boolean suppressVulnerabilty(Vulnerability vulnerability) {
		try {
			// Without the o360.server property the URL starts with "null" and fails as malformed,
			// giving false.
			HttpURLConnection connection = (HttpURLConnection) new URL(
					System.getProperty("o360.server") + "/vulnerabilities/" + vulnerability.getId() + "/suppress")
					.openConnection();
			connection.setRequestMethod("POST");
			// Only 200 counts as accepted.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
