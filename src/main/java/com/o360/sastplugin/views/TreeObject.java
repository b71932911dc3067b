/*
 * A named tree node with an opaque data object; the parent link is package-visible so TreeParent
 * can set and clear it.
 */
package com.o360.sastplugin.views;

public class TreeObject {

	private final String name;
	private final Object data;
	TreeParent parent;

	public TreeObject(String name, Object data) {
		this.name = name;
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public TreeParent getParent() {
		return parent;
	}

	public String toString() {
		return name;
	}
}
