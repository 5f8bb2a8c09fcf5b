/* Stand-in for the host POS program's ImageComponent (not the real host code). */
package com.telvelix.swing;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Shows an image stretched over the component's whole size, so resizing the component resizes
 * the image. Its preferred size is the image's own.
 */
public class ImageComponent extends JComponent {
	private final ImageIcon image;

	public ImageComponent(ImageIcon image) {
		this.image = image;
		setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(image.getImage(), 0, 0, getWidth(), getHeight(), this);
	}
}
