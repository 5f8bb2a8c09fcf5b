/* Stand-in for the host POS program's TerminalConfig (not the real host code): settings stored on this terminal's row. */
package com.telvelix.config;

import com.telvelix.model.Terminal;
import com.telvelix.model.dao.TerminalDAO;

public class TerminalConfig {

	private static final String FLOOR_BUTTON_WIDTH = "floor.button.width"; //$NON-NLS-1$
	private static final String FLOOR_BUTTON_HEIGHT = "floor.button.height"; //$NON-NLS-1$
	private static final String PLUGIN_UPDATE_URL = "plugin.update.url."; //$NON-NLS-1$
	private static final int DEFAULT_FLOOR_BUTTON_SIZE = 100;

	public static int getFloorButtonWidth() {
		return getInt(FLOOR_BUTTON_WIDTH, DEFAULT_FLOOR_BUTTON_SIZE);
	}

	public static void setFloorButtonWidth(int width) {
		set(FLOOR_BUTTON_WIDTH, String.valueOf(width));
	}

	public static int getFloorButtonHeight() {
		return getInt(FLOOR_BUTTON_HEIGHT, DEFAULT_FLOOR_BUTTON_SIZE);
	}

	public static void setFloorButtonHeight(int height) {
		set(FLOOR_BUTTON_HEIGHT, String.valueOf(height));
	}

	public static String getPluginUpdateServerURL(String pluginName) {
		return TerminalDAO.getInstance().getTerminal().getProperty(PLUGIN_UPDATE_URL + pluginName);
	}

	private static int getInt(String key, int defaultValue) {
		String value = TerminalDAO.getInstance().getTerminal().getProperty(key);
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	private static void set(String key, String value) {
		Terminal terminal = TerminalDAO.getInstance().getTerminal();
		terminal.addProperty(key, value);
		TerminalDAO.getInstance().saveOrUpdate(terminal);
	}
}
