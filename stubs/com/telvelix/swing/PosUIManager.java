/* Stand-in for the host POS program's PosUIManager (not the real host code). */
package com.telvelix.swing;

import java.awt.Dimension;

/**
 * Scales sizes for the screen. This stand-in runs at scale 1, so sizes pass through unchanged.
 */
public class PosUIManager {

	public static int getSize(int size) {
		return size;
	}

	public static Dimension getSize(int width, int height) {
		return new Dimension(getSize(width), getSize(height));
	}

	public static float getFontSize(int size) {
		return getSize(size);
	}
}
