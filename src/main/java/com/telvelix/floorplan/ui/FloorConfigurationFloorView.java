/*
 * Lets a user edit one shop floor: its name, sort order, order types, table button size,
 * background color or image, and where its tables sit, each table shown as a draggable toggle
 * button on a layered pane. Selecting a floor calls setFloor, which can first save pending edits,
 * then refreshFields and reloadFloor reload the floor from a new session, apply the current
 * template's positions, and rebuild the buttons and background. Each edit goes through
 * setSaveRequired, which turns the save and cancel buttons on. doSave copies button positions and
 * field values into the floor, detaches removed tables, saves the floor and template, and sends an
 * update notice over MQTT. Templates store each table's "x,y" position under its id and its
 * visibility under id plus ".visible".
 */
package com.telvelix.floorplan.ui;

import com.telvelix.IconFactory;
import com.telvelix.POSConstants;
import com.telvelix.PosException;
import com.telvelix.PosLog;
import com.telvelix.config.TerminalConfig;
import com.telvelix.floorplan.Messages;
import com.telvelix.model.ImageResource;
import com.telvelix.model.OrderType;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopFloorTemplate;
import com.telvelix.model.ShopTable;
import com.telvelix.model.ShopTableStatus;
import com.telvelix.model.Store;
import com.telvelix.model.TableStatus;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.OrderTypeDAO;
import com.telvelix.model.dao.ShopFloorDAO;
import com.telvelix.model.dao.ShopFloorTemplateDAO;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.swing.FixedLengthTextField;
import com.telvelix.swing.IntegerTextField;
import com.telvelix.swing.MultiSelectComboBox;
import com.telvelix.swing.MultiSelectionOverflowCombobox;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.TransparentPanel;
import com.telvelix.ui.RefreshableView;
import com.telvelix.ui.dialog.BeanEditorDialog;
import com.telvelix.ui.dialog.ImageGalleryDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.floorplan.ShopTableForm;
import com.telvelix.ui.forms.ShopTableSelectionDialog;
import com.telvelix.util.POSUtil;
import com.orocube.rest.service.mqtt.OroMqttClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.metal.MetalToggleButtonUI;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.StaleStateException;

public class FloorConfigurationFloorView extends JPanel implements RefreshableView {
	/**
	 * The floor being edited. Null means no floor is selected, and most actions then show a
	 * message and return.
	 */
	private ShopFloor floor;
	private FixedLengthTextField nameField = new FixedLengthTextField(60);
	private JLayeredPane floorPane = new JLayeredPane();
	private JPanel buttonPanel = new JPanel();

	private JList<ShopFloor> floorList;
	private JCheckBox editModeCheckBox;
	private IntegerTextField buttonWidthField;
	private IntegerTextField buttonHeightField;
	private IntegerTextField sortOrderField = new IntegerTextField(4);
	private JList<ShopFloorTemplate> templateList;
	/**
	 * Dirty flag. It only changes while a floor is loaded, because setSaveRequired returns before
	 * writing it when floor is null.
	 */
	private boolean saveRequired = false;
	private JButton saveButton;
	private JButton cancelButton;
	private JButton removeImageButton = null;
	/**
	 * Template whose positions and visibility flags are laid over the floor's tables. setFloor
	 * clears it whenever the new floor has a different id.
	 */
	private ShopFloorTemplate template;
	private JButton removeTablesButton;
	private JButton refreshButton;
	private JButton chooseImageButton;
	private JButton removeAllTablesButton;
	private JButton visibilityButton;
	private PosButton backgroundColorButton;
	private JButton saveTemplateButton;

	/**
	 * Tables on no floor, offered by the add dialog. Removals add to this list and additions take
	 * from it, and it is kept sorted by id without duplicates.
	 */
	private List<ShopTable> unassignedTables;
	private MultiSelectComboBox<OrderType> orderTypeComboBox;
	/**
	 * Set on a press within 5 px of the pane's right or bottom edge. While true, mouse drags
	 * resize the pane instead of doing nothing.
	 */
	protected boolean drag;
	/**
	 * Last pointer position seen during a resize. Each drag event measures its delta from here.
	 */
	protected Point dragLocation;
	protected Point origin;
	private JScrollPane scrollPane;
	private JLabel backgroundLabel;
	/**
	 * Buttons now on the floor pane. The visibility toggle restyles these, and rebuildTableButtons
	 * empties and refills the list.
	 */
	private List<TableButton> tableButtons = new ArrayList();
	/**
	 * Tables taken off the floor since it was loaded, keyed by id so repeats collapse. doSave
	 * detaches them in one call; setFloor and refresh discard them, and adding a table back drops
	 * its entry.
	 */
	private Map<Integer, ShopTable> removedTables = new HashMap<Integer, ShopTable>();
	/**
	 * Holds only one listener: addChangeListener replaces it. refresh calls it with a null event
	 * after reloading.
	 */
	private ChangeListener changeListener;

	/**
	 * Limits that validateButtonSizes checks against the raw field values, before PosUIManager
	 * scaling.
	 */
	private static final Integer maxButtonSize = 300;
	private static final Integer minButtonSize = 30;

	/**
	 * Order matters here: initFieldPanel creates the order type combo box and the size fields,
	 * loadOrderTypes fills that combo box, and TableButton later reads the size fields for its
	 * bounds.
	 */
	public FloorConfigurationFloorView(JList<ShopFloor> floorList) {
		this.floorList = floorList;
		setLayout(new BorderLayout(5, 5));
		setBorder(BorderFactory.createTitledBorder(Messages.getString("FloorView.0"))); //$NON-NLS-1$
		initFieldPanel();
		initMouseListeners();
		initButtons();
		loadOrderTypes();
	}

	/**
	 * With no floor, clears the pane, the order type selection and the name. Otherwise it shows
	 * the floor's order types and button size, where a size of zero or less falls back to the
	 * terminal default (btnWidth 0 shows TerminalConfig's width). It then sizes the pane, redraws
	 * the floor, and clears the dirty flag last so listeners fired while filling the fields leave
	 * no edit pending.
	 */
	private void refreshFields() {
		try {
			if (floor == null) {
				floorPane.removeAll();
				orderTypeComboBox.setSelectedItems(null);
				nameField.setText(""); //$NON-NLS-1$
				return;
			}
			List<OrderType> orderTypes = floor.getOrderTypes();
			// Unselects first, so order types chosen for the previously shown floor do not stay
			// selected.
			orderTypeComboBox.unselectAllItems();
			orderTypeComboBox.setSelectedItems(orderTypes);
			Integer buttonWidth = floor.getBtnWidth();
			Integer buttonHeight = floor.getBtnHeight();
			buttonWidthField.setText(buttonWidth > 0 ? String.valueOf(buttonWidth) : String.valueOf(TerminalConfig.getFloorButtonWidth()));
			buttonHeightField.setText(buttonHeight > 0 ? String.valueOf(buttonHeight) : String.valueOf(TerminalConfig.getFloorButtonHeight()));
			floorPane.setPreferredSize(floor.getFloorSize());
			reloadFloor();
			setSaveRequired(Boolean.FALSE);
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
		}
	}

	public boolean isSaveRequired() {
		return saveRequired;
	}

	/**
	 * Offers only order types that are bar tabs or show table selection; the others cannot be
	 * linked to a floor here.
	 */
	private void loadOrderTypes() {
		List<OrderType> allOrderTypes = OrderTypeDAO.getInstance().findAll();
		List<OrderType> result = new ArrayList<OrderType>();

		for (OrderType orderType : allOrderTypes) {
			if (orderType.isBarTab() || orderType.isShowTableSelection())
				result.add(orderType);
		}
		orderTypeComboBox.setItems(result);
	}

	/**
	 * The floor pane gets listeners for click-to-add and for edge resizing. It sits inside a plain
	 * panel inside the scroll pane, so its preferred size, which the resize changes, decides the
	 * scrollable area.
	 */
	private void initMouseListeners() {

		floorPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				// Clicks on a table button go to that button's own listeners, so this fires only
				// for empty floor area and opens the add-table dialog.
				addTableAtPoint(evt);
			}

			@Override
			public void mousePressed(MouseEvent evt) {
				// Each branch sets the same flag. For example, with a preferred size of 800x600, a
				// press at (797, 300) starts a resize and a press at (400, 300) does not.
				dragLocation = evt.getPoint();
				origin = evt.getPoint();
				Dimension dim = floorPane.getPreferredSize();

				if ((dim.height - 5 <= dragLocation.y) && (dim.width - 5 <= dragLocation.x)) {
					drag = true;
				}

				else if (dim.height - 5 <= dragLocation.y) {
					drag = true;
				}
				else if (dim.width - 5 <= dragLocation.x) {
					drag = true;
				}
			}

			@Override
			public void mouseReleased(MouseEvent evt) {
				// A release ends any resize. If there are unsaved changes, the pane's size is
				// written to the floor, and any table whose button would run past an edge is
				// pulled inside with a 10 px margin. For example, width 800, x 760 and button
				// width 80 give 840 > 800, so x becomes 710.
				setCursor(Cursor.getDefaultCursor());
				drag = false;

				if (isSaveRequired()) {
					Store store = DataProvider.get().getStore();
					int tableBtnWidth = store.getTableBtnWidth();
					int tableBtnHeight = store.getTableBtnHeight();
					int floorPanelWidth = (int) floorPane.getPreferredSize().getWidth();
					int floorPanelHeight = (int) floorPane.getPreferredSize().getHeight();
					floor.setWidth(floorPanelWidth);
					floor.setHeight(floorPanelHeight);

					if (floor.getTables() != null) {
						for (ShopTable table : floor.getTables()) {
							Integer btnWidth = table.getWidth();
							// A table with no stored size is measured by the store's table button
							// size.
							if (btnWidth == 0) {
								btnWidth = tableBtnWidth;
							}
							Integer btnHeight = table.getHeight();
							if (btnHeight == 0) {
								btnHeight = tableBtnHeight;
							}
							if (table.getX() + btnWidth > floorPanelWidth) {
								table.setX(floorPanelWidth - btnWidth - 10);
							}
							if (table.getY() + btnHeight > floorPanelHeight) {
								table.setY(floorPanelHeight - btnHeight - 10);
							}
						}
					}
					saveButton.setEnabled(isSaveRequired());
				}
			}
		});
		floorPane.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent evt) {
				// Only while not resizing, the cursor shows the corner, bottom or right-edge
				// resize shape. mouseDragged reads that cursor type to choose the resize
				// direction.
				if (!drag) {
					Point point = evt.getPoint();
					Dimension dim = floorPane.getPreferredSize();
					if ((dim.height - 5 <= point.y) && (dim.width - 5 <= point.x)) {
						setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
					}

					else if (dim.height - 5 <= point.y) {
						setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
					}
					else if (dim.width - 5 <= point.x) {
						setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
					}
					else {
						setCursor(Cursor.getDefaultCursor());
					}
				}
				else {
					setCursor(Cursor.getDefaultCursor());
				}
			}

			@Override
			public void mouseDragged(MouseEvent evt) {
				// The corner case tests dragLocation against a 10 px zone and grows both sides by
				// the pointer delta, with a 500 px floor on each. For example, 800x600 dragged
				// from (795,595) to (815,600) becomes 820x605. The scroll bars move by the same
				// delta so the edge stays under the pointer.
				if (drag) {

					Dimension dim = floorPane.getPreferredSize();
					if (dragLocation.getX() > dim.getWidth() - 10 && dragLocation.getY() > dim.getHeight() - 10) {
						int minWidth = 500;
						int minHeight = 500;
						int width = (int) (dim.getWidth() + (evt.getPoint().getX() - dragLocation.getX()));
						int height = (int) (dim.getHeight() + (evt.getPoint().getY() - dragLocation.getY()));
						if (width < minWidth)
							width = minWidth;
						if (height < minHeight)
							height = minHeight;
						floorPane.setPreferredSize(new Dimension(width, height));
						setSaveRequired(Boolean.TRUE);
						int x = (int) (evt.getPoint().getX() - dragLocation.getX());
						int y = (int) (evt.getPoint().getY() - dragLocation.getY());
						int originalX = scrollPane.getHorizontalScrollBar().getValue();
						scrollPane.getHorizontalScrollBar().setValue(originalX + x);
						int originalY = scrollPane.getVerticalScrollBar().getValue();
						scrollPane.getVerticalScrollBar().setValue(originalY + y);
					}

					else if (getCursor().getType() == Cursor.E_RESIZE_CURSOR) { // EAST
						int minWidth = 500;
						int width = (int) (dim.getWidth() + (evt.getPoint().getX() - dragLocation.getX()));
						if (width < minWidth)
							width = minWidth;
						floorPane.setPreferredSize(new Dimension(width, (int) dim.getHeight()));
						setSaveRequired(Boolean.TRUE);
						int x = (int) (evt.getPoint().getX() - dragLocation.getX());
						int originalX = scrollPane.getHorizontalScrollBar().getValue();
						scrollPane.getHorizontalScrollBar().setValue(originalX + x);
					}
					else if (getCursor().getType() == Cursor.S_RESIZE_CURSOR) { // SOUTH
						int minHeight = 500;
						int height = (int) (dim.getHeight() + (evt.getPoint().getY() - dragLocation.getY()));
						if (height < minHeight)
							height = minHeight;
						floorPane.setPreferredSize(new Dimension((int) dim.getWidth(), height));
						setSaveRequired(Boolean.TRUE);
						int y = (int) (evt.getPoint().getY() - dragLocation.getY());
						int originalY = scrollPane.getVerticalScrollBar().getValue();
						scrollPane.getVerticalScrollBar().setValue(originalY + y);
					}
					// Moving the reference point makes each event add only its own delta. Without
					// this, every event would add the whole distance since the press.
					dragLocation = evt.getPoint();
					floorPane.revalidate();
					floorPane.repaint();
				}
			}
		});
		// A JPanel's default FlowLayout keeps the floor pane at its preferred size inside the
		// scrolled canvas.
		JPanel canvas = new JPanel();
		floorPane.setAutoscrolls(true);
		canvas.add(floorPane);
		canvas.setAutoscrolls(true);
		scrollPane = new JScrollPane(canvas);
		add(scrollPane);

		// Moving over the canvas outside the pane resets the cursor and cancels a pending resize,
		// so a press that started near the edge does not resize later.
		canvas.addMouseMotionListener(new MouseMotionListener() {
			public void mouseMoved(MouseEvent e) {
				setCursor(Cursor.getDefaultCursor());
				drag = false;
			}

			public void mouseDragged(MouseEvent arg0) {

			}
		});
	}

	/**
	 * Builds the top strip: name, sort order, order types, an edit-mode check box, and an options
	 * panel with button width, height and background color. The options panel is shown only in
	 * edit mode. Every key typed or released in these fields marks the view dirty.
	 */
	private void initFieldPanel() {
		try {
			JPanel optionsPanel;
			JPanel fieldPanel = new JPanel(new MigLayout("inset 0 5 0 5,hidemode 3")); //$NON-NLS-1$
			nameField.setColumns(20);
			nameField.addKeyListener(new KeyListener() {

				@Override
				public void keyTyped(KeyEvent e) {
					setSaveRequired(Boolean.TRUE);
				}

				@Override
				public void keyReleased(KeyEvent e) {
					setSaveRequired(Boolean.TRUE);
				}

				@Override
				public void keyPressed(KeyEvent e) {

				}
			});

			sortOrderField.addKeyListener(new KeyListener() {

				@Override
				public void keyTyped(KeyEvent e) {
					setSaveRequired(true);
				}

				@Override
				public void keyReleased(KeyEvent e) {
					setSaveRequired(true);
				}

				@Override
				public void keyPressed(KeyEvent e) {

				}
			});

			fieldPanel.add(new JLabel(Messages.getString("FloorView.1"))); //$NON-NLS-1$
			fieldPanel.add(nameField);

			fieldPanel.add(new JLabel(Messages.getString("FloorConfigurationFloorView.5"))); //$NON-NLS-1$
			fieldPanel.add(sortOrderField, "width 40!");

			optionsPanel = new JPanel(new MigLayout("fill, hidemode 3, ins 0")); //$NON-NLS-1$
			orderTypeComboBox = new MultiSelectionOverflowCombobox();
			// Only marks the view dirty. The selection is copied into the floor by
			// setFloorOrderType during save.
			orderTypeComboBox.addActionListener((e) -> setSaveRequired(true));
			editModeCheckBox = new JCheckBox(Messages.getString("FloorView.3")); //$NON-NLS-1$
			// Edit mode shows the size and color options, turns off the remove-selected button and
			// clears table selection. In edit mode buttons can be dragged, and releasing the mouse
			// deselects them.
			editModeCheckBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					boolean editMode = ((AbstractButton) e.getSource()).getModel().isSelected();
					optionsPanel.setVisible(editMode);
					removeTablesButton.setEnabled(!editMode);
					clearTableSelection();
				}
			});

			KeyListener saveRequiredKeyListener = new KeyListener() {

				@Override
				public void keyTyped(KeyEvent e) {
					setSaveRequired(Boolean.TRUE);
				}

				@Override
				public void keyReleased(KeyEvent e) {
					setSaveRequired(Boolean.TRUE);
				}

				@Override
				public void keyPressed(KeyEvent e) {

				}

			};

			// Leaving either size field resizes every table button at once with the typed value,
			// so the new size shows before saving.
			FocusListener resizeFocusListener = new FocusListener() {

				@Override
				public void focusLost(FocusEvent e) {
					resizeTableButtons();
				}

				@Override
				public void focusGained(FocusEvent e) {
					buttonWidthField.setEditable(Boolean.TRUE);
					buttonHeightField.setEditable(Boolean.TRUE);
				}

			};

			buttonWidthField = new IntegerTextField(3, 3);
			buttonWidthField.addKeyListener(saveRequiredKeyListener);
			buttonWidthField.addFocusListener(resizeFocusListener);
			buttonHeightField = new IntegerTextField(3, 3);
			buttonHeightField.addKeyListener(saveRequiredKeyListener);
			buttonHeightField.addFocusListener(resizeFocusListener);
			// Start with the terminal defaults until refreshFields loads a floor's own size.
			buttonWidthField.setText(String.valueOf(TerminalConfig.getFloorButtonWidth()));
			buttonHeightField.setText(String.valueOf(TerminalConfig.getFloorButtonHeight()));
			backgroundColorButton = new PosButton();
			backgroundColorButton.setToolTipText(Messages.getString("FloorConfigurationFloorView.0"));
			backgroundColorButton.setIcon(IconFactory.getIcon("/ui_icons/", "bg_color_icon.png"));
			backgroundColorButton.addActionListener(e -> doSetFloorBackgroundColor());
			fieldPanel.add(new JSeparator(JSeparator.VERTICAL), "grow");
			fieldPanel.add(new JLabel(Messages.getString("FloorConfigurationFloorView.6")), "");
			fieldPanel.add(orderTypeComboBox, "");
			fieldPanel.add(new JSeparator(JSeparator.VERTICAL), "grow");
			fieldPanel.add(editModeCheckBox, ""); //$NON-NLS-1$
			optionsPanel.add(new JLabel(Messages.getString("FloorView.4"))); //$NON-NLS-1$
			optionsPanel.add(buttonWidthField, "width 40!");
			optionsPanel.add(new JLabel(Messages.getString("FloorView.5"))); //$NON-NLS-1$
			optionsPanel.add(buttonHeightField, "width 40!");
			optionsPanel.add(backgroundColorButton, "width 30!, height 27!");
			// Hidden until the edit-mode box is checked.
			optionsPanel.setVisible(false);
			fieldPanel.add(optionsPanel, "growx, align right"); //$NON-NLS-1$
			add(fieldPanel, BorderLayout.NORTH);
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
		}
	}

	/**
	 * Cancelling the chooser returns null and leaves the floor and pane unchanged. Otherwise both
	 * take the color, and it is stored when the floor is saved.
	 */
	protected void doSetFloorBackgroundColor() {

		Color color = JColorChooser.showDialog(POSUtil.getBackOfficeWindow(), Messages.getString("FloorConfigurationFloorView.1"), Color.WHITE);
		if (color == null) {
			return;
		}
		floor.setBackgroundColor(color);
		floorPane.setBackground(color);
		setSaveRequired(true);
	}

	/**
	 * Copies the combo box selection into the floor. doSave calls this just before writing the
	 * floor.
	 */
	protected void setFloorOrderType() {
		List<OrderType> selectedOrderTypes = orderTypeComboBox.getSelectedItems();
		floor.setOrderTypes(selectedOrderTypes);
	}

	/**
	 * Rewrites the template from the tables now on the floor. Properties are cleared first, so
	 * tables no longer on the floor drop out. For example, table 7 at (120,40) gives "7"="120,40"
	 * and "7.visible" set to its flag, which defaults to "true". The floor is saved only when
	 * dirty, the template always, and an update notice follows.
	 */
	protected void doSaveFloorTemplate() {
		if (template == null) {
			return;
		}

		if (floor.getTables() != null) {
			template.getProperties().clear();
			for (ShopTable table : floor.getTables()) {
				template.addProperty(String.valueOf(table.getId()), table.getX() + "," + table.getY()); //$NON-NLS-1$
				template.addProperty(table.getId() + ".visible", table.getProperty("visible", "true")); //$NON-NLS-1$
			}
		}

		if (isSaveRequired()) {
			ShopFloorDAO.getInstance().saveOrUpdate(floor);
		}
		ShopFloorTemplateDAO.getInstance().saveOrUpdate(template);
		OroMqttClient.getInstance().notifyDataUpdated(ShopFloor.class);
	}

	/**
	 * Steps run in this order: check the name is unique, validate button sizes, resize buttons,
	 * update the name, copy order types, copy button positions into tables, record size, sort
	 * order and button size, detach removed tables, handle templates, save, notify, and clear the
	 * dirty flag. With throwException true, failures go to the caller instead of a dialog.
	 */
	protected void doSave(boolean throwException) {

		List<ShopTable> tablesToDetach;
		if (floor == null) {
			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.11")); //$NON-NLS-1$
			return;
		}
		try {
			GenericDAO.getInstance().checkIdOrNameExists(floor.getId(), nameField.getText(), ShopFloor.class);
			if (!validateButtonSizes(throwException)) {
				return;
			}
			resizeTableButtons();
			if (!updateFloorName()) {
				return;
			}
			setFloorOrderType();
			// Button locations are taken as the tables' positions, so a table ends up wherever its
			// button sits on screen at save time.
			if (floorPane.getComponentCount() > 0) {
				for (Component c : floorPane.getComponents()) {
					if (c instanceof TableButton) {
						TableButton tableButton = (TableButton) c;
						int x = tableButton.getX();
						int y = tableButton.getY();
						tableButton.getTable().setX(x);
						tableButton.getTable().setY(y);
					}
				}
			}

			// Uses the pane's actual size rather than its preferred size.
			floor.setHeight(floorPane.getHeight());
			floor.setWidth(floorPane.getWidth());
			floor.setSortOrder(sortOrderField.getInteger());
			floor.setBtnWidth(buttonWidthField.getInteger());
			floor.setBtnHeight(buttonHeightField.getInteger());
			if (!removedTables.isEmpty()) {
				tablesToDetach = new ArrayList<>(removedTables.values());
				ShopTableDAO.getInstance().detachFloor(tablesToDetach);
			}

			// For a non-default template, the edited positions go into that template, and the
			// list's default template is looked up. The default's positions are applied before the
			// floor is saved, so the floor keeps the default layout. The edited template is then
			// saved and applied again to restore the on-screen layout.
			ShopFloorTemplate defaultTemplate = null;
			if (template != null && !template.isDefaultFloor()) {
				fillTemplate(template);
				DefaultListModel<ShopFloorTemplate> model = (DefaultListModel<ShopFloorTemplate>) templateList.getModel();
				if (model != null) {
					for (int i = 0; i < model.size(); i++) {
						ShopFloorTemplate item = model.getElementAt(i);
						if (item.isDefaultFloor()) {
							defaultTemplate = item;
							break;
						}
					}
				}
			}
			if (defaultTemplate != null) {
				applyTemplate(defaultTemplate);
			}
			ShopFloorDAO.getInstance().saveOrUpdate(floor);
			if (defaultTemplate != null) {
				ShopFloorTemplateDAO.getInstance().saveOrUpdate(template);
				applyTemplate(template);
			}
			else {
				doSaveFloorTemplate();
			}
			OroMqttClient.getInstance().notifyDataUpdated(ShopFloor.class);
			setSaveRequired(Boolean.FALSE);
			floorPane.repaint();
		} catch (StaleStateException e) {
			// Another session changed the floor since it was loaded; the dialog offers to reload
			// this view.
			POSMessageDialog.showMessageDialogWithReloadButton(POSUtil.getFocusedWindow(), this);
		} catch (Exception e) {
			// The floor list may already have moved to another floor when setFloor's save failed,
			// so the selection is put back on this floor before reporting.
			restoreListSelection();
			if (throwException) {
				throw e;
			}
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}

	/**
	 * Listeners are removed during the reselect so it does not call setFloor again, then added
	 * back. The entry is matched by id, not by object.
	 */
	private void restoreListSelection() {
		ListSelectionListener[] listeners = floorList.getListSelectionListeners();
		for (ListSelectionListener listener : listeners) {
			floorList.removeListSelectionListener(listener);
		}
		DefaultListModel<ShopFloor> model = (DefaultListModel<ShopFloor>) floorList.getModel();
		for (int i = 0; i < model.size(); i++) {
			ShopFloor shopFloor = model.getElementAt(i);
			if (Objects.equals(floor.getId(), shopFloor.getId())) {
				floorList.setSelectedIndex(i);
				break;
			}
		}
		for (ListSelectionListener listener : listeners) {
			floorList.addListSelectionListener(listener);
		}
	}

	protected void doSave() {
		doSave(false);
	}

	/**
	 * Checks width max, height max, width min and height min in that order. The first failure
	 * focuses its field and either throws PosException or shows an error and returns false. For
	 * example, width 25 fails the minimum of 30.
	 */
	private boolean validateButtonSizes(boolean throwException) {

		int btnWidth = buttonWidthField.getInteger();
		int btnHeight = buttonHeightField.getInteger();
		if (btnWidth > maxButtonSize) {
			buttonWidthField.requestFocus();
			if (throwException) {
				throw new PosException(String.format(Messages.getString("FloorConfigurationFloorView.14"), maxButtonSize));
			}
			POSMessageDialog.showError(String.format(Messages.getString("FloorConfigurationFloorView.14"), maxButtonSize));
			return false;
		}
		if (btnHeight > maxButtonSize) {
			buttonHeightField.requestFocus();
			if (throwException) {
				throw new PosException(String.format(Messages.getString("FloorConfigurationFloorView.15"), maxButtonSize));
			}
			POSMessageDialog.showError(String.format(Messages.getString("FloorConfigurationFloorView.15"), maxButtonSize));
			return false;
		}
		if (btnWidth < minButtonSize) {
			buttonWidthField.requestFocus();
			if (throwException) {
				throw new PosException(String.format(Messages.getString("FloorConfigurationFloorView.30"), minButtonSize));
			}
			POSMessageDialog.showError(String.format(Messages.getString("FloorConfigurationFloorView.30"), minButtonSize));
			return false;
		}
		if (btnHeight < minButtonSize) {
			buttonHeightField.requestFocus();
			if (throwException) {
				throw new PosException(String.format(Messages.getString("FloorConfigurationFloorView.32"), minButtonSize));
			}
			POSMessageDialog.showError(String.format(Messages.getString("FloorConfigurationFloorView.32"), minButtonSize));
			return false;
		}
		return true;
	}

	/**
	 * Stores the field values as this terminal's floor button size, which refreshFields falls back
	 * to when a floor has none.
	 */
	private void saveTerminalButtonSize() {
		int terminalBtnWidth = buttonWidthField.getInteger();
		int terminalBtnHeight = buttonHeightField.getInteger();

		TerminalConfig.setFloorButtonWidth(terminalBtnWidth);
		TerminalConfig.setFloorButtonHeight(terminalBtnHeight);
	}

	/**
	 * The store is refreshed before the change so the update applies to its latest copy, and again
	 * after so the cached store holds the saved size. That size is the fallback in the pane's
	 * mouseReleased handler.
	 */
	public void saveStoreProperties() {
		int storeBtnWidth = buttonWidthField.getInteger();
		int storeBtnHeight = buttonHeightField.getInteger();
		
		DataProvider.get().refreshStore();
		Store store = DataProvider.get().getStore();
		store.setTableBtnHeight(storeBtnHeight);
		store.setTableBtnWidth(storeBtnWidth);
		StoreDAO.getInstance().update(store);
		DataProvider.get().refreshStore();
	}

	/**
	 * Cancel and refresh both reload the floor from the database through refresh(), so unsaved
	 * edits are lost. The image, table and template buttons start disabled until reloadFloor turns
	 * them on for a loaded floor.
	 */
	private void initButtons() {
		try {
			visibilityButton = new JButton(Messages.getString("FloorConfigurationFloorView.57")); //$NON-NLS-1$
			saveButton = new JButton(POSConstants.SAVE);
			saveButton.addActionListener(e -> doSave());

			cancelButton = new JButton(POSConstants.CANCEL);
			cancelButton.addActionListener(e -> refresh());

			refreshButton = new JButton(Messages.getString("FloorConfigurationFloorView.17")); //$NON-NLS-1$
			refreshButton.addActionListener(e -> refresh());
			removeImageButton = new JButton(Messages.getString("FloorConfigurationFloorView.20")); //$NON-NLS-1$
			removeImageButton.addActionListener(e -> removeImage());

			chooseImageButton = new JButton(Messages.getString("FloorView.9")); //$NON-NLS-1$
			chooseImageButton.setEnabled(false);
			chooseImageButton.addActionListener(e -> chooseImage());

			removeTablesButton = new JButton(Messages.getString("FloorView.10")); //$NON-NLS-1$
			removeTablesButton.setEnabled(false);
			removeTablesButton.addActionListener(e -> removeSelectedTables());

			removeAllTablesButton = new JButton(Messages.getString("FloorView.13")); //$NON-NLS-1$
			removeAllTablesButton.setEnabled(false);
			removeAllTablesButton.addActionListener(e -> removeAllTables());
			saveTemplateButton = new JButton(Messages.getString("FloorConfigurationFloorView.52")); //$NON-NLS-1$
			saveTemplateButton.setEnabled(false);
			saveTemplateButton.addActionListener(e -> doSaveFloorAsTemplate());
			visibilityButton.setEnabled(false);

			visibilityButton.addActionListener(e -> toggleTableVisibility());

			buttonPanel.add(refreshButton);
			buttonPanel.add(removeImageButton);
			buttonPanel.add(chooseImageButton);
			buttonPanel.add(removeTablesButton);
			buttonPanel.add(removeAllTablesButton);
			buttonPanel.add(visibilityButton);
			buttonPanel.add(saveButton);
			buttonPanel.add(cancelButton);

			JPanel panel = new JPanel(new BorderLayout(5, 5));
			panel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.NORTH);
			panel.add(buttonPanel);
			panel.add(saveTemplateButton, BorderLayout.WEST);
			add(panel, BorderLayout.SOUTH);
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
		}

	}

	/**
	 * Whether to hide or show is decided by the first selected table only. The flag is written
	 * onto the tables and into the current template, if any, which is saved straight away.
	 */
	private void toggleTableVisibility() {
		// Computed before the null-floor check. It is false when no table is selected, which the
		// empty-selection check then reports.
		boolean hide = isFirstTableVisible();

		if (floor == null) {
			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.11")); //$NON-NLS-1$
			return;
		}

		List<ShopTable> selectedTables = getSelectedTables();
		if (selectedTables.size() == 0) {
			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.53")); //$NON-NLS-1$
			return;
		}

		if (hide) {
			for (ShopTable shopTable : selectedTables) {
				ShopTableDAO.getInstance().refresh(shopTable);
				TableStatus tableStatus = shopTable.getShopTableStatus().getTableStatus();
				// The loop stops at the first Serving or Booked table. Tables earlier in the list
				// keep the hidden flag already set, and the template is then neither applied nor
				// saved.
				if (tableStatus.equals(TableStatus.Serving) || tableStatus.equals(TableStatus.Booked)) {
					POSMessageDialog.showError(Messages.getString("FloorConfigurationFloorView.58"));
					return;
				}
				for (TableButton tb : tableButtons) {
					if (tb.table.getId().equals(shopTable.getId())) {
						// Hidden tables are drawn with a grey label.
						tb.setForeground(new Color(192, 192, 192));
					}
				}
				shopTable.addProperty("visible", "false");
				if (template != null) {
					template.addProperty(shopTable.getId() + ".visible", "false");
				}
				visibilityButton.setText(Messages.getString("FloorConfigurationFloorView.61"));
			}
		}
		else {
			for (ShopTable shopTable : selectedTables) {
				for (TableButton tb : tableButtons) {
					if (tb.table.getId().equals(shopTable.getId())) {
						tb.setBackground(Color.white);
						tb.setForeground(Color.BLACK);
					}
				}
				shopTable.addProperty("visible", "true"); //$NON-NLS-1$
				if (template != null) {
					template.addProperty(shopTable.getId() + ".visible", "true"); //$NON-NLS-1$
				}
				visibilityButton.setText("Hide");
			}
		}
		// Applying the template rewrites the tables' visible properties from the flags just
		// stored, then the template is saved at once, apart from the floor's own save.
		if (template != null) {
			applyTemplate(template);
			ShopFloorTemplateDAO.getInstance().saveOrUpdate(template);
		}
		saveButton.setEnabled(true);
	}

	/**
	 * Looks only at the first selected table. A table without the property counts as visible, and
	 * an empty selection gives false. The result picks hide versus show and the visibility
	 * button's label.
	 */
	private boolean isFirstTableVisible() {
		List<ShopTable> selectedTables = getSelectedTables();
		boolean visible = false;

		for (ShopTable shopTable : selectedTables) {
			if (!shopTable.hasProperty("visible")) {
				visible = true;
			}
			else {
				String visibility = shopTable.getProperty("visible", "true");
				visible = POSUtil.getBoolean(visibility);
			}
			break;
		}
		return visible;
	}

	/**
	 * Clears only the floor's image id and the background label. The floor record changes when it
	 * is next saved.
	 */
	private void removeImage() {
		try {

			if (floor == null) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.11")); //$NON-NLS-1$
				return;
			}

			if (floor.getImageId() == null) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.13")); //$NON-NLS-1$
				return;
			}

			if (POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.44"), Messages.getString("FloorConfigurationFloorView.45")) != JOptionPane.YES_OPTION //$NON-NLS-1$ //$NON-NLS-2$
			) {
				return;
			}

			floor.setImageId(null);
			applyBackgroundImage(null);
			floorPane.revalidate();
			floorPane.repaint();
			setSaveRequired(Boolean.TRUE);
		} catch (Exception e) {
			PosLog.error(FloorConfigurationFloorView.class, e.getMessage(), e);
			POSMessageDialog.showError(this, e.getMessage(), e);
		}

	}

	/**
	 * With unsaved edits, asks first and saves the current template; answering no aborts. The name
	 * prompt repeats while the input is blank, cancelling (null) exits, and a trimmed name over 60
	 * characters is rejected. The new template gets the current positions, and every template in
	 * the list is saved with the floor.
	 */
	protected void doSaveFloorAsTemplate() {
		try {
			String templateName = null;

			if (floor == null) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.11")); //$NON-NLS-1$
				return;
			}

			if (isSaveRequired()) {
				int confirm = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getBackOfficeWindow(), Messages.getString("FloorConfigurationFloorView.34"), Messages.getString("FloorConfigurationFloorView.35")); //$NON-NLS-1$ //$NON-NLS-2$
				if (confirm != JOptionPane.YES_OPTION) {
					POSMessageDialog.showMessage(Messages.getString("FloorConfigurationFloorView.46")); //$NON-NLS-1$
					return;
				}

				doSaveFloorTemplate();
				// The floor takes the trimmed field text as its name.
				floor.setName(nameField.getText().trim());
			}

			boolean askAgain = false;
			do {
				templateName = JOptionPane.showInputDialog(POSUtil.getBackOfficeWindow(), Messages.getString("FloorConfigurationFloorView.19")); //$NON-NLS-1$
				if (templateName != null && StringUtils.isBlank(templateName)) {
					POSMessageDialog.showMessage(POSUtil.getBackOfficeWindow(), Messages.getString("FloorConfigurationFloorView.21")); //$NON-NLS-1$
					askAgain = true;
				}
				else {
					askAgain = false;
				}
			} while (askAgain);

			if (templateName == null) {
				return;
			}
			templateName = templateName.trim();
			if (templateName.length() > 60) {
				String message = String.format(Messages.getString("FloorConfigurationFloorView.9"), 60); //$NON-NLS-1$
				POSMessageDialog.showMessage(POSUtil.getBackOfficeWindow(), message);
				return;
			}
			ShopFloorTemplate floorTemplate = new ShopFloorTemplate();
			floorTemplate.setName(templateName);
			floorTemplate.setFloor(floor);
			DefaultListModel<ShopFloorTemplate> listModel = (DefaultListModel<ShopFloorTemplate>) templateList.getModel();
			List<ShopFloorTemplate> templates = new ArrayList<ShopFloorTemplate>();

			fillTemplate(floorTemplate);

			// The first template of a floor becomes its default and is saved by itself.
			if (listModel.getSize() == 0) {
				listModel.addElement(floorTemplate);
				templates.add(floorTemplate);
				floorTemplate.setDefaultFloor(true);
				ShopFloorDAO.getInstance().saveOrUpdate(floor);
				ShopFloorTemplateDAO.getInstance().saveOrUpdateTemplates(templates);
				OroMqttClient.getInstance().notifyDataUpdated(ShopFloor.class);

				updateFloorName();
				setSaveRequired(Boolean.FALSE);
				templateList.setSelectedValue(floorTemplate, true);
				return;
			}

			listModel.addElement(floorTemplate);

			if (listModel.getSize() > 0) {
				for (int i = 0; i < listModel.size(); i++) {
					templates.add(listModel.getElementAt(i));
				}
			}
			if (listModel.size() <= 1) {
				floorTemplate.setDefaultFloor(true);
			}
			ShopFloorDAO.getInstance().saveOrUpdate(floor);
			ShopFloorTemplateDAO.getInstance().saveOrUpdateTemplates(templates);
			OroMqttClient.getInstance().notifyDataUpdated(ShopFloor.class);

			updateFloorName();
			setSaveRequired(Boolean.FALSE);
			templateList.setSelectedValue(floorTemplate, true);
		} catch (StaleStateException e) {
			POSMessageDialog.showMessageDialogWithReloadButton(POSUtil.getFocusedWindow(), this);
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
		}

	}

	/**
	 * Adds an "x,y" entry per table id. Existing entries, including visibility flags, are kept,
	 * and an entry is overwritten only when its table is still on the floor.
	 */
	private void fillTemplate(ShopFloorTemplate floorTemplate) {
		Set<ShopTable> tables = floor.getTables();
		if (tables != null) {
			for (ShopTable table : tables) {
				floorTemplate.addProperty(String.valueOf(table.getId()), table.getX() + "," + table.getY()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Enables the floor actions only when a floor is set. A saved floor is read again in a new
	 * session so tables and status are current, and the selected template's positions are applied;
	 * the session is closed in finally. A floor without an id is drawn from memory.
	 */
	private void reloadFloor() throws Exception {
		floorPane.removeAll();
		Session session = null;
		try {
			saveTemplateButton.setEnabled(floor != null);
			chooseImageButton.setEnabled(floor != null);
			removeTablesButton.setEnabled(floor != null);
			removeAllTablesButton.setEnabled(floor != null);

			if (floor == null) {
				nameField.setText(""); //$NON-NLS-1$
				return;
			}

			if (floor.getId() != null) {
				session = ShopFloorDAO.getInstance().createNewSession();
				floor = ShopFloorDAO.getInstance().get(floor.getId(), session);
				if (template != null) {
					applyTemplate(template);
				}

			}

			sortOrderField.setText(String.valueOf(floor.getSortOrder()));
			nameField.setText(floor.getName());
			floorPane.setOpaque(true);
			// Without a stored color code the floor is drawn on white.
			if (floor.getBackgroundColorCode() != null) {
				floorPane.setBackground(floor.getBackgroundColor());
			}
			else {
				floorPane.setBackground(Color.WHITE);
			}
			Set<ShopTable> tables = floor.getTables();
			// Fetched again so the rebuild can drop tables that are now on this floor.
			unassignedTables = ShopTableDAO.getInstance().getAllUnassigned();
			rebuildTableButtons(tables);

			// The image is added after the buttons and moved to the back, so buttons stay on top.
			applyBackgroundImage(floor.getImage());

			floorPane.revalidate();
			floorPane.repaint();
		} finally {
			if (session != null) {
				ShopFloorDAO.getInstance().closeSession(session);
			}

		}

	}

	/**
	 * Existing buttons are removed first; their tables stay out of the unassigned list, which the
	 * remove actions fill themselves. Tables now on the floor are then taken out of that list, and
	 * normalizeTables removes duplicates and sorts it.
	 */
	private void rebuildTableButtons(Set<ShopTable> tables) {
		if (!tableButtons.isEmpty()) {

			tableButtons.forEach(tb -> floorPane.remove(tb));
			tableButtons.clear();
		}

		if (floor == null) {
			return;
		}

		if (tables != null) {
			for (ShopTable table : tables) {
				TableButton button = new TableButton(table);

				// The visible property defaults to true; hidden tables get a grey label.
				if (!table.getBooleanProperty("visible", true)) {
					button.setForeground(new Color(192, 192, 192));
				}
				else {
					button.setBackground(Color.white);
					button.setForeground(Color.BLACK);
				}
				floorPane.add(button);
				// Keeps the button above the background label on the layered pane.
				floorPane.moveToFront(button);
				tableButtons.add(button);
				if (unassignedTables.contains(table)) {
					unassignedTables.remove(table);
				}
			}
		}
		normalizeTables(unassignedTables);

	}

	/**
	 * Removes duplicates by equals, keeping first occurrences, then sorts ascending by id in
	 * place. For example, ids [5, 2, 5] become [2, 5]. A null list is left alone.
	 */
	private void normalizeTables(List<ShopTable> tables) {
		if (tables == null) {
			return;
		}
		List<ShopTable> normalizedList = new ArrayList<>();
		tables.forEach(t -> {
			if (!normalizedList.contains(t)) {
				normalizedList.add(t);
			}
		});
		tables.clear();
		tables.addAll(normalizedList);
		Collections.sort(tables, (ShopTable t1, ShopTable t2) -> (t1.getId() - t2.getId()));
	}

	/**
	 * The pane grows to fit the image but never shrinks. For example, an 800x600 pane with a
	 * 1024x500 image becomes 1024x600. An old label is replaced, and a null image only removes the
	 * label.
	 */
	private void applyBackgroundImage(ImageIcon image) {

		if (floor == null) {
			return;
		}

		if (image != null) {
			if (backgroundLabel != null) {
				floorPane.remove(backgroundLabel);
				backgroundLabel = null;
			}

			Dimension panelSize = floorPane.getPreferredSize();
			if (panelSize.width < image.getIconWidth()) {
				panelSize.width = image.getIconWidth();
			}
			if (panelSize.height < image.getIconHeight()) {
				panelSize.height = image.getIconHeight();
			}
			floorPane.setPreferredSize(panelSize);

			backgroundLabel = new JLabel(image);
			backgroundLabel.setBounds(0, 0, image.getIconWidth(), image.getIconHeight());
			floorPane.add(backgroundLabel);
			floorPane.moveToBack(backgroundLabel);
		}
		else if (backgroundLabel != null) {
			floorPane.remove(backgroundLabel);
			backgroundLabel = null;
		}
	}

	public ShopFloor getFloor() {
		return floor;
	}

	/**
	 * Before switching, pending edits on the current floor can be saved. doSave(true) rethrows
	 * failures, so a failed save escapes before this.floor changes and the view stays on the old
	 * floor. Answering no discards the edits, because the dirty flag and the removed tables are
	 * cleared either way. Another floor is drawn without this floor's template.
	 */
	public void setFloor(ShopFloor floor) {
		if (isSaveRequired() && this.floor != null) {
			int returnVal = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getBackOfficeWindow(), Messages.getString("FloorConfigurationFloorView.51") + this.floor.getName(), Messages.getString("FloorConfigurationFloorView.27")); //$NON-NLS-1$ //$NON-NLS-2$
			if (returnVal == JOptionPane.YES_OPTION) {
				doSave(true);
			}
			setSaveRequired(Boolean.FALSE);
		}
		removedTables.clear();
		// The template is kept only when the new floor has the same id as the current one; a null
		// on either side clears it.
		if (floor == null || this.floor == null || !Objects.equals(floor.getId(), this.floor.getId())) {
			template = null;
		}
		this.floor = floor;
		// Reloaded here, and again in reloadFloor, so the add dialog offers current unassigned
		// tables.
		unassignedTables = ShopTableDAO.getInstance().getAllUnassigned();
		refreshFields();
	}

	/**
	 * The save and cancel buttons always follow b, but the flag changes only while a floor is
	 * loaded. With no floor, isSaveRequired keeps its last value.
	 */
	public void setSaveRequired(boolean b) {
		saveButton.setEnabled(b);
		cancelButton.setEnabled(b);
		if (floor == null) {
			return;
		}
		saveRequired = b;
	}

	/**
	 * The gallery's previous choice is cleared first, so closing it without a pick returns null
	 * and changes nothing. A pick sets the floor's image id and redraws the background; it is
	 * stored on save.
	 */
	private void chooseImage() {
		try {

			if (floor == null) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.11")); //$NON-NLS-1$
				return;
			}

			final ImageGalleryDialog dialog = ImageGalleryDialog.getInstance();
			dialog.setSelectBtnVisible(true);
			dialog.setSelectedImageResourceNull();
			dialog.setTitle(Messages.getString("ImageGalleryAction.1"));
			dialog.openFullScreen();
			ImageResource imageResource = dialog.getImageResource();
			if (imageResource == null) {
				return;
			}
			ImageIcon imageIcon = imageResource.getImageIcon();

			floor.setImageId(imageResource.getId());
			applyBackgroundImage(imageIcon);
			floorPane.revalidate();
			floorPane.repaint();
			setSaveRequired(true);
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}

	}

	/**
	 * A blank name shows an error and returns false without renaming. Otherwise the matching entry
	 * in the floor list is renamed too, so the list shows it without a reload.
	 */
	private boolean updateFloorName() {
		String name = nameField.getText();
		if (StringUtils.isBlank(name)) {
			POSMessageDialog.showError(SwingUtilities.windowForComponent(this), Messages.getString("FloorView.16"));
			return false;
		}

		floor.setName(name);

		// An unsaved floor has no id and so no matching list entry; only the list repaint applies.
		if (floor.getId() != null) {
			DefaultListModel<ShopFloor> model = (DefaultListModel<ShopFloor>) floorList.getModel();
			for (int i = 0; i < model.size(); i++) {
				ShopFloor f = model.getElementAt(i);
				if (floor.getId().equals(f.getId())) {
					f.setName(name);
				}
			}
		}
		floorList.repaint();
		return true;
	}

	/**
	 * Opens a picker over the unassigned tables, with an extra button that creates a new table and
	 * adds it to the picker once it has an id. The picked table is refreshed, and a deleted one is
	 * dropped. An unsaved floor must be saved first, after a prompt. The table is placed 20 px up
	 * and left of the click: a click at (200,150) gives (180,130).
	 */
	private void addTableAtPoint(MouseEvent evt) {
		try {
			if (floor == null) {
				return;
			}
			ShopTableSelectionDialog dialog = new ShopTableSelectionDialog().getInstance(unassignedTables);
			JButton button = new JButton(Messages.getString("FloorView.7")); //$NON-NLS-1$
			button.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					ShopTableForm tableForm = new ShopTableForm();
					tableForm.setTableTypeCBoxListEnable(true);
					tableForm.createNew();
					BeanEditorDialog editorDialog = new BeanEditorDialog(POSUtil.getBackOfficeWindow(), tableForm);
					editorDialog.setTitle(Messages.getString("FloorView.18"));
					editorDialog.setPreferredSize(new Dimension(900, 700));
					editorDialog.open();
					if (editorDialog.isCanceled()) {
						return;
					}
					ShopTable newShopTable = tableForm.getBean();
					if (newShopTable != null) {
						// Only a table that was saved, and so has an id, is offered in the picker.
						if (newShopTable.getId() != null) {
							dialog.addTotables(newShopTable);
						}
					}
				};
			});

			dialog.getButtonPanel().add(button, 0);
			dialog.pack();
			dialog.open();

			if (dialog.isCanceled()) {
				return;
			}

			ShopTable table = dialog.getSelectedTable();
			if (table == null) {
				JOptionPane.showMessageDialog(this, Messages.getString("FloorView.19")); //$NON-NLS-1$
				return;
			}

			ShopTableDAO.getInstance().refresh(table);
			if (table.isDeleted()) {
				unassignedTables.remove(table);
				POSMessageDialog.showMessage(Messages.getString("FloorConfigurationFloorView.43"));
				return;
			}

			if (floor.getId() == null) {
				String title = Messages.getString("FloorConfigurationFloorView.1"); //$NON-NLS-1$
				String message = Messages.getString("FloorConfigurationFloorView.2"); //$NON-NLS-1$
				int returnVal = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(), message, title);
				if (returnVal != JOptionPane.YES_OPTION) {
					return;
				}
				ShopFloorDAO.getInstance().save(floor);
			}
			table.setFloor(floor);
			table.setX(evt.getX() - 20);
			table.setY(evt.getY() - 20);
			floor.addTotables(table);
			// Putting a removed table back cancels its pending detach.
			if (removedTables.containsKey(table.getId())) {
				removedTables.remove(table.getId());
			}
			TableButton tableButton = new TableButton(table);
			floorPane.add(tableButton);
			floorPane.moveToFront(tableButton);
			tableButtons.add(tableButton);
			floorPane.revalidate();
			floorPane.repaint();
			// The button is added and the table taken from the unassigned list, and the floor
			// change waits for save.
			unassignedTables.remove(table);
			setSaveRequired(Boolean.TRUE);
		} catch (PosException e) {
			POSMessageDialog.showError(SwingUtilities.getWindowAncestor(this), e.getMessage());
		} catch (Exception e) {
			POSMessageDialog.showError(SwingUtilities.getWindowAncestor(this), e.getMessage(), e);
		}
	}

	/**
	 * After a prompt, each table's status is refreshed. Serving or Booked tables stay on the
	 * floor, and the rest are queued in removedTables and returned to the unassigned list. Busy
	 * tables are reported after the others are removed.
	 */
	private void removeAllTables() {
		try {
			if (floor == null) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.11")); //$NON-NLS-1$
				return;
			}
			Set<ShopTable> tables = floor.getTables();
			if (tables == null) {
				return;
			}
			if (tables.size() == 0) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.7")); //$NON-NLS-1$
				return;
			}

			int option = POSMessageDialog
					.showYesNoQuestionDialog(this.getParent(), Messages.getString("FloorView.20") + " " + floor.getName() + "?", Messages.getString("FloorConfigurationFloorView.27")); //$NON-NLS-1$ //$NON-NLS-2$
			if (option != JOptionPane.YES_OPTION) {
				return;
			}

			boolean containsBusyTable = false;
			for (ShopTable table : tables) {
				ShopTableDAO.getInstance().refresh(table);
				TableStatus tableStatus = table.getShopTableStatus().getTableStatus();
				if (tableStatus.equals(TableStatus.Serving) || tableStatus.equals(TableStatus.Booked)) {
					containsBusyTable = true;
				}
				else {
					removedTables.putIfAbsent(table.getId(), table);
				}
			}

			// removedTables also holds tables removed earlier, so this message shows only when
			// nothing at all is pending removal.
			if (removedTables.isEmpty()) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.3"));
				return;
			}
			for (ShopTable table : removedTables.values()) {
				if (!unassignedTables.contains(table))
					unassignedTables.add(table);
			}

			// Removes every pending table from the floor's set, including ones removed earlier
			// that are no longer there.
			floor.getTables().removeAll(removedTables.values());
			Collections.sort(unassignedTables, (ShopTable t1, ShopTable t2) -> (t1.getId() - t2.getId()));

			rebuildTableButtons(floor.getTables());

			floorPane.revalidate();
			floorPane.repaint();
			setSaveRequired(Boolean.TRUE);
			if (containsBusyTable) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.54"));
				return;
			}
		} catch (Exception e) {
			POSMessageDialog.showError(this, e.getMessage(), e);
		}
	}

	/**
	 * Returns the tables of the selected toggle buttons, in the pane's component order.
	 */
	private List<ShopTable> getSelectedTables() {
		Component[] components = floorPane.getComponents();
		List<ShopTable> shopTables = new ArrayList<ShopTable>();
		for (Component c : components) {
			if (c instanceof TableButton) {
				TableButton tb = (TableButton) c;
				if (tb.isSelected()) {
					shopTables.add(tb.table);
				}
			}
		}
		return shopTables;
	}

	private void clearTableSelection() {
		Component[] components = floorPane.getComponents();
		for (Component c : components) {
			if (c instanceof TableButton) {
				TableButton tb = (TableButton) c;
				tb.setSelected(false);
			}
		}
	}

	/**
	 * Keeps each button's position and applies the field sizes after PosUIManager scaling. Called
	 * when a size field loses focus and during save.
	 */
	private void resizeTableButtons() {
		if (floor == null) {
			return;
		}

		if (floorPane.getComponentCount() == 0) {
			return;
		}

		int newWidth = PosUIManager.getSize(buttonWidthField.getInteger());
		int newHeight = PosUIManager.getSize(buttonHeightField.getInteger());

		for (Component c : floorPane.getComponents()) {
			if (c instanceof TableButton) {
				TableButton tb = (TableButton) c;
				tb.setBounds(tb.getX(), tb.getY(), newWidth, newHeight);
			}
		}
	}

	/**
	 * Offers to save pending edits into the old template before switching. The visibility button
	 * stays off until a table is clicked. A non-null template's positions are applied and the
	 * buttons rebuilt; a null one leaves positions as they are. The dirty flag is cleared either
	 * way.
	 */
	public void setFloorTemplate(JList<ShopFloorTemplate> templateList, ShopFloorTemplate floorTemplate) {
		if (isSaveRequired()) {
			int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getBackOfficeWindow(), Messages.getString("FloorConfigurationFloorView.34"), Messages.getString("FloorConfigurationFloorView.35")); //$NON-NLS-1$ //$NON-NLS-2$
			if (option == JOptionPane.YES_OPTION) {
				doSaveFloorTemplate();
			}
		}

		visibilityButton.setEnabled(false);
		this.template = floorTemplate;
		this.templateList = templateList;
		if (floorTemplate != null) {
			applyTemplate(floorTemplate);
			try {
				rebuildTableButtons(floor.getTables());
				floorPane.repaint();
			} catch (Exception e) {
				PosLog.error(getClass(), e);
			}
		}
		setSaveRequired(Boolean.FALSE);
	}

	/**
	 * Parses each table's "x,y" entry, for example "120,40" to x=120 and y=40, and copies its
	 * ".visible" flag, defaulting to "true". Tables without an entry keep their position and
	 * visibility.
	 */
	private void applyTemplate(ShopFloorTemplate template) {
		if (floor.getTables() == null) {
			return;
		}

		for (ShopTable table : floor.getTables()) {
			String pos = template.getProperty(String.valueOf(table.getId()));
			if (pos != null) {
				String[] split = pos.split(","); //$NON-NLS-1$
				table.setX(Integer.valueOf(split[0]));
				table.setY(Integer.valueOf(split[1]));
				table.addProperty("visible", template.getProperty(table.getId() + ".visible", "true"));
			}
		}
	}

	/**
	 * Like removeAllTables but for the selected buttons. Declining the prompt also clears the
	 * selection. Busy tables stay, and the rest are queued for detach and returned to the
	 * unassigned list.
	 */
	private void removeSelectedTables() {
		try {
			if (floor == null) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.11")); //$NON-NLS-1$
				return;
			}
			List<ShopTable> selectedTables = getSelectedTables();
			if (selectedTables.size() == 0) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.53")); //$NON-NLS-1$
				return;
			}
			int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getBackOfficeWindow(), Messages.getString("FloorView.11"), POSConstants.CONFIRM); //$NON-NLS-1$
			if (option != JOptionPane.YES_OPTION) {
				clearTableSelection();
				return;
			}
			boolean containsBusyTable = false;
			for (ShopTable shopTable : selectedTables) {
				ShopTableDAO.getInstance().refresh(shopTable);
				TableStatus tableStatus = shopTable.getShopTableStatus().getTableStatus();
				if (tableStatus.equals(TableStatus.Serving) || tableStatus.equals(TableStatus.Booked)) {
					containsBusyTable = true;
				}
				else {
					removedTables.putIfAbsent(shopTable.getId(), shopTable);
				}

			}
			if (removedTables.isEmpty()) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.3"));
				return;
			}
			floor.getTables().removeAll(removedTables.values());
			List<ShopTableStatus> shopTableStatus = new ArrayList<ShopTableStatus>();
			for (ShopTable shopTable : removedTables.values()) {
				shopTableStatus.add(shopTable.getShopTableStatus());
				if (!unassignedTables.contains(shopTable))
					unassignedTables.add(shopTable);
			}
			Collections.sort(unassignedTables, (ShopTable t1, ShopTable t2) -> (t1.getId() - t2.getId()));
			rebuildTableButtons(floor.getTables());
			floorPane.revalidate();
			floorPane.repaint();
			setSaveRequired(Boolean.TRUE);
			if (containsBusyTable) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.54"));
				return;
			}
		} catch (Exception e) {
			POSMessageDialog.showError(this, e.getMessage(), e);
		}
	}

	/**
	 * Discards pending removals and reloads a saved floor by id. Its tables are initialized so
	 * refreshFields can read them outside the load, and then the change listener is told. An
	 * unsaved or missing floor only shows a message.
	 */
	@Override
	public void refresh() {
		try {
			removedTables.clear();
			if (floor == null || floor.getId() == null) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorConfigurationFloorView.11")); //$NON-NLS-1$
				return;
			}
			floor = ShopFloorDAO.getInstance().get(floor.getId());
			ShopFloorDAO.getInstance().initializeTables(floor);
			refreshFields();

			if (changeListener != null) {
				changeListener.stateChanged(null);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(POSUtil.getFocusedWindow(), e.getMessage());
		}
	}

	public void addChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Only sets the field, with no prompt or redraw, unlike setFloorTemplate.
	 */
	public void setSelectedTemplate(ShopFloorTemplate selectedTemplate) {
		this.template = selectedTemplate;
	}

	/**
	 * Only sets the field, with no save prompt, reload or template reset, unlike setFloor.
	 */
	public void setSelectedFloor(ShopFloor selectedFloor) {
		this.floor = selectedFloor;
	}

	/**
	 * Toggle button for one table. Its bounds come from the table's position and the size fields,
	 * and its label is the table status above the name, or above the table number when the name is
	 * blank. Selection paints green. It handles its own drag in edit mode.
	 */
	class TableButton extends JToggleButton implements MouseListener, MouseMotionListener {
		ShopTable table;
		int pressX, pressY;

		public TableButton(ShopTable table) {
			this.table = table;
			int fontSize = PosUIManager.getSize(DataProvider.get().getStore().getTablePrimaryFontSize());
			setBounds(table.getX(), table.getY(), PosUIManager.getSize(buttonWidthField.getInteger()), PosUIManager.getSize(buttonHeightField.getInteger()));
			setFocusPainted(false);
			String status = table.getShopTableStatus().getTableStatus().toString();
			String tableName = StringUtils.isNotBlank(table.getName()) ? table.getName() : String.valueOf(table.getTableNumber());

			String html = "<html>" + "<center>" + "<div style= 'font-weight: bold;'>" + status + "</div>";
			html = html + "</center>" + "<center>" + "<div style='font-size:" + fontSize + "px; " + "font-weight: bold;'>" + tableName + "</div>";
			html = html + "</center></html>";

			setText(html);
			addMouseListener(this);
			addMouseMotionListener(this);
		}

		@Override
		public void setUI(ButtonUI ui) {
			// Whatever UI the look and feel supplies is replaced by a Metal toggle UI whose
			// selected color is green.
			super.setUI(new MetalToggleButtonUI() {
				@Override
				protected Color getSelectColor() {
					return Color.GREEN;
				}
			});
		}

		public ShopTable getTable() {
			return this.table;
		}

		/**
		 * The new location is the pointer offset from the press point added to the current
		 * location. For example, location (100,100), press at (10,10) and pointer at (25,18) give
		 * (115,108). A move left of or above zero, or within 40 px of the pane's right or bottom
		 * edge, is ignored.
		 */
		@Override
		public void mouseDragged(MouseEvent e) {

			if (!editModeCheckBox.isSelected()) {
				return;
			}
			try {
				int x = e.getX() - pressX + this.getLocation().x;
				int y = e.getY() - pressY + this.getLocation().y;

				int maxWidth = floorPane.getBounds().width - 40;
				int maxHeight = floorPane.getBounds().height - 40;
				if (x < 0 || x > maxWidth) {
					return;
				}
				if (y < 0 || y > maxHeight) {
					return;
				}

				table.setX(x);
				table.setY(y);
				setSaveRequired(Boolean.TRUE);
				setLocation(x, y);
			} catch (Exception e1) {
				POSMessageDialog.showError(POSUtil.getBackOfficeWindow(), Messages.getString("FloorView.24"));
			}
		}

		@Override
		public void mouseMoved(MouseEvent e) {
		}

		/**
		 * The visibility button is enabled when this button or any other is selected, and its
		 * label follows the first selected table. A Ctrl-click also opens a status-only editor for
		 * the table with a remove button.
		 */
		@Override
		public void mouseClicked(MouseEvent e) {
			if (!isSelected() && getSelectedTables().size() <= 0) {
				visibilityButton.setEnabled(false);
			}
			else {
				visibilityButton.setEnabled(true);
			}
			visibilityButton.setText(isFirstTableVisible() ? Messages.getString("FloorConfigurationFloorView.70") : Messages.getString("FloorConfigurationFloorView.61"));
			if (e.isControlDown()) {

				final ShopTableForm tableForm = new ShopTableForm();
				tableForm.setBean(table);
				tableForm.setOnlyStatusEnable();
				BeanEditorDialog dialog = new BeanEditorDialog(POSUtil.getBackOfficeWindow(), tableForm);
				dialog.setTitle(Messages.getString("FloorView.25"));
				PosButton btnRemove = new PosButton(Messages.getString("FloorView.26"));
				btnRemove.setPreferredSize(new Dimension(100, 60));
				btnRemove.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							int option = POSMessageDialog.showYesNoQuestionDialog(TableButton.this.getParent(), Messages.getString("FloorView.27"), POSConstants.CONFIRM); //$NON-NLS-1$
							if (option != JOptionPane.YES_OPTION) {
								return;
							}
							// This removal saves the floor at once and removes the button, without
							// going through removedTables, unassignedTables or tableButtons.
							floor.getTables().remove(table);

							ShopFloorDAO.getInstance().saveOrUpdate(floor);
							floorPane.remove(TableButton.this);
							dialog.dispose();
						} catch (Exception ex) {
							POSMessageDialog.showError(POSUtil.getBackOfficeWindow(), ex.getMessage(), ex);
						}
					}
				});

				// The dialog's buttons are removed and added back after the remove button, so
				// remove comes first.
				TransparentPanel dialogButtonPanel = dialog.getButtonPanel();
				Component[] components = dialogButtonPanel.getComponents();

				dialogButtonPanel.removeAll();
				dialogButtonPanel.add(btnRemove);

				for (Component component : components) {
					dialogButtonPanel.add(component);
				}

				dialog.setPreferredSize(new Dimension(700, 500));
				dialog.open();
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// The press point inside the button is kept so mouseDragged can move the button by the
			// pointer's offset from it.
			pressX = e.getX();
			pressY = e.getY();
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// In edit mode a release clears selection, so dragging a button does not leave it
			// selected.
			if (editModeCheckBox.isSelected()) {
				setSelected(false);
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {

		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

	}

}
