/*
 * A tree node owning an ordered list of children; adding or removing a child also sets or clears
 * that child's parent link.
 */
package com.o360.sastplugin.views;

import java.util.ArrayList;
import java.util.List;

public class TreeParent extends TreeObject {

	private final List<TreeObject> children = new ArrayList<>();

	public TreeParent(String name, Object data) {
		super(name, data);
	}

	public void addChild(TreeObject child) {
		children.add(child);
		child.parent = this;
	}

	public void removeChild(TreeObject child) {
		children.remove(child);
		child.parent = null;
	}

	public TreeObject[] getChildren() {
		// Returns a new array on each call, so callers can't change the list through it.
		return children.toArray(new TreeObject[0]);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}
}
