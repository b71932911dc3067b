/*
 * An Eclipse view that shows scan findings as a tree and lets the user open a finding's
 * references, suppress findings, clear the tree, and open a finding in an editor.
 * createPartControl builds the TreeViewer, creates the three actions, and then places them in the
 * context menu, pull-down and toolbar. The viewer's input, set through setData, is turned into
 * nodes by ScanContentProvider and drawn by ScanLabelProvider. Right-click detection decides which
 * actions are enabled for the node under the cursor and loads its Vulnerability and node into
 * them, so each action reads state set just before it runs.
 */
package com.o360.sastplugin.views;

import com.o360.sastplugin.actions.GotoLocation;
import com.o360.sastplugin.actions.Oaction;
import com.o360.sastplugin.actions.Suppression;
import com.o360.sastplugin.model.SingleScanResponse;
import com.o360.sastplugin.model.Vulnerability;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.part.ViewPart;

public class ReportView extends ViewPart {

	/**
	 * The ID of the view.
	 */
	public static final String ID = "o360sastplugin.views.ReportView";

	/**
	 * Injected before createPartControl runs; used for the help system, shared images and the
	 * shell of the clear-all confirm dialog.
	 */
	@Inject
	IWorkbench workbench;

	ReportView view = this;
	public SingleScanResponse singleScanResponse;

	private TreeViewer viewer;
	private DrillDownAdapter drillDownAdapter;
	private Oaction getHelp;
	private Oaction suppress;
	private Oaction clearAll;

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {

		// SWT.MULTI allows several rows to be selected, but the actions work on the node under the
		// right-click, not on the selection.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		drillDownAdapter = new DrillDownAdapter(viewer);
		viewer.setContentProvider(new ScanContentProvider(parent));
		viewer.setLabelProvider(new ScanLabelProvider());
		ColumnViewerToolTipSupport.enableFor(viewer);

		// Create the help context id for the viewer's control
		workbench.getHelpSystem().setHelp(viewer.getControl(), "o360sastplugin.viewer");
		getSite().setSelectionProvider(viewer);
		// The actions must exist before the menu and bar fill methods below run, because those
		// methods add the getHelp, suppress and clearAll fields, which would still be null
		// otherwise.
		makeOactions();
		hookContextMenu();
		fillLocalPullDown(getViewSite().getActionBars().getMenuManager());
		fillLocalToolBar(getViewSite().getActionBars().getToolBarManager());

		hookDoubleClickAction();

	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager();
		// Empties the menu each time it opens and calls fillContextMenu, so the entries are
		// rebuilt on every show.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());

		// Runs before the menu appears and sets which actions are enabled, and on which finding
		// they act, for the node under the cursor.
		viewer.getTree().addMenuDetectListener(new MenuDetectListener() {

			@Override
			public void menuDetected(MenuDetectEvent e) {
				try {
					// The event gives display coordinates, and getCell needs tree coordinates. A
					// right-click on empty space finds no cell, so the menu is cancelled.
					Point point = Display.getDefault().map(null, viewer.getTree(), e.x, e.y);
					ViewerCell cellnode = viewer.getCell(point);
					if (cellnode == null) {
						e.doit = false;
						menuMgr.setVisible(false);
						return;
					}
					// TreeParent is tested before TreeObject so that branch nodes get the rule
					// that only childless ones can be suppressed.
					if (cellnode.getElement() instanceof TreeParent) {
						TreeParent child = (TreeParent) cellnode.getElement();
						if (child.getData() instanceof Vulnerability) {
							System.out.println("Tree Parent");
							Vulnerability vulnerability = (Vulnerability) child.getData();

							getHelp.setEnabled(true);

							// getOrDefault yields null when the finding has no references entry;
							// getHelp.run then skips opening a browser.
							getHelp.setUrl(
									(String) vulnerability.getAdditionalProperties().getOrDefault("references", null));

							getHelp.setText("Get Help");
							// Only leaf vulnerabilities can be suppressed
							if (!child.hasChildren()) {
								// suppress.run reads data and nodeToRemove later, so both must be
								// set here before the action can fire.
								suppress.setData(vulnerability);
								suppress.setNodeToRemove(child);
								suppress.setEnabled(true);
							} else {
								suppress.setEnabled(false);
							}
						} else {
							getHelp.setEnabled(false);
							suppress.setEnabled(false);
						}
					}

					else if (cellnode.getElement() instanceof TreeObject) {
						TreeObject child = (TreeObject) cellnode.getElement();
						System.out.println("Object Tree" + child);
						if (child.getData() instanceof Vulnerability) {
							Vulnerability vulnerability = (Vulnerability) child.getData();

							getHelp.setEnabled(true);
							getHelp.setUrl(
									(String) vulnerability.getAdditionalProperties().getOrDefault("references", null));
							suppress.setData(vulnerability);
							suppress.setNodeToRemove(child);
							suppress.setEnabled(true);
						} else {
							getHelp.setEnabled(false);
							suppress.setEnabled(false);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		});

		viewer.getTree().setMenu(menu);
		// Registering the menu lets other plug-ins contribute entries to it for this viewer's
		// selection.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(getHelp);
		manager.add(new Separator());
		manager.add(suppress);

	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(getHelp);
		manager.add(suppress);
		manager.add(clearAll);
		manager.add(new Separator());
		drillDownAdapter.addNavigationActions(manager);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(getHelp);
		manager.add(suppress);
		manager.add(new Separator());
		drillDownAdapter.addNavigationActions(manager);
	}

	private void makeOactions() {
		getHelp = new Oaction() {
			public void run() {
				String url = getUrl();
				if (url != null) {
					openBrowserForHelp(url);
				}
				super.run();

			}
		};
		getHelp.setText("Get Help");
		getHelp.setToolTipText("Provides references to this vulnerability");

		getHelp.setImageDescriptor(
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));

		suppress = new Oaction() {
			public void run() {
				// The tree changes only when suppressVulnerabilty returns true; otherwise no node
				// is removed.
				boolean status = new Suppression().suppressVulnerabilty(data);

				try {
					if (status) {
						TreeParent parent = null;
						// Remove the node and any ancestors left without children
						do {
						System.out.println("to remoce"+nodeToRemove);
						 parent = nodeToRemove.getParent();
						System.out.println("parent to rem"+parent);
						
						parent.removeChild(nodeToRemove);
						// When the parent has no parent itself, the root has been reached: the
						// loop stops after one refresh, and a notice if nothing is left, instead of
						// removing the root.
						if (parent.getParent() == null) {
							viewer.refresh(nodeToRemove, true);
							if (!parent.hasChildren())
								MessageDialog.openInformation(null, "O360 Suppress",
										"No Vulnerabilites to suppress.");
							break;
						}
						// Example: take leaf L under group G under root R. L is removed from G. If
						// G is now empty, G becomes nodeToRemove and the loop removes it from R. R
						// has no parent, so the loop breaks, with the notice if R is empty. If G
						// still had children, the loop ends there.
						nodeToRemove = parent;
						System.out.println(parent);
						}
						while(parent!=null&&!parent.hasChildren());
						// Runs after either exit and refreshes, labels included, the subtree of
						// the last parent a child was removed from.
						viewer.refresh(parent, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		suppress.setText("Suppress");
		suppress.setToolTipText("suppress the vulnerability as false positive");
		suppress.setImageDescriptor(workbench.getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));

		clearAll = new Oaction() {
			public void run() {
				if (MessageDialog.openConfirm(workbench.getActiveWorkbenchWindow().getShell(), "O360 Clear-All",
						"Are you sure to clear all vulnerabilities ?")) {
					// A null input empties the tree until setData supplies a new response.
					viewer.setInput(null);
					viewer.refresh();
					showMessage("Please run a scan to find vulnerabilties");
				}
			}
		};
		clearAll.setText("Clear All");
	}

	protected void openBrowserForHelp(String url) {
		// Browsing may be unsupported on the platform. That case, a malformed URL and a launch
		// error all end in an information dialog instead of an exception.
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().browse(new URI(url));
			} catch (IOException | URISyntaxException e) {

				showMessage("Error navigating to URL:" + url);
			}
		} else {
			showMessage("Desktop feature not supported on this platform");
		}
	}

	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Object obj = selection.getFirstElement();

				if (obj instanceof TreeObject) {
					// A double-click on an expanded node collapses one level, and one on an
					// expandable node opens one level. Only a node with nothing to expand opens
					// its finding in an editor, which requires its data to be a Vulnerability.
					if (viewer.getExpandedState(obj))
						viewer.collapseToLevel(obj, 1);
					else if (viewer.isExpandable(obj))
						viewer.expandToLevel(obj, 1);
					else {

						Vulnerability vulnerability = (Vulnerability) ((TreeObject) obj).getData();

						new GotoLocation().openFileInEditor(vulnerability);
					}
				}

			}
		});

	}

	private void showMessage(String message) {
		MessageDialog.openInformation(viewer.getControl().getShell(), "Sample View", message);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	protected void setContentDescription(String description) {
		super.setContentDescription(description);
	}

	public void setData(SingleScanResponse response) {
		// The content provider turns the response into tree nodes. This must run on the UI thread
		// after createPartControl has built the viewer.
		viewer.setInput(response);
	}

	public void refreshing() {
		// Re-reads the whole tree from the current input.
		viewer.refresh();
	}

}
