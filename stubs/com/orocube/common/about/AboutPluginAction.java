/* Stand-in for the maker's common library's AboutPluginAction (not the real library code). */
package com.orocube.common.about;

import com.orocube.common.util.License;
import com.orocube.common.util.ProductInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

/**
 * "About": shows a product's name and versions, and the licence its licensed product holds.
 */
public class AboutPluginAction extends AbstractAction {

	private final ProductInfo product;
	private final License license;
	private final Component parent;
	private final ProductInfo licensedProduct;
	private final String email;

	public AboutPluginAction(ProductInfo product, License license, Component parent, ProductInfo licensedProduct, String email) {
		super("About"); //$NON-NLS-1$
		this.product = product;
		this.license = license;
		this.parent = parent;
		this.licensedProduct = licensedProduct;
		this.email = email;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String licenseState = license == null ? "no licence" : "licensed"; //$NON-NLS-1$ //$NON-NLS-2$
		if (license != null && StringUtils.isNotEmpty(email)) {
			licenseState += " to " + email; //$NON-NLS-1$
		}
		String text = String.format("%s%nVersion: %s%nNumeric version: %d%nProduct id: %s%nLicence: %s", //$NON-NLS-1$
				product.getProductName(), product.getProductVersion(), product.getProductNumericVersion(), licensedProduct.getProductId(), licenseState);
		JOptionPane.showMessageDialog(parent, text, "About " + product.getProductName(), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
	}
}
