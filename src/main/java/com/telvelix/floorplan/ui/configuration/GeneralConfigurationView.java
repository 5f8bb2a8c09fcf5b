/*
 * Edits the store's table display settings: which labels appear on a table, two font sizes, and
 * foreground and background colors for four table states. loadSettings reads the store record from
 * StoreDAO into the widgets and color fields. The choose buttons open CustomColorChooserDialog and
 * update those fields and their swatches. Save runs applySettings, which validates the input and
 * copies it into the same store object, and then calls saveOrUpdate. The store field is the shared
 * state, and refresh reloads it, discarding unsaved edits.
 */
package com.telvelix.floorplan.ui.configuration;

import com.telvelix.PosException;
import com.telvelix.floorplan.Messages;
import com.telvelix.model.Store;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.swing.IntegerTextField;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.TransparentPanel;
import com.telvelix.ui.RefreshableView;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.hibernate.StaleStateException;

public class GeneralConfigurationView extends TransparentPanel implements RefreshableView, ActionListener {
	private static final long serialVersionUID = 1L;

	private JRadioButton tableNumberRadio, tableNameRadio;
	private JCheckBox serverNameCheck, tokenNumberCheck;
	private IntegerTextField primaryFontSizeField, secondaryFontSizeField;

	private Color seatForeColor, seatBgColor;
	/**
	 * Maps a row label plus the suffix "FC" or "BC" to that row's foreground or background swatch;
	 * for a label L the keys are L+"FC" and L+"BC".
	 */
	private Map<String, JButton> colorButtons = new HashMap<String, JButton>();
	/**
	 * The order of this array decides which color pair each row edits: index 0 is free, 1 booked,
	 * 2 seat and 3 serving, matched the same way in loadSettings and actionPerformed. The labels
	 * must be distinct because they serve as map keys and as button action commands.
	 */
	private String[] colorKeys;
	private Color freeForeColor;
	private Color freeBgColor;
	private Color bookForeColor;
	private Color bookBgColor;
	private Color servingForeColor;
	private Color servingBgColor;
	
	private JCheckBox customerNameCheck;
	private JCheckBox resIdCheck;
	private JCheckBox tableStatusCheck;
	
	/**
	 * Set by loadSettings and then changed in place by applySettings, so loadSettings must run
	 * before any save; the constructor guarantees this.
	 */
	private Store store;

	public GeneralConfigurationView() {
		// loadSettings must come after buildContent because it writes into the widgets and walks
		// colorKeys, both created there.
		buildContent();
		loadSettings();
	}

	private void buildContent() {
		setLayout(new BorderLayout());

		setBorder(new TitledBorder(null, Messages.getString("GeneralConfigurationView.0"), TitledBorder.CENTER, TitledBorder.TOP, null, null)); //$NON-NLS-1$

		JPanel configPanel = new JPanel(new MigLayout("", "[][][]", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		tableNumberRadio = new JRadioButton(Messages.getString("GeneralConfigurationView.4")); //$NON-NLS-1$
		tableNameRadio = new JRadioButton(Messages.getString("GeneralConfigurationView.5")); //$NON-NLS-1$
		
		serverNameCheck = new JCheckBox(Messages.getString("GeneralConfigurationView.6")); //$NON-NLS-1$
		tokenNumberCheck = new JCheckBox(Messages.getString("GeneralConfigurationView.7")); //$NON-NLS-1$
		customerNameCheck = new JCheckBox(Messages.getString("GeneralConfigurationView.1")); //$NON-NLS-1$
		resIdCheck = new JCheckBox(Messages.getString("GeneralConfigurationView.9")); //$NON-NLS-1$
		tableStatusCheck = new JCheckBox(Messages.getString("GeneralConfigurationView.10")); //$NON-NLS-1$
		
		// The group allows at most one of the two radios, table number or table name, to be
		// selected at a time.
		ButtonGroup tableNameButtonGroup = new ButtonGroup();
		tableNameButtonGroup.add(tableNumberRadio);
		tableNameButtonGroup.add(tableNameRadio);

		primaryFontSizeField = new IntegerTextField(10);
		secondaryFontSizeField = new IntegerTextField(10);
		
		configPanel.add(tableNumberRadio, "wrap"); //$NON-NLS-1$
		configPanel.add(tableNameRadio, "wrap"); //$NON-NLS-1$
		configPanel.add(new JSeparator(), "gapleft 20,grow,span, wrap"); //$NON-NLS-1$
		
		configPanel.add(serverNameCheck, "wrap"); //$NON-NLS-1$
		configPanel.add(tokenNumberCheck, "wrap"); //$NON-NLS-1$
		configPanel.add(customerNameCheck, "wrap"); //$NON-NLS-1$
		configPanel.add(new JSeparator(), "gapleft 20,grow,span, wrap"); //$NON-NLS-1$
		configPanel.add(resIdCheck, "wrap"); //$NON-NLS-1$
		configPanel.add(tableStatusCheck, "wrap"); //$NON-NLS-1$
		
		configPanel.add(new JSeparator(), "gapleft 20,grow,span, wrap"); //$NON-NLS-1$

		configPanel.add(new JLabel(Messages.getString("GeneralConfigurationView.21")), ""); //$NON-NLS-1$ //$NON-NLS-2$
		configPanel.add(primaryFontSizeField, "wrap"); //$NON-NLS-1$
		configPanel.add(new JLabel(Messages.getString("GeneralConfigurationView.24")), ""); //$NON-NLS-1$ //$NON-NLS-2$
		configPanel.add(secondaryFontSizeField, "wrap"); //$NON-NLS-1$
		configPanel.add(new JSeparator(), "gapleft 20,grow,span, wrap"); //$NON-NLS-1$
		
		colorKeys = new String[]{
				Messages.getString("GeneralConfigurationView.28"),  //$NON-NLS-1$
				Messages.getString("GeneralConfigurationView.29"),  //$NON-NLS-1$
				Messages.getString("GeneralConfigurationView.30"),   //$NON-NLS-1$
				Messages.getString("GeneralConfigurationView.31")   //$NON-NLS-1$
				};
		// Each key gets its own titled row, and createColorRow registers that row's two swatches
		// in colorButtons as a side effect.
		for (String colorKey : colorKeys) {
			configPanel.add(createColorRow(colorKey), "span, grow, wrap"); //$NON-NLS-1$
		}
		
		JPanel btnPanel = new JPanel(new MigLayout("center")); //$NON-NLS-1$
		PosButton saveButton = new PosButton(Messages.getString("GeneralConfigurationView.34")); //$NON-NLS-1$
		// Saving goes through saveSettings, which validates before anything is written.
		saveButton.addActionListener(e -> saveSettings());
		btnPanel.add(saveButton);
		
		add(new JScrollPane(configPanel), BorderLayout.CENTER);
		add(btnPanel, BorderLayout.SOUTH);
	}

	/**
	 * Builds one row with a foreground swatch, a background swatch and a choose button. The
	 * swatches are disabled buttons that only show a color through their background. The choose
	 * button carries the row label as its action command so that actionPerformed can tell which
	 * color pair to change.
	 */
	private JPanel createColorRow(String label) {
		JPanel colorPanel = new JPanel(new MigLayout("", "[][]20[][]20[]", "")); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
		colorPanel.setBorder(BorderFactory.createTitledBorder(label));
		JLabel fcLabel = new JLabel(Messages.getString("GeneralConfigurationView.38")); //$NON-NLS-1$
		JButton fcButton = new JButton();
		fcButton.setEnabled(false);
		fcButton.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		JLabel bcLabel = new JLabel(Messages.getString("GeneralConfigurationView.39")); //$NON-NLS-1$
		JButton bcButton = new JButton();
		bcButton.setEnabled(false);
		bcButton.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		JButton chooseButton = new JButton(Messages.getString("GeneralConfigurationView.40")); //$NON-NLS-1$
		// actionPerformed compares this command against colorKeys, so it must be the exact label
		// string used for the map keys.
		chooseButton.setActionCommand(label);
		chooseButton.addActionListener(this);
		
		colorButtons.put(label + "FC", fcButton); //$NON-NLS-1$
		colorButtons.put(label + "BC", bcButton); //$NON-NLS-1$
		
		colorPanel.add(fcLabel);
		colorPanel.add(fcButton, "w 30!, grow"); //$NON-NLS-1$
		colorPanel.add(bcLabel);
		colorPanel.add(bcButton, "w 30!,grow"); //$NON-NLS-1$
		colorPanel.add(chooseButton);
		return colorPanel;
	}

	private void loadSettings() {
		
		// Fetches the store record again on each call, so a refresh drops any edits that were
		// applied but not saved.
		store = StoreDAO.getRestaurant();
		
		servingForeColor = store.getTableServingForeColor();
		servingBgColor = store.getTableServingBGColor();
		
		seatForeColor = store.getTableSeatForeColor();
		seatBgColor = store.getTableSeatBGColor();
		
		bookForeColor = store.getTableBookForeColor();
		bookBgColor = store.getTableBookBGColor();
		
		freeForeColor = store.getTableFreeForeColor();
		freeBgColor = store.getTableFreeBGColor();
		
		tableNameRadio.setSelected(store.isShowTableNameOnTable());
		tableNumberRadio.setSelected(store.isShowTableNumberOnTable());
		serverNameCheck.setSelected(store.isShowServerNameOnTable());
		tokenNumberCheck.setSelected(store.isShowTokenNumberOnTable());
		customerNameCheck.setSelected(store.isShowCustomerNameOnTable());
		resIdCheck.setSelected(store.isShowResIdOnTable());
		tableStatusCheck.setSelected(store.isShowTableStatusOnTable());
		
		// Appending "" turns the integer font size into text for the field.
		primaryFontSizeField.setText(store.getTablePrimaryFontSize() + ""); //$NON-NLS-1$
		secondaryFontSizeField.setText(store.getTableSecondaryFontSize() + ""); //$NON-NLS-1$
		
		for (String colorKey : colorKeys) {
			JButton fcButton = colorButtons.get(colorKey + "FC"); //$NON-NLS-1$
			JButton bcButton = colorButtons.get(colorKey + "BC"); //$NON-NLS-1$
			
			// Guards against a key without registered swatches; with rows built from the same
			// colorKeys this does not happen.
			if(fcButton == null || bcButton == null) {
				continue;
			}
			
			if(colorKey.equals(colorKeys[0])) {
				// Swatches are updated only when at least one color of the pair is set. If both
				// are null, the swatches keep whatever they showed before, for example the colors
				// from before a refresh. If only one is null, that swatch gets a null background
				// and falls back to Swing's inherited color.
				if(freeForeColor != null || freeBgColor != null) {
					fcButton.setBackground(freeForeColor);
					bcButton.setBackground(freeBgColor);
				}
			}
			else if(colorKey.equals(colorKeys[1])) {
				if(bookForeColor != null || bookBgColor != null) {
					fcButton.setBackground(bookForeColor);
					bcButton.setBackground(bookBgColor);
				}
			}
			else if(colorKey.equals(colorKeys[2])) {
				if(seatForeColor != null || seatBgColor != null) {
					fcButton.setBackground(seatForeColor);
					bcButton.setBackground(seatBgColor);
				}
			}
			else if(colorKey.equals(colorKeys[3])) {
				if(servingForeColor != null || servingBgColor != null) {
					fcButton.setBackground(servingForeColor);
					bcButton.setBackground(servingBgColor);
				}
			}
		}
	}
	
	/**
	 * Returns false after showing an error and leaves the store untouched; it returns true only
	 * after every value has been copied into the store. Font sizes must lie in 8 to 24 inclusive.
	 * A negative value such as -5 gets the first message, 0 to 7 or 25 and above get the second,
	 * and 12 passes.
	 */
	private boolean applySettings() {
		if(primaryFontSizeField.getInteger()  < 0 || secondaryFontSizeField.getInteger()  < 0) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("GeneralConfigurationView.49")); //$NON-NLS-1$
			return false;
		}
		
		if(primaryFontSizeField.getInteger() > 24 || primaryFontSizeField.getInteger() < 8
				|| secondaryFontSizeField.getInteger() > 24 || secondaryFontSizeField.getInteger() < 8) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("GeneralConfigurationView.2")); //$NON-NLS-1$
			return false;
		}
		
		// From here on the values are copied into the store object in memory only; nothing is
		// persisted until saveSettings calls saveOrUpdate.
		store.setShowTableNameOnTable(tableNameRadio.isSelected());
		store.setShowTableNumberOnTable(tableNumberRadio.isSelected());
		store.setShowServerNameOnTable(serverNameCheck.isSelected());
		store.setShowTokenNumberOnTable(tokenNumberCheck.isSelected());
		store.setShowCustomerNameOnTable(customerNameCheck.isSelected());
		store.setShowResIdOnTable(resIdCheck.isSelected());
		store.setShowTableStatusOnTable(tableStatusCheck.isSelected());
		
		store.setTablePrimaryFontSize(primaryFontSizeField.getInteger());
		store.setTableSecondaryFontSize(secondaryFontSizeField.getInteger());
		
		// Colors are copied exactly as held, so a pair that was never loaded or chosen is written
		// back as null.
		store.setTableServingBGColor(servingBgColor);
		store.setTableServingForeColor(servingForeColor);
		
		store.setTableFreeBGColor(freeBgColor);
		store.setTableFreeForeColor(freeForeColor);
		
		store.setTableSeatBGColor(seatBgColor);
		store.setTableSeatForeColor(seatForeColor);
		
		store.setTableBookBGColor(bookBgColor);
		store.setTableBookForeColor(bookForeColor);
		
		return true;
	}

	/**
	 * The caller reads isCanceled and the chosen colors as soon as this returns, so it relies on
	 * setVisible blocking until the dialog is disposed.
	 */
	private CustomColorChooserDialog openColorChooser() {
		CustomColorChooserDialog colorChooserDialog = new CustomColorChooserDialog();

		colorChooserDialog.setSize(PosUIManager.getSize(800, 500));
		colorChooserDialog.setLocationRelativeTo(POSUtil.getBackOfficeWindow());
		// Closing from the title bar disposes the dialog, the same as OK and Cancel do.
		colorChooserDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		colorChooserDialog.setVisible(true);
		return colorChooserDialog;
	}

	/**
	 * The only listener for the four choose buttons, so the source is always a JButton whose
	 * command is a row label. Each branch follows the same steps: return on cancel, overwrite only
	 * the colors the user actually set, then repaint both swatches. For example, pressing only the
	 * background button in the dialog keeps the earlier foreground color.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			JButton button = (JButton) e.getSource();
			
			// Index 2 of colorKeys is the seat row.
			if(button.getActionCommand().equals(colorKeys[2])) {
				CustomColorChooserDialog chooserDialog = openColorChooser();
				if(chooserDialog.isCanceled())
					return;
				
				// A null means that color was not picked in this dialog session, so the earlier
				// value is kept.
				if(chooserDialog.getForeColor() != null) {
					seatForeColor = chooserDialog.getForeColor();
				}
				if(chooserDialog.getBgColor() != null) {
					seatBgColor = chooserDialog.getBgColor();
				}
				
				JButton fcButton = colorButtons.get(colorKeys[2] + "FC"); //$NON-NLS-1$
				JButton bcButton = colorButtons.get(colorKeys[2] + "BC"); //$NON-NLS-1$
				if(fcButton != null)
					fcButton.setBackground(seatForeColor);
				if(bcButton != null)
					bcButton.setBackground(seatBgColor);
				
			} 
			else if(button.getActionCommand().equals(colorKeys[1])) {
				CustomColorChooserDialog chooserDialog = openColorChooser();
				if(chooserDialog.isCanceled())
					return;
				
				if(chooserDialog.getForeColor() != null) {
					bookForeColor = chooserDialog.getForeColor();
				}
				if(chooserDialog.getBgColor() != null) {
					bookBgColor = chooserDialog.getBgColor();
				}
				
				JButton fcButton = colorButtons.get(colorKeys[1] + "FC"); //$NON-NLS-1$
				JButton bcButton = colorButtons.get(colorKeys[1] + "BC"); //$NON-NLS-1$
				if(fcButton != null)
					fcButton.setBackground(bookForeColor);
				if(bcButton != null)
					bcButton.setBackground(bookBgColor);
				
			} 
			else if(button.getActionCommand().equals(colorKeys[0])) {
				CustomColorChooserDialog chooserDialog = openColorChooser();
				if(chooserDialog.isCanceled())
					return;
				
				if(chooserDialog.getForeColor() != null) {
					freeForeColor = chooserDialog.getForeColor();
				}
				if(chooserDialog.getBgColor() != null) {
					freeBgColor = chooserDialog.getBgColor();
				}
				
				JButton fcButton = colorButtons.get(colorKeys[0] + "FC"); //$NON-NLS-1$
				JButton bcButton = colorButtons.get(colorKeys[0] + "BC"); //$NON-NLS-1$
				if(fcButton != null)
					fcButton.setBackground(freeForeColor);
				if(bcButton != null)
					bcButton.setBackground(freeBgColor);
				
			} 
			else if(button.getActionCommand().equals(colorKeys[3])) {
				CustomColorChooserDialog chooserDialog = openColorChooser();
				if(chooserDialog.isCanceled())
					return;
				
				if(chooserDialog.getForeColor() != null) {
					servingForeColor = chooserDialog.getForeColor();
				}
				if(chooserDialog.getBgColor() != null) {
					servingBgColor = chooserDialog.getBgColor();
				}
				
				JButton fcButton = colorButtons.get(colorKeys[3] + "FC"); //$NON-NLS-1$
				JButton bcButton = colorButtons.get(colorKeys[3] + "BC"); //$NON-NLS-1$
				if(fcButton != null)
					fcButton.setBackground(servingForeColor);
				if(bcButton != null)
					bcButton.setBackground(servingBgColor);
				
			} 
		} catch (Exception e2) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e2.getMessage(), e2);
		}

	}

	/**
	 * When validation fails it returns without saving, since applySettings has already shown the
	 * error. A successful save shows a confirmation message.
	 */
	private void saveSettings() {
		try {
			if(!applySettings())
				return;
			
			StoreDAO.getInstance().saveOrUpdate(store);

			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("GeneralConfigurationView.50")); //$NON-NLS-1$

		} catch (PosException e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
		}
		catch (StaleStateException e) {
			POSMessageDialog.showMessageDialogWithReloadButton(this, this);
		}
		catch (Exception e2) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e2.getMessage(), e2);
		}
	}

	@Override
	public void refresh() {
		loadSettings();
	}
}
