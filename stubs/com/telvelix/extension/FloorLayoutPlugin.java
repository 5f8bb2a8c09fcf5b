/* Stand-in for the host POS program's FloorLayoutPlugin (not the real host code). */
package com.telvelix.extension;

import com.orocube.common.util.License;
import com.telvelix.bo.ui.BackOfficeWindow;
import com.telvelix.main.Application;
import com.telvelix.main.PosWindow;
import com.telvelix.model.ShopTable;
import com.telvelix.model.ShopTableType;
import com.telvelix.model.Ticket;
import com.telvelix.ui.BeanEditor;
import com.telvelix.ui.tableselection.TableSelectionView;

import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * What the host asks of a floor-layout plug-in.
 */
public abstract class FloorLayoutPlugin {

	public abstract String getId();

	public abstract void initialize();

	public abstract void initUI(PosWindow posWindow);

	public abstract void initBackoffice(BackOfficeWindow backOfficeWindow);

	public abstract void initAboutMenu(BackOfficeWindow backOfficeWindow, String email);

	public abstract void initConfigurationView(JDialog dialog);

	public abstract void openTicketsAndTablesDisplay();

	public abstract List<ShopTable> captureTableNumbers(Ticket ticket);

	public abstract BeanEditor<ShopTableType> getBeanEditor();

	public abstract TableSelectionView createTableSelector();

	public abstract void updateView();

	public abstract List<AbstractAction> getSpecialFunctionActions();

	/**
	 * The host's licence for this plug-in: none exists, so null.
	 */
	public License getLicense() {
		return Application.getInstance().getLicense();
	}
}
