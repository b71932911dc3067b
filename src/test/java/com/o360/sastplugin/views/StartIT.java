/*
 * Opens the report view on a scan file against a local scan server. Other tests use open, while
 * start runs only when the scan property is set and keeps the workbench up until its windows
 * close.
 */
package com.o360.sastplugin.views;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.o360.sastplugin.model.SingleScanResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.Assume;
import org.junit.Test;

import scanserver.ScanServer;

/** The start: with -Dscan=FILE the IDE shows that scan until its window is closed. */
public class StartIT {

	/** Shows the scan, served by the stand-in, beside the example project. */
	static ReportView open(String scan) throws Exception {
		HttpServer server = ScanServer.start(0, new File(scan));
		// Port 0 lets the system pick a free port, read back here; Suppression posts to this base
		// URL.
		System.setProperty("o360.server", "http://localhost:" + server.getAddress().getPort());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("example");
		// The example project persists in the workspace across calls, so it is created once, with
		// src linked to example/src on disk.
		if (!project.exists()) {
			project.create(null);
			project.open(null);
			project.getFolder("src").createLink(new Path(new File("example/src").getAbsolutePath()), 0, null);
		}
		ReportView view = (ReportView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(ReportView.ID);
		view.setData(read(scan));
		// Drains queued events so the view is laid out before tests measure its rows.
		while (Display.getCurrent().readAndDispatch())
			;
		return view;
	}

	static SingleScanResponse read(String scan) throws IOException {
		return new ObjectMapper().readValue(new File(scan), SingleScanResponse.class);
	}

	@Test
	public void start() throws Exception {
		Assume.assumeNotNull(System.getProperty("scan"));
		open(System.getProperty("scan"));
		Display display = Display.getCurrent();
		while (!display.isDisposed() && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
			if (!display.readAndDispatch())
				display.sleep();
	}
}
