/*
 * Drives the report view through synthetic SWT events on its tree. Each test opens the example
 * scan through StartIT with a fresh local server and expands every row. Rows are then found by
 * label and menus are detected at a row's point. Any dialogs the chosen item opens are closed by a
 * timer that records their texts.
 */
package com.o360.sastplugin.views;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.o360.sastplugin.model.Vulnerability;
import com.o360.sastplugin.utility.ImageStore;
import com.o360.sastplugin.utility.Misc;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.action.*;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.*;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.*;

public class ReportViewIT {

	/**
	 * Leaf labels are AT plus a line number; title labels carry the risk level.
	 */
	static final String AT = "example/src/Login.java line ", SQL = "SQL Injection (risk 4)",
			PASSWORD = "Hardcoded Password (risk 3)", INFO = "Information Exposure (risk 1)";
	ReportView view;
	TreeViewer viewer;
	Tree tree;

	@Before
	public void open() throws Exception {
		view = StartIT.open("example/scan.json");
		viewer = (TreeViewer) view.getSite().getSelectionProvider();
		tree = viewer.getTree();
		// Makes the viewer create a TreeItem for every row, so find can reach the leaves.
		viewer.expandAll();
	}

	@Test
	public void opensWithInjectedWorkbench() {
		assertSame(PlatformUI.getWorkbench(), view.workbench);
	}

	@Test
	public void showsScanByTitleColouredByRiskWithTooltip() {
		assertEquals("[" + SQL + ", " + PASSWORD + ", " + INFO + "]",
				Stream.of(tree.getItem(0).getItems()).map(TreeItem::getText).toList().toString());
		ViewerCell cell = viewer.getCell(centre(AT + 7));
		// The first style range spans the path before the first space, 22 characters here, in risk
		// 1's colour.
		assertEquals(AT.indexOf(' '), cell.getStyleRanges()[0].length);
		assertSame(Misc.color[0], cell.getStyleRanges()[0].foreground);
		assertSame(ImageStore.getImage("greenIcon"), cell.getImage());

		send(tree, SWT.MouseHover, centre(AT + 7), null);
		assertTrue(Stream.of(tree.getShell().getShells())
				.anyMatch(s -> s.getChildren()[0] instanceof CLabel l && l.getText().equals("Information Exposure")));
	}

	@Test
	public void contextMenuFollowsRow() {
		// A leading - marks a disabled item: leaves enable Get Help and Suppress, titles only Get
		// Help, and the project row only Clear All.
		assertEquals("[Get Help, Suppress, Clear All, -Go Home, -Go Back, -Go Into]", menu(centre(AT + 9)));
		assertEquals("[Get Help, -Suppress, Clear All, -Go Home, -Go Back, -Go Into]", menu(centre(SQL)));
		assertEquals("[-Get Help, -Suppress, Clear All, -Go Home, -Go Back, -Go Into]", menu(centre("example")));
		viewer.collapseAll();
		// Once collapsed, only the project row remains, so this point near the bottom hits empty
		// space and the menu is cancelled.
		assertNull("no menu on empty space", menu(new Point(2, tree.getClientArea().height - 2)));
	}

	@Test
	public void getHelpReportsBadUrlAndSkipsMissingOne() {
		assertEquals("[]", choose(INFO, "Get Help", true));
		((Vulnerability) ((TreeObject) find(PASSWORD).getData()).getData()).getAdditionalProperties()
				.put("references", "https://example.org/a b");
		assertEquals("[Error navigating to URL:https://example.org/a b]", choose(PASSWORD, "Get Help", true));
	}

	@Test
	public void suppressRemovesRowsTheServerAccepts() throws Exception {
		assertEquals("[]", choose(AT + 9, "Suppress", true));
		assertNull(find(AT + 9));
		assertNotNull("title keeps its other occurrence", find(SQL));
		choose(AT + 4, "Suppress", true);
		assertNull("emptied title leaves", find(PASSWORD));
		choose(AT + 8, "Suppress", true);
		assertEquals("[No Vulnerabilites to suppress.]", choose(AT + 7, "Suppress", true));
		assertEquals(0, tree.getItem(0).getItemCount());

		view.setData(StartIT.read("example/scan.json"));
		viewer.expandAll();
		choose(AT + 9, "Suppress", true);
		assertNotNull("refused by the server", find(AT + 9));
	}

	@Test
	public void clearAllAsksFirst() {
		String question = "Are you sure to clear all vulnerabilities ?";
		assertEquals("[" + question + "]", choose("example", "Clear All", false));
		assertEquals(1, tree.getItemCount());
		assertEquals("[" + question + ", Please run a scan to find vulnerabilties]", choose("example", "Clear All", true));
		assertEquals(0, tree.getItemCount());
	}

	@Test
	public void doubleClickTogglesTitleAndOpensLeafAtLine() {
		send(tree, SWT.DefaultSelection, null, find(PASSWORD));
		assertFalse(find(PASSWORD).getExpanded());
		send(tree, SWT.DefaultSelection, null, find(PASSWORD));
		assertTrue(find(PASSWORD).getExpanded());

		send(tree, SWT.DefaultSelection, null, find(AT + 8));
		ITextEditor editor = (ITextEditor) view.getSite().getPage().getActiveEditor();
		assertEquals("Login.java", editor.getEditorInput().getName());
		assertEquals(7, ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine());
		view.getSite().getPage().closeAllEditors(false);
	}

	@Test
	public void actionBarsHoldActionsAndDrillDownWorks() {
		IActionBars bars = view.getViewSite().getActionBars();
		assertEquals("[Get Help, Suppress, Go Home, Go Back, Go Into]", actions(bars.getToolBarManager()));
		assertEquals("[Get Help, Suppress]", actions(bars.getMenuManager()));

		// The item's data is the title's TreeObject; Go Into on it puts the title's first
		// occurrence on top.
		viewer.setSelection(new StructuredSelection(find(SQL).getData()));
		choose(SQL, "Go Into", true);
		assertEquals(AT + 8, tree.getItem(0).getText());
		choose(AT + 8, "Go Home", true);
		assertEquals("example", tree.getItem(0).getText());
	}

	TreeItem find(String label) {
		// Breadth-first: each non-matching row's children join the list being walked, so the first
		// match in level order wins, or null if none matches.
		List<TreeItem> rows = new ArrayList<>(asList(tree.getItems()));
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).getText().equals(label))
				return rows.get(i);
			else
				rows.addAll(asList(rows.get(i).getItems()));
		return null;
	}

	Point centre(String label) {
		tree.showItem(find(label));
		// Drains pending events so the scrolled row's bounds are final before the point two pixels
		// into it is taken.
		while (tree.getDisplay().readAndDispatch())
			;
		Rectangle bounds = find(label).getBounds();
		return new Point(bounds.x + 2, bounds.y + bounds.height / 2);
	}

	static Event send(Widget widget, int type, Point at, Item item) {
		Event event = new Event();
		if (at != null)
			event.setBounds(new Rectangle(at.x, at.y, 0, 0));
		event.item = item;
		widget.notifyListeners(type, event);
		return event;
	}

	/** The menu's labels, "-" before a disabled one; null where the view cancels it. */
	String menu(Point point) {
		// MenuDetect takes display coordinates, and a listener clearing doit cancels the menu;
		// Show then lets listeners fill and enable the items.
		if (!send(tree, SWT.MenuDetect, tree.toDisplay(point), null).doit)
			return null;
		send(tree.getMenu(), SWT.Show, null, null);
		return Stream.of(tree.getMenu().getItems()).filter(i -> !i.getText().isEmpty())
				.map(i -> (i.getEnabled() ? "" : "-") + i.getText().replace("&", "")).toList().toString();
	}

	/** Chooses the row's menu item, closing its dialogs with OK, or the first with Cancel: their messages. */
	String choose(String row, String item, boolean ok) {
		List<String> messages = new ArrayList<>();
		// MessageDialog.open blocks in a nested event loop while the selection is handled, so a
		// timer that reschedules itself every 50 ms has to close it.
		Runnable closer = new Runnable() {
			public void run() {
				for (Shell shell : tree.getDisplay().getShells())
					if (shell.getData() instanceof MessageDialog dialog) {
						for (Control c : controls(shell))
							if (c instanceof Label l && !l.getText().isEmpty())
								messages.add(l.getText());
						// Labels are recorded first, so with ok false the first dialog, whose one
						// message makes the size 1, closes through its shell.
						if (ok || messages.size() > 1)
							dialog.close();
						else
							shell.close();
					}
				tree.getDisplay().timerExec(50, this);
			}
		};
		tree.getDisplay().timerExec(50, closer);
		menu(centre(row));
		for (MenuItem i : tree.getMenu().getItems())
			if (i.getText().replace("&", "").equals(item))
				send(i, SWT.Selection, null, null);
		// A delay of -1 cancels the timer once the selection has returned.
		tree.getDisplay().timerExec(-1, closer);
		return messages.toString();
	}

	static List<Control> controls(Control control) {
		List<Control> all = new ArrayList<>(asList(control));
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				all.addAll(controls(child));
		return all;
	}

	static String actions(IContributionManager manager) {
		return Stream.of(manager.getItems()).filter(i -> i instanceof ActionContributionItem)
				.map(i -> ((ActionContributionItem) i).getAction().getText().replace("&", "")).toList().toString();
	}
}
