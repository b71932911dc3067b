/*
 * Holds a scan's project name and its vulnerabilities, exposed through getters only; the list
 * starts empty rather than null.
 */
package com.o360.sastplugin.model;

import java.util.ArrayList;
import java.util.List;

public class SingleScanResponse {

	private String projectName;
	private List<Vulnerability> vulnerabilities = new ArrayList<>();

	public String getProjectName() {
		return projectName;
	}

	public List<Vulnerability> getVulnerabilities() {
		return vulnerabilities;
	}
}
