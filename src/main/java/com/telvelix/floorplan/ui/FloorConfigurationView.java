/*
 * Back-office editor for shop floors and their saved layout templates, with a floor list and a
 * template list on the left and a FloorConfigurationFloorView editor in the centre. Selecting a
 * floor reloads it from the database, hands it to the editor and loads that floor's templates.
 * Selecting a template hands it to the editor and enables the template buttons. The editor's
 * change events come back through stateChanged, which reloads the templates for its current floor.
 * Adding and deleting floors write to the database at once and send an MQTT data-updated notice,
 * while save() writes every listed floor in one transaction.
 */
package com.telvelix.floorplan.ui;

import com.telvelix.config.ui.ConfigurationView;
import com.telvelix.floorplan.Messages;
import com.telvelix.model.Outlet;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopFloorTemplate;
import com.telvelix.model.ShopTable;
import com.telvelix.model.TableStatus;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.ShopFloorDAO;
import com.telvelix.model.dao.ShopFloorTemplateDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;
import com.orocube.rest.service.mqtt.OroMqttClient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class FloorConfigurationView extends ConfigurationView implements ChangeListener {
	private FloorConfigurationFloorView floorView;
	private DefaultListModel<ShopFloor> floorModel;
	private JList<ShopFloor> floorList;
	private DefaultListModel<ShopFloorTemplate> templateModel;
	private JList<ShopFloorTemplate> templateList;
	private JButton saveAsButton;
	private JButton deleteTemplateButton;
	private long nextId = 1;

	public FloorConfigurationView() {
		floorModel = new DefaultListModel<ShopFloor>();
		floorList = new JList<ShopFloor>(floorModel);
		// The editor gets the same floor list this view shows and selects from.
		floorView = new FloorConfigurationFloorView(floorList);

		templateModel = new DefaultListModel<ShopFloorTemplate>();
		templateList = new JList<ShopFloorTemplate>(templateModel);

		// Runs last because createFloorPanel and createTemplatePanel wrap and attach listeners to
		// the two lists, which must already exist.
		buildUi();
	}

	private void buildUi() {
		setLayout(new BorderLayout(10, 10));
		createFloorPanel();
		// Registering here makes every change event from the editor reload the template list
		// through stateChanged.
		floorView.addChangeListener(this);
		add(floorView);
	}

	public FloorConfigurationFloorView getFloorView() {
		return floorView;
	}

	/**
	 * A null floor leaves the template list as it is. On an empty result the list empties and the
	 * editor is left with no template. If several
	 * templates are flagged default, the last one wins. If none is flagged, a null default clears
	 * the list selection, which disables the template buttons.
	 */
	private void loadTemplates(ShopFloor parent) {
		if (parent == null) {
			return;
		}

		List<ShopFloorTemplate> templates = ShopFloorTemplateDAO.getInstance().findByParent(parent);
		templateModel.clear();

		ShopFloorTemplate defaultTemplate = null;
		if (templates == null || templates.isEmpty()) {
			floorView.setSelectedTemplate(null);
			return;
		} else {
			for (ShopFloorTemplate template : templates) {
				if (template.isDefaultFloor()) {
					defaultTemplate = template;
				}
				templateModel.addElement(template);
			}
		}

		// Selecting the default fires the template list's listener, which hands it to the editor
		// and enables the buttons before the editor's selected template is set below.
		templateList.setSelectedValue(defaultTemplate, true);
		floorView.setSelectedTemplate(defaultTemplate);
	}

	private void createFloorPanel() {
		JPanel floorPanel = new JPanel(new BorderLayout(5, 5));
		floorPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("FloorConfigurationView.0")));

		JScrollPane floorsScrollPane = new JScrollPane(floorList);
		floorsScrollPane.setPreferredSize(new Dimension(150, 100));

		floorPanel.add(floorsScrollPane);

		floorList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				try {
					ShopFloor shopFloor = floorList.getSelectedValue();
					if (shopFloor == null) {
						return;
					}
					// Skips a floor the editor already holds; removeSelectedFloor sets the
					// editor's floor before selecting it in the list, so this stops a second load
					// there.
					if (shopFloor == floorView.getFloor()) {
						return;
					}
					// Only a floor with an id is refreshed, since a floor without one has no
					// stored row to reload.
					if (shopFloor.getId() != null) {
						ShopFloorDAO.getInstance().refresh(shopFloor);
					}
					floorView.setFloor(shopFloor);

					loadTemplates(shopFloor);
				} catch (Exception x) {
					POSMessageDialog.showError(POSUtil.getFocusedWindow(), x.getMessage());
				}
			}
		});

		JPanel floorButtonPanel = new JPanel();

		JButton addFloorButton = new JButton(Messages.getString("FloorConfigurationView.1")); // $NON-NLS-1$
		addFloorButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					addFloor();
				} catch (Exception x) {
					POSMessageDialog.showError(POSUtil.getFocusedWindow(), x.getMessage());
				}
			}
		});

		floorButtonPanel.add(addFloorButton);

		JButton deleteFloorButton = new JButton(Messages.getString("FloorConfigurationView.2")); // $NON-NLS-1$
		deleteFloorButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					deleteFloor();
				} catch (Exception x) {
					POSMessageDialog.showError(POSUtil.getFocusedWindow(), x.getMessage());
				}
			}
		});

		floorButtonPanel.add(deleteFloorButton);

		JPanel leftPanel = new JPanel(new BorderLayout(5, 5));
		floorPanel.add(floorButtonPanel, BorderLayout.SOUTH);

		leftPanel.add(floorPanel);

		createTemplatePanel(leftPanel);

		add(leftPanel, BorderLayout.WEST);
	}

	private void createTemplatePanel(JPanel leftPanel) {
		JPanel templatePanel = new JPanel(new BorderLayout(5, 5));
		templatePanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("FloorConfigurationView.3")));

		JScrollPane templatesScrollPane = new JScrollPane(templateList);
		templatesScrollPane.setPreferredSize(new Dimension(150, 100));

		templatePanel.add(templatesScrollPane);
		templateList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent arg0) {
				// Ignores intermediate events while a selection is still changing, so the editor
				// gets one template per finished selection.
				if (arg0.getValueIsAdjusting()) {
					return;
				}
				ShopFloorTemplate selectedValue = templateList.getSelectedValue();
				// With nothing selected, for example after the list is cleared or when no template
				// is flagged default, both buttons are disabled because they act on the selected
				// template.
				if (selectedValue == null) {
					saveAsButton.setEnabled(false);
					deleteTemplateButton.setEnabled(false);
					return;
				}
				floorView.setFloorTemplate(templateList, selectedValue);
				saveAsButton.setEnabled(true);
				deleteTemplateButton.setEnabled(true);
			}
		});

		JPanel templateButtonPanel = new JPanel();

		saveAsButton = new JButton(Messages.getString("FloorConfigurationView.4")); //$NON-NLS-1$
		saveAsButton.setEnabled(false);
		saveAsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// With unsaved edits the user may first save them into the template; either
					// answer then goes on to saveAsFloorScreen.
					if (floorView.isSaveRequired()) {
						int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getBackOfficeWindow(), Messages.getString("FloorConfigurationFloorView.34"), Messages.getString("FloorConfigurationFloorView.35")); //$NON-NLS-1$ //$NON-NLS-2$
						if (option == JOptionPane.YES_OPTION) {
							floorView.doSaveFloorTemplate();
							floorView.setSaveRequired(Boolean.FALSE);
						}
					}
					saveAsFloorScreen();
				} catch (Exception x) {
					POSMessageDialog.showError(POSUtil.getFocusedWindow(), x.getMessage());
				}
			}
		});

		templateButtonPanel.add(saveAsButton);

		deleteTemplateButton = new JButton(Messages.getString("FloorConfigurationView.2")); //$NON-NLS-1$
		deleteTemplateButton.setEnabled(false);
		deleteTemplateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Window window = SwingUtilities.getWindowAncestor(FloorConfigurationView.this);
				ShopFloorTemplate selectedValue = templateList.getSelectedValue();
				if (selectedValue == null) {
					return;
				}
				int choice = JOptionPane.showOptionDialog(window, Messages.getString("FloorConfigurationView.6"), //$NON-NLS-1$
						Messages.getString("FloorConfigurationView.7"), //$NON-NLS-1$
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
				if (choice != JOptionPane.YES_OPTION) {
					return;
				}

				// The template leaves the list before the database delete, and the last remaining
				// entry is then selected, e.g. index 2 when three templates remain.
				templateModel.removeElement(selectedValue);
				ShopFloorTemplateDAO.getInstance().delete(selectedValue);
				templateList.setSelectedIndex(templateModel.getSize() - 1);
			}
		});

		templateButtonPanel.add(deleteTemplateButton);

		templatePanel.add(templateButtonPanel, BorderLayout.SOUTH);

		leftPanel.add(templatePanel, BorderLayout.SOUTH);
	}

	/**
	 * Applies the selected template to the selected floor, then reloads that floor's templates and
	 * shows the floor again in the editor.
	 */
	protected void saveAsFloorScreen() {
		applyTemplate(templateList.getSelectedValue());

		ShopFloor selectedFloor = floorList.getSelectedValue();
		loadTemplates(selectedFloor);
		floorView.setSelectedFloor(selectedFloor);
	}

	private void applyTemplate(ShopFloorTemplate selectedTemplate) {
		ShopFloor selectedFloor = floorList.getSelectedValue();
		// A floor whose table set is null gets an error, and no template is applied or marked
		// default.
		if (selectedFloor.getTables() == null) {
			POSMessageDialog.showError(this, Messages.getString("FloorConfigurationView.8")); //$NON-NLS-1$

			return;
		}

		// Reloads the floor so positions are written onto its current tables, then marks the
		// applied template as the floor's default so the following template reload selects it.
		ShopFloorDAO.getInstance().refresh(selectedFloor);
		applyTemplateToTables(selectedFloor, selectedTemplate);
		ShopFloorTemplateDAO.getInstance().setDefaultTemplate(selectedTemplate, selectedFloor);
	}

	private void applyTemplateToTables(ShopFloor currentFloor, ShopFloorTemplate template) {
		Set<ShopTable> tables = currentFloor.getTables();
		if (tables == null) {
			return;
		}

		// For table id 12, a property "12" of "40,75" sets x=40 and y=75; without that key the
		// position is kept, and a missing "12.visible" key stores "true", so every table gets a
		// visible property.
		for (ShopTable table : tables) {
			// position is stored as "x,y" under the table id
			String xyString = template.getProperty(String.valueOf(table.getId()));
			if (xyString != null) {
				String[] xy = xyString.split(","); //$NON-NLS-1$
				Integer x = Integer.valueOf(xy[0]);
				Integer y = Integer.valueOf(xy[1]);

				table.setX(x);
				table.setY(y);
			}

			String visible = template.getProperty(table.getId() + "." + "visible", "true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			table.addProperty("visible", visible); //$NON-NLS-1$
		}
	}

	@Override
	public boolean save() throws Exception {
		ShopFloorDAO dao = ShopFloorDAO.getInstance();

		boolean saved = false;
		Transaction tx = null;
		Session session = null;
		try {
			session = dao.createNewSession();
			tx = session.beginTransaction();
			int size = floorModel.getSize();
			
			for(int index = 0;index<size;index++){
				ShopFloor floor = floorModel.get(index);
				ShopFloorDAO.getInstance().saveOrUpdate(floor, session);
			}
			tx.commit();
			saved = true;
		}
		catch(Exception e){
			if (tx != null) {
				tx.rollback();
			}
			POSMessageDialog.showError(SwingUtilities.windowForComponent(this), e.getMessage(), e);
			return false;
		}
		finally {
			dao.closeSession(session);
		}
		if (saved) {
			OroMqttClient.getInstance().notifyDataUpdated(ShopFloor.class);
		}
		return saved;
	}

	@Override
	public void initialize() throws Exception {
		// Clearing first keeps a repeated initialize from listing floors twice.
		floorModel.clear();
		List<ShopFloor> list = ShopFloorDAO.getInstance().findAll();

		for (ShopFloor floor : list) {
			floorModel.addElement(floor);
		}

		if (floorModel.getSize() > 0) {
			// Selecting the first floor fires the floor list listener, which loads it into the
			// editor and loads its templates.
			floorList.setSelectedIndex(0);
		}
		// Passes whichever template that load selected, which may be null.
		floorView.setFloorTemplate(templateList, templateList.getSelectedValue());
		setInitialized(true);
	}

	@Override
	public String getName() {
		return Messages.getString("FloorConfigurationView.10"); //$NON-NLS-1$
	}

	private void addFloor() {
		// Cancelling the input dialog returns null and adds nothing.
		String floorName = JOptionPane.showInputDialog(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationView.9"));//$NON-NLS-1$

		if (floorName == null) {
			return;
		}
		// The length limit is checked before trimming, so 61 characters with surrounding spaces
		// are rejected even if trimmed text would fit.
		if (floorName.length() > 60) {
			POSMessageDialog.showError(Messages.getString("FloorConfigurationView.11")); //$NON-NLS-1$
			return;
		}
		floorName = floorName.trim();
		// Any exception raised here or below reaches the Add button's handler, which shows its
		// message.
		GenericDAO.getInstance().checkIdOrNameExists(null, floorName, ShopFloor.class);

		ShopFloor floor = new ShopFloor();
		floor.setName(floorName);

		Outlet outlet = DataProvider.get().getOutlet();
		// The floor is tied to the current outlet, or to no outlet when none is set.
		floor.setOutletId((outlet != null) ? outlet.getId() : null);
		ShopFloorDAO.getInstance().saveOrUpdate(floor);

		OroMqttClient.getInstance().notifyDataUpdated(ShopFloor.class);

		floorModel.addElement(floor);
		// Selects the new floor at the end of the list so the list and the editor both show it.
		floorList.setSelectedIndex(floorModel.getSize() - 1);
		floorView.setFloor(floor);
	}

	private void deleteFloor() {
		Window backOfficeWindow = SwingUtilities.getWindowAncestor(FloorConfigurationView.this);

		ShopFloor floor = floorList.getSelectedValue();
		if (floor == null) {
			POSMessageDialog.showError(backOfficeWindow, Messages.getString("FloorConfigurationView.12")); //$NON-NLS-1$
			return;
		}
		// Reloads the floor so the occupancy check sees current table statuses; a floor with
		// booked or serving tables is kept and shown in the editor.
		ShopFloorDAO.getInstance().refresh(floor);
		if (hasOccupiedTables(floor)) {
			POSMessageDialog.showError(floor.getName() + Messages.getString("FloorConfigurationView.5")); //$NON-NLS-1$
			floorView.setFloor(floor);
			return;
		}
		// Copies the listed templates, which belong to the selected floor, because the model is
		// cleared before they are deleted.
		List<ShopFloorTemplate> templates = new ArrayList<ShopFloorTemplate>();
		Enumeration<ShopFloorTemplate> elements = templateModel.elements();
		while (elements.hasMoreElements()) {
			templates.add(elements.nextElement());
		}

		int option = JOptionPane.showOptionDialog(backOfficeWindow, Messages.getString("FloorConfigurationView.13"), //$NON-NLS-1$
				Messages.getString("FloorConfigurationView.7"), //$NON-NLS-1$
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
		if (option == JOptionPane.YES_OPTION) {
			templateModel.clear();
			ShopFloorTemplateDAO.getInstance().deleteTemplates(templates);
			removeSelectedFloor();
			OroMqttClient.getInstance().notifyDataUpdated(ShopFloor.class);
		}
	}

	/**
	 * A null floor or a null table set counts as unoccupied.
	 */
	private boolean hasOccupiedTables(ShopFloor floor) {
		if (floor == null) {
			return false;
		}
		Set<ShopTable> tables = floor.getTables();
		if (tables != null) {
			for (ShopTable table : tables) {
				TableStatus status = table.getShopTableStatus().getTableStatus();
				if (status.equals(TableStatus.Booked) || status.equals(TableStatus.Serving)) {
					return true;
				}
			}
		}
		return false;
	}

	private void removeSelectedFloor() {
		ShopFloor floor = floorList.getSelectedValue();

		ShopFloorDAO dao = ShopFloorDAO.getInstance();
		// Picks the entry above the removed one: deleting index 2 of four selects index 1, and
		// deleting index 0, or having no floor (index -1), clamps to 0.
		int index = -1;
		if (floor != null) {
			dao.delete(floor);

			OroMqttClient.getInstance().notifyDataUpdated(ShopFloor.class);
			floorView.setSaveRequired(false);

			index = floorList.getSelectedIndex();
			floorModel.remove(index);
		}

		if (floorModel.isEmpty()) {
			floorView.setFloor(null);
		} else {
			index--;
			if (index < 0) {
				index = 0;
			}

			// The editor gets the floor before the list selects it, so the list listener sees the
			// same floor and skips a second load.
			floorView.setFloor(floorModel.get(index));
			floorList.setSelectedIndex(index);
		}
		floorView.setSaveRequired(Boolean.FALSE);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Keeps the template list in step with whatever floor the editor now holds.
		loadTemplates(floorView.getFloor());

	}

}
