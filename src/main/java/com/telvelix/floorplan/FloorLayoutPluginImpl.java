/*
 * Plugs a floor-plan feature into the POS. It gives the host a table selector, a status display, a
 * table-type editor and a booking action, adds floor-plan entries to the back-office menu, and
 * reports product, version and update details. Its main logic is first-run setup: initialize asks
 * whether to build a default floor when none exists, and createDefaultFloor places existing or new
 * tables on it using two parallel coordinate lists. The defaultFloorCreated flag is the only
 * state, and it stops the prompt from repeating once this instance has built a floor.
 */
package com.telvelix.floorplan;

import com.telvelix.PosLog;
import com.telvelix.SystemProperties;
import com.telvelix.bo.ui.BackOfficeWindow;
import com.telvelix.config.TerminalConfig;
import com.telvelix.extension.FloorLayoutPlugin;
import com.telvelix.floorplan.action.FloorPlanConfigurationAction;
import com.telvelix.floorplan.action.ShowBookingAction;
import com.telvelix.floorplan.action.ShowFloorsAction;
import com.telvelix.floorplan.action.ShowTableTypesBrowserAction;
import com.telvelix.floorplan.action.TableBookingBrowserAction;
import com.telvelix.floorplan.ui.FloorPlanView;
import com.telvelix.floorplan.ui.FloorStatusDisplay;
import com.telvelix.floorplan.ui.ShopTableTypeForm;
import com.telvelix.floorplan.versioning.VersionInfo;
import com.telvelix.main.Application;
import com.telvelix.main.PosWindow;
import com.telvelix.main.ProcessUtil;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopTable;
import com.telvelix.model.ShopTableType;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.ShopFloorDAO;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.ui.BeanEditor;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;
import com.orocube.common.about.AboutPluginAction;
import com.orocube.common.util.ProductInfo;

import java.awt.Component;
import java.awt.Toolkit;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import net.xeoh.plugins.base.annotations.PluginImplementation;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;

@PluginImplementation
public class FloorLayoutPluginImpl extends FloorLayoutPlugin implements ProductInfo {

	/**
	 * Set only after a default floor is built, so a declined prompt is offered again on the next
	 * initialize call while no floor exists.
	 */
	private boolean defaultFloorCreated = false;

	@Override
	public void initConfigurationView(JDialog dialog) {

	}

	@Override
	public void openTicketsAndTablesDisplay() {
		// Opens a status window sized to the whole screen, carrying the application icon.
		FloorStatusDisplay display = new FloorStatusDisplay();
		display.setIconImage(Application.getApplicationIcon().getImage());
		display.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		display.setVisible(true);
	}

	@Override
	public List<ShopTable> captureTableNumbers(Ticket ticket) {
		// Runs the default-floor check before returning; no tables are captured here and the
		// result is null.
		initialize();
		return null;
	}

	@Override
	public void initialize() {

		// The flag is tested first, so once this instance has built a floor the DAO query and the
		// prompt are both skipped.
		if (!defaultFloorCreated && !ShopFloorDAO.getInstance().hasFloor()) {
			int option = POSMessageDialog.showYesNoQuestionDialog(Application.getPosWindow(), Messages.getString("FloorLayoutPluginImpl.0"), Messages.getString("FloorLayoutPluginImpl.1")); //$NON-NLS-1$ //$NON-NLS-2$
			// Any answer other than yes, including closing the dialog, builds nothing and leaves
			// the flag unset.
			if (option != JOptionPane.YES_OPTION) {
				return;
			}
			createDefaultFloor();
			defaultFloorCreated = true;
		}

	}

	/**
	 * Builds a floor named "Main Floor" holding up to 14 tables; table i takes position (x[i],
	 * y[i]) from the two coordinate lists, so the first table sits at (19, 12) and the thirteenth
	 * at (487, 391).
	 */
	public void createDefaultFloor() {
		ShopFloor floor = new ShopFloor();
		floor.setName("Main Floor");//$NON-NLS-1$

		// place existing tables on the floor, at most 14 of them
		List<ShopTable> tables = ShopTableDAO.getInstance().findAll();
		Set<ShopTable> tableSet = new HashSet<ShopTable>();
		// With no stored tables, 14 new tables numbered 1 to 14 are created on this floor, one per
		// coordinate pair.
		if (tables == null || tables.isEmpty()) {
			// create tables
			for (int i = 0; i < getTableXPositions().size(); i++) {
				tableSet.add(new ShopTable(floor, getTableXPositions().get(i), getTableYPositions().get(i), (i + 1)));
			}
		}
		else {
			// Each existing table is moved and saved through the DAO before the floor itself is
			// stored.
			for (int i = 0; i < tables.size(); i++) {
				ShopTable table = tables.get(i);
				table.setX(getTableXPositions().get(i));
				table.setY(getTableYPositions().get(i));
				ShopTableDAO.getInstance().saveOrUpdate(table);
				tableSet.add(table);

				// Stops after index 13, the last entry of the 14-long coordinate lists, so a store
				// with 20 tables places only the first 14 and get never runs past the end.
				if (i == 13) {
					break;
				}
			}
		}

		floor.setTables(tableSet);

		// The floor is saved in its own session and transaction, which is committed and then
		// closed; the tables reach it through the set assigned above.
		Session session = ShopFloorDAO.getInstance().getSession();
		Transaction transaction = session.beginTransaction();

		session.saveOrUpdate(floor);

		transaction.commit();
		session.close();
	}

	/**
	 * Each call builds a fresh 14-entry list whose entries line up by index with
	 * getTableYPositions: four rows of three, then two single positions.
	 */
	private List<Integer> getTableXPositions() {
		List<Integer> xPositions = new ArrayList<Integer>();

		xPositions.add(19);
		xPositions.add(161);
		xPositions.add(309);

		xPositions.add(17);
		xPositions.add(162);
		xPositions.add(318);

		xPositions.add(18);
		xPositions.add(161);
		xPositions.add(330);

		xPositions.add(22);
		xPositions.add(169);
		xPositions.add(329);

		xPositions.add(487);

		xPositions.add(661);

		return xPositions;
	}

	/**
	 * Y values paired by index with getTableXPositions; the first three sit near y 12, the next
	 * three near 136, then near 258 and 382.
	 */
	private List<Integer> getTableYPositions() {
		List<Integer> yPositions = new ArrayList<Integer>();

		yPositions.add(12);
		yPositions.add(12);
		yPositions.add(14);

		yPositions.add(132);
		yPositions.add(136);
		yPositions.add(140);

		yPositions.add(258);
		yPositions.add(258);
		yPositions.add(260);

		yPositions.add(382);
		yPositions.add(381);
		yPositions.add(387);

		yPositions.add(391);

		yPositions.add(390);

		return yPositions;
	}

	@Override
	public void initUI(PosWindow posWindow) {

	}

	public void initBackoffice(BackOfficeWindow backOfficeWindow) {
		// An empty string goes to the about action when no license is present.
		String email = "";
		if (Application.getInstance().getLicense() != null) {
			email = Application.getInstance().getLicense().getHolderEmail();
		}

		JMenuBar menuBar = backOfficeWindow.getBackOfficeMenuBar();

		JMenu floorPlanMenu = backOfficeWindow.getFloorPlanMenu();

		floorPlanMenu.add(new JMenuItem(new ShowFloorsAction()));
		floorPlanMenu.add(new JMenuItem(new ShowTableTypesBrowserAction()));
		// The booking browser entry is left out when SystemProperties.isForeTees() is true; the
		// other four entries are always added.
		if (!SystemProperties.isForeTees())
			floorPlanMenu.add(new JMenuItem(new TableBookingBrowserAction()));
		floorPlanMenu.add(new JMenuItem(new FloorPlanConfigurationAction()));
		// The plugin passes itself as both product info and license owner for the about dialog,
		// which is parented to the back-office window.
		floorPlanMenu.add(new JMenuItem(new AboutPluginAction(this, getLicense(), POSUtil.getBackOfficeWindow(), this, email)));

		menuBar.add(floorPlanMenu);
	}

	@Override
	public void initAboutMenu(BackOfficeWindow backOfficeWindow, String email) {

		JMenuBar menuBar = backOfficeWindow.getBackOfficeMenuBar();

		JMenu floorPlanMenu = backOfficeWindow.getFloorPlanMenu();
		// Adds only the about entry, with the email the caller supplies, and then attaches the
		// menu to the bar.
		floorPlanMenu.add(new JMenuItem(new AboutPluginAction(this, getLicense(), POSUtil.getBackOfficeWindow(), this, email)));

		menuBar.add(floorPlanMenu);
	}

	public String getId() {
		// String.hashCode is fixed by the Java specification, so this id is the same on every run
		// and machine.
		return String.valueOf("DefaultFloorLayoutPlugin".hashCode());//$NON-NLS-1$
	}

	@Override
	public String getProductId() {
		return "400248573";
	}

	@Override
	public BeanEditor<ShopTableType> getBeanEditor() {
		return new ShopTableTypeForm();
	}

	@Override
	public FloorPlanView createTableSelector() {
		return new FloorPlanView();
	}

	@Override
	public void updateView() {

	}

	@Override
	public List<AbstractAction> getSpecialFunctionActions() {
		// The booking action is the only special function offered, and it requires table-booking
		// permission.
		return Arrays.asList(new ShowBookingAction());
	}

	@Override
	public void restartPOS(boolean restart) {
		// Restarts only when asked; any failure is logged and not rethrown, so the caller carries
		// on.
		if (restart) {
			try {
				ProcessUtil.restart();
			} catch (Exception ex) {
				PosLog.error(getClass(), ex);
			}
		}
	}

	@Override
	public Component getParent() {
		return POSUtil.getFocusedWindow();
	}

	@Override
	public boolean requireLicense() {
		return true;
	}

	@Override
	public String getProductName() {
		return VersionInfo.getAppName();
	}

	@Override
	public String getProductVersion() {
		return VersionInfo.getVersion();
	}

	@Override
	public Integer getProductNumericVersion() {
		return VersionInfo.getNumericVersion();
	}

	@Override
	public URL getChangeLogURL() {
		// Resolved on the classpath; Class.getResource returns null when the file is absent.
		return getClass().getResource("/floorplan-change.log.xml");//$NON-NLS-1$
	}

	@Override
	public String getUpdateServerURL() {
		String pluginUpdateServerURL = TerminalConfig.getPluginUpdateServerURL("floorplan"); //$NON-NLS-1$
		// Falls back to the built-in server when the terminal setting is null or empty.
		if (StringUtils.isEmpty(pluginUpdateServerURL))
			pluginUpdateServerURL = "https://plugins.example/update/floorplan"; //$NON-NLS-1$
		return pluginUpdateServerURL;
	}

	@Override
	public int getMinParentNumericVersion() {
		return 1202;
	}

	@Override
	public String getMinParentVersion() {
		return "1.4.146";
	}

	@Override
	public boolean isEmbedded() {
		return true;
	}
}
