/*
 * Serves a JFace tree viewer a tree built once per response object, so setting the same response
 * again reuses that tree and keeps any changes made to its nodes. Every node built is a TreeParent
 * whose data is its vulnerability, or null for the project node.
 */
package com.o360.sastplugin.views;

import com.o360.sastplugin.model.SingleScanResponse;
import com.o360.sastplugin.model.Vulnerability;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Composite;

/** The scanned project, under it a node per vulnerability title, under that a leaf per occurrence. */
public class ScanContentProvider implements ITreeContentProvider {

	private final Composite parent;
	private SingleScanResponse response;
	private TreeParent invisibleRoot;

	public ScanContentProvider(Composite parent) {
		this.parent = parent;
	}

	/** A drilled-into node gives its children. */
	public Object[] getElements(Object inputElement) {
		if (!(inputElement instanceof SingleScanResponse))
			return getChildren(inputElement);
		if (inputElement != response)
			initialize((SingleScanResponse) inputElement);
		// The invisible root's only child is the project node, so the viewer's top row is the
		// project.
		return getChildren(invisibleRoot);
	}

	public Object getParent(Object child) {
		return ((TreeObject) child).getParent();
	}

	public Object[] getChildren(Object parent) {
		return parent instanceof TreeParent node ? node.getChildren() : new Object[0];
	}

	public boolean hasChildren(Object parent) {
		// This cast holds because every node built here, leaves included, is a TreeParent.
		return ((TreeParent) parent).hasChildren();
	}

	private void initialize(SingleScanResponse response) {
		// A LinkedHashMap keeps titles in the order they first appear in the response.
		Map<String, List<Vulnerability>> byTitle = new LinkedHashMap<>();
		for (Vulnerability v : response.getVulnerabilities())
			byTitle.computeIfAbsent(v.getVulnerability(), t -> new ArrayList<>()).add(v);

		TreeParent scan = new TreeParent(response.getProjectName(), null);
		for (List<Vulnerability> occurrences : byTitle.values()) {
			Vulnerability first = occurrences.get(0);
			TreeParent title = new TreeParent(first.getVulnerability() + " (risk " + first.getRiskLevel() + ")", first);
			for (Vulnerability v : occurrences)
				title.addChild(new TreeParent(v.getFilePath() + " line " + v.getLineNumber(), v));
			scan.addChild(title);
		}
		this.response = response;
		invisibleRoot = new TreeParent("", null);
		invisibleRoot.addChild(scan);
	}
}
