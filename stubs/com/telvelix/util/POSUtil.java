/* Stand-in for the host POS program's POSUtil (not the real host code). */
package com.telvelix.util;

import com.telvelix.bo.ui.BackOfficeWindow;
import com.telvelix.main.Application;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

import org.apache.commons.lang.BooleanUtils;

public class POSUtil {

	/**
	 * The window that has the focus, else the POS window.
	 */
	public static Window getFocusedWindow() {
		Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
		return window != null ? window : Application.getPosWindow();
	}

	public static BackOfficeWindow getBackOfficeWindow() {
		return BackOfficeWindow.getInstance();
	}

	/**
	 * "true", "yes" or "on" (any case) is true; anything else, null included, is false.
	 */
	public static boolean getBoolean(String value) {
		return BooleanUtils.toBoolean(value);
	}
}
