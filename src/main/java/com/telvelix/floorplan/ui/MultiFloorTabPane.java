package com.telvelix.floorplan.ui;

import com.telvelix.model.OrderType;
import com.telvelix.model.ShopFloor;
import com.telvelix.ui.floorplan.UiRenderer;
import com.telvelix.ui.tableselection.BarTabSelectionView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * One tab per floor of the table selector. The floors shown follow the order type: those linked
 * to it in the floor editor, or all floors when none is linked. A bar-tab order type shows the
 * bar-tab view instead. The selected tab is rendered whenever it is chosen.
 */
public class MultiFloorTabPane extends JTabbedPane {
	private FloorPlanView floorPlanView;
	private List<FloorView> floorViews = new ArrayList<FloorView>();
	private BarTabSelectionView barTabView;
	private boolean bartabMode;

	public MultiFloorTabPane(FloorPlanView floorPlanView) {
		this.floorPlanView = floorPlanView;
		addChangeListener(e -> renderSelectedView());
	}

	public void addFloor(ShopFloor floor) {
		FloorView floorView = new FloorView(floorPlanView, floor);
		floorViews.add(floorView);
		addTab(floor.getName(), floorView);
	}

	public UiRenderer getSelectedFloorView() {
		return (UiRenderer) getSelectedComponent();
	}

	public void setOrderType(OrderType orderType) {
		bartabMode = orderType != null && orderType.isBarTab();
		removeAll();

		if (bartabMode) {
			if (barTabView == null) {
				barTabView = new BarTabSelectionView();
			}
			addTab(orderType.getName(), barTabView);
			return;
		}

		List<FloorView> linkedViews = new ArrayList<FloorView>();
		for (FloorView floorView : floorViews) {
			List<OrderType> orderTypes = floorView.getFloor().getOrderTypes();
			if (orderType != null && orderTypes != null && orderTypes.contains(orderType)) {
				linkedViews.add(floorView);
			}
		}
		for (FloorView floorView : linkedViews.isEmpty() ? floorViews : linkedViews) {
			addTab(floorView.getFloor().getName(), floorView);
		}
	}

	public boolean isBartabMode() {
		return bartabMode;
	}

	public void selectFirstFloor() {
		if (getTabCount() == 0) {
			return;
		}
		// Selecting the tab already selected fires no change, so it is rendered here.
		if (getSelectedIndex() == 0) {
			renderSelectedView();
		}
		else {
			setSelectedIndex(0);
		}
	}

	private void renderSelectedView() {
		UiRenderer selectedView = getSelectedFloorView();
		if (selectedView != null) {
			selectedView.render();
		}
	}
}
