/*
 * A JFace action that carries a URL, a vulnerability and a tree node; the setters only store them,
 * and the latter two are protected so subclasses can read them.
 */
package com.o360.sastplugin.actions;

import com.o360.sastplugin.model.Vulnerability;
import com.o360.sastplugin.views.TreeObject;

import org.eclipse.jface.action.Action;

public class Oaction extends Action {

	private String url;
	protected Vulnerability data;
	protected TreeObject nodeToRemove;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setData(Vulnerability data) {
		this.data = data;
	}

	public void setNodeToRemove(TreeObject nodeToRemove) {
		this.nodeToRemove = nodeToRemove;
	}
}
