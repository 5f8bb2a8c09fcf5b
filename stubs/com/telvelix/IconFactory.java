/* Stand-in for the host POS program's IconFactory (not the real host code). */
package com.telvelix;

import java.net.URL;

import javax.swing.ImageIcon;

public class IconFactory {

	/** The image at path + name on the class path, or null when there is none. */
	public static ImageIcon getIcon(String path, String name) {
		URL url = IconFactory.class.getResource(path + name);
		return url == null ? null : new ImageIcon(url);
	}
}
