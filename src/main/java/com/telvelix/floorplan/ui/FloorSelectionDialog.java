/*
 * Dialog that shows every stored floor as a toggle button and records the one pressed. Pressing a
 * button stores its floor and closes the dialog as not canceled; Cancel clears the choice, marks
 * the dialog canceled and closes it. After the dialog closes, getSelectedFloor() returns the
 * chosen floor, or null after Cancel.
 */
package com.telvelix.floorplan.ui;

import com.telvelix.POSConstants;
import com.telvelix.PosException;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.dao.ShopFloorDAO;
import com.telvelix.swing.POSToggleButton;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.swing.ScrollableFlowPanel;
import com.telvelix.ui.TitlePanel;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

public class FloorSelectionDialog extends POSDialog { 
	private ScrollableFlowPanel floorPanel;

	private ShopFloor selectedFloor;

	public FloorSelectionDialog() {
		buildUi();
		// Floors load after buildUi because the buttons go into the panel it creates.
		loadFloors();

		setResizable(true);
	}

	private void buildUi() {
		setTitle("Select Floor"); //$NON-NLS-1$

		setLayout(new BorderLayout());

		TitlePanel titlePanel = new TitlePanel();
		titlePanel.setTitle("Select Floor"); //$NON-NLS-1$
		add(titlePanel, BorderLayout.NORTH);

		JPanel bottomPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$

		PosButton btnCancel = new PosButton(POSConstants.CANCEL.toUpperCase());
		btnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing the choice means a caller reading getSelectedFloor() after Cancel gets
				// null.
				selectedFloor = null;
				setCanceled(true);
				dispose();
			}
		});
		bottomPanel.add(btnCancel, "grow, span"); //$NON-NLS-1$

		JPanel container = new JPanel(new BorderLayout());
		container.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		container.add(new JSeparator(), BorderLayout.NORTH);
		container.add(bottomPanel);
		add(container, BorderLayout.SOUTH);

		floorPanel = new ScrollableFlowPanel(FlowLayout.LEADING);

		JScrollPane scrollPane = new PosScrollPane(floorPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(80, 0));
		scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), scrollPane.getBorder()));

		add(scrollPane, BorderLayout.CENTER);

		setSize(550, 450);
	}

	private void loadFloors() {
		try {
			List<ShopFloor> floors = ShopFloorDAO.getInstance().findAll();

			// The group keeps at most one floor button pressed at a time.
			ButtonGroup buttonGroup = new ButtonGroup();

			for (ShopFloor shopFloor : floors) {
				ShopFloorButton btn = new ShopFloorButton(shopFloor);
				floorPanel.add(btn);
				buttonGroup.add(btn);
			}
		} catch (PosException e) {
			POSMessageDialog.showError(this, e.getLocalizedMessage(), e);
		}
	}

	protected void doFinish() {
		// Called with no floor chosen, it shows a message and leaves the dialog open.
		if (selectedFloor == null) {
			POSMessageDialog.showMessage("Please select one floor");
			return;
		}

		setCanceled(false);
		dispose();
	}

	public ShopFloor getSelectedFloor() {
		return selectedFloor;
	}

	private class ShopFloorButton extends POSToggleButton implements ActionListener {
		private static final int BUTTON_SIZE = 120;
		ShopFloor floor;

		ShopFloorButton(ShopFloor shopFloor) {
			this.floor = shopFloor;

			setFont(getFont().deriveFont(18f));
			setText(shopFloor.getName());
			setPreferredSize(new Dimension(BUTTON_SIZE, BUTTON_SIZE));

			addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The floor is stored before doFinish so its null check passes and one press closes
			// the dialog.
			selectedFloor = floor;
			doFinish();
		}
	}

}
