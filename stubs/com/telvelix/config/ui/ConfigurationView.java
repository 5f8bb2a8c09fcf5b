/* Stand-in for the host POS program's ConfigurationView (not the real host code). */
package com.telvelix.config.ui;

import javax.swing.JPanel;

/** A configuration panel: filled by initialize(), written by save(), titled by getName(). */
public abstract class ConfigurationView extends JPanel {
	private boolean initialized;

	public abstract void initialize() throws Exception;

	public abstract boolean save() throws Exception;

	@Override
	public abstract String getName();

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
}
