/* Stand-in for the host POS program's UiRenderer (not the real host code). */
package com.telvelix.ui.floorplan;

/** A view that draws its content anew when asked. */
public interface UiRenderer {

	void render();
}
