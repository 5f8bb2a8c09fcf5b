/* Stand-in for the host POS program's PosBlinkButton (not the real host code). */
package com.telvelix.swing;

import java.awt.Color;

import javax.swing.Timer;

/**
 * A button that can blink, to tell the user something waits for a click.
 */
public class PosBlinkButton extends PosButton {
	private static final Color BLINK_COLOR = Color.ORANGE;
	private static final int BLINK_DELAY_MS = 500;

	private final Timer timer = new Timer(BLINK_DELAY_MS, e -> toggleColor());
	private Color normalBackground;

	public PosBlinkButton(String text) {
		super(text);
	}

	public void setBlinking(boolean blinking) {
		if (blinking == timer.isRunning()) {
			return;
		}
		if (blinking) {
			normalBackground = getBackground();
			timer.start();
		}
		else {
			timer.stop();
			setBackground(normalBackground);
		}
	}

	private void toggleColor() {
		setBackground(getBackground() == BLINK_COLOR ? normalBackground : BLINK_COLOR);
	}
}
