/* Stand-in for the maker's common library's ProductInfo (not the real library code). */
package com.orocube.common.util;

import java.awt.Component;
import java.net.URL;

/**
 * The facts a product gives about itself for the About dialog and for updates.
 */
public interface ProductInfo {

	String getProductId();

	String getProductName();

	String getProductVersion();

	Integer getProductNumericVersion();

	URL getChangeLogURL();

	String getUpdateServerURL();

	int getMinParentNumericVersion();

	String getMinParentVersion();

	boolean isEmbedded();

	boolean requireLicense();

	Component getParent();

	void restartPOS(boolean restart);
}
