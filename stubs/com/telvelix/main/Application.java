/* Stand-in for the host POS program's Application (not the real host code). */
package com.telvelix.main;

import com.orocube.common.util.License;
import com.telvelix.model.OrderType;
import com.telvelix.model.User;

import java.awt.Color;

import javax.swing.ImageIcon;

import jiconfont.icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

/**
 * The running program: its POS window, signed-in user and chosen order type.
 */
public class Application {

	private static final Application instance = new Application();
	private static ImageIcon applicationIcon;

	static {
		IconFontSwing.register(GoogleMaterialDesignIcons.getIconFont());
	}

	private PosWindow posWindow;
	private User currentUser;
	private OrderType currentOrderType;

	public static Application getInstance() {
		return instance;
	}

	public static PosWindow getPosWindow() {
		return instance.posWindow;
	}

	public void setPosWindow(PosWindow posWindow) {
		this.posWindow = posWindow;
	}

	public static User getCurrentUser() {
		return instance.currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	public OrderType getCurrentOrderType() {
		return currentOrderType;
	}

	public void setCurrentOrderType(OrderType currentOrderType) {
		this.currentOrderType = currentOrderType;
	}

	/**
	 * No licence exists, and nothing here makes one.
	 */
	public License getLicense() {
		return null;
	}

	public static synchronized ImageIcon getApplicationIcon() {
		if (applicationIcon == null) {
			applicationIcon = new ImageIcon(IconFontSwing.buildImage(GoogleMaterialDesignIcons.RESTAURANT_MENU, 32, new Color(0x2e7d32)));
		}
		return applicationIcon;
	}
}
