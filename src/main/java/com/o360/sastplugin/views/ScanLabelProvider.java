/*
 * Draws each tree node. A node holding a Vulnerability gets its label with the first word coloured
 * by risk level, an icon chosen by risk level and a tooltip showing the vulnerability title. Any
 * other node gets plain text and the plugin icon. update does the per-cell work and uses getImage
 * and getIconFor to pick the icon key from ImageStore. update and getToolTipText cast every
 * element to TreeObject, so the tree must hold only TreeObject nodes.
 */
package com.o360.sastplugin.views;

import com.o360.sastplugin.model.Vulnerability;
import com.o360.sastplugin.utility.ImageStore;
import com.o360.sastplugin.utility.Misc;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;

class ScanLabelProvider extends StyledCellLabelProvider {
	@Override
	public String getToolTipText(Object element) {
		System.out.println(element);
		TreeObject node = (TreeObject) element;
		if (node.getData() instanceof Vulnerability) {
			System.out.println("Here ins");
			String title = ((Vulnerability) node.getData()).getVulnerability();
			System.out.println(title);
			return title;
		} else
			return super.getToolTipText(element);

	}

	@Override
	public Point getToolTipShift(Object object) {
		return super.getToolTipShift(object);
	}

	@Override
	public int getToolTipTimeDisplayed(Object object) {
		return super.getToolTipDisplayDelayTime(object);
	}

	@Override
	public int getToolTipDisplayDelayTime(Object object) {
		return super.getToolTipDisplayDelayTime(object);
	}

	@Override
	public void update(ViewerCell cell) {
		TreeObject element = (TreeObject) cell.getElement();

		if (element.getData() instanceof Vulnerability) {
			StyledString styledString = new StyledString(element.toString());
			// Colour the first word of the label by risk level
			styledString.setStyle(0, element.toString().indexOf(" "), new StyledString.Styler() {

				@Override
				public void applyStyles(TextStyle textStyle) {
					Vulnerability v = (Vulnerability) element.getData();
					// The risk level is a numeric string counted from 1, so level "3" selects
					// Misc.color[2]. It is parsed each time the style is applied.
					textStyle.foreground = Misc.color[Integer.parseInt(v.getRiskLevel()) - 1];
				}
			});

			getToolTipText(element);
			cell.setText(styledString.toString());

			// The colour lives in the style ranges; setText alone would show uncoloured text.
			cell.setStyleRanges(styledString.getStyleRanges());

		} else {
			cell.setText(cell.getElement().toString());
		}
		Image image = getImage(element);
		cell.setImage(image);
		// Lets StyledCellLabelProvider repaint the cell with the text, ranges and image set above.
		super.update(cell);
	}

	public String getText(Object obj) {
		return obj.toString();
	}

	public Image getImage(Object obj) {
		if (obj instanceof TreeObject)
			return ImageStore.getImage(getIconFor((TreeObject) obj));
		return ImageStore.getImage("fileIcon");

	}

	private String getIconFor(TreeObject obj) {
		// The icon key is looked up by the risk level string, and a level missing from
		// Misc.riskColor gives a null key. A node with no data uses the plugin icon.
		if (obj.getData() != null)
			return Misc.riskColor.getOrDefault(((Vulnerability) obj.getData()).getRiskLevel(), null);
		else
			return "o360Icon";
	}
}
