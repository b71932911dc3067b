package com.o360.sastplugin.utility;

import java.util.Map;

import org.eclipse.swt.graphics.Color;

public class Misc {

	/** Risk levels "1" (low) to "4" (critical): their colours, and their ImageStore keys. */
	public static final Color[] color = { new Color(0, 128, 0), new Color(192, 160, 0), new Color(230, 110, 0),
			new Color(200, 0, 0) };

	/**
	 * color is indexed by risk minus one: risk "1" gets color[0]. Other keys give null.
	 */
	public static final Map<String, String> riskColor = Map.of("1", "greenIcon", "2", "yellowIcon", "3",
			"orangeIcon", "4", "redIcon");
}
