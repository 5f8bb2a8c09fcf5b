/* Stand-in for the host POS program's RefreshableView (not the real host code). */
package com.telvelix.ui;

/**
 * A view that can reload what it shows, e.g. after someone else changed the data.
 */
public interface RefreshableView {

	void refresh();
}
