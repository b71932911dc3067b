/*
 * Loads each icon once from the bundle and caches it by key for the rest of the run; a null key
 * gives null.
 */
package com.o360.sastplugin.utility;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;

public class ImageStore {

	private static final Map<String, Image> images = new HashMap<>();

	public static Image getImage(String key) {
		if (key == null)
			return null;
		// Key greenIcon loads icons/greenIcon.png; get() throws when that file is absent.
		return images.computeIfAbsent(key, k -> ResourceLocator
				.imageDescriptorFromBundle(ImageStore.class, "icons/" + k + ".png").get().createImage());
	}
}
