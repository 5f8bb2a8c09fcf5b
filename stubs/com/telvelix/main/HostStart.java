/* Stand-in for the host POS program's start (not the real host code): it does the host's part for the plug-in. */
package com.telvelix.main;

import com.telvelix.PosLog;
import com.telvelix.bo.ui.BackOfficeWindow;
import com.telvelix.extension.cronjob.CronJobPlugin;
import com.telvelix.floorplan.FloorLayoutPluginImpl;
import com.telvelix.floorplan.cronjob.ReservationStatusUpdateJobPlugin;
import com.telvelix.model.CronJob;
import com.telvelix.model.OrderType;
import com.telvelix.model.dao.DatabaseSetup;
import com.telvelix.model.dao.OrderTypeDAO;
import com.telvelix.model.dao.UserDAO;
import com.telvelix.ui.tableselection.TableSelectionView;
import com.telvelix.ui.views.order.RootView;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Opens the database, creates the plug-ins, opens the POS and Back Office windows and schedules
 * the reservation job.
 */
public class HostStart {

	public static void main(String[] args) throws Exception {
		DatabaseSetup.open();
		DatabaseSetup.seed();
		Application.getInstance().setCurrentUser(UserDAO.getInstance().findAll().get(0));

		FloorLayoutPluginImpl floorPlugin = new FloorLayoutPluginImpl();
		ReservationStatusUpdateJobPlugin jobPlugin = new ReservationStatusUpdateJobPlugin();

		SwingUtilities.invokeAndWait(() -> {
			openPosWindow(floorPlugin);
			openBackOffice(floorPlugin);
		});
		schedule(jobPlugin);
	}

	private static void openPosWindow(FloorLayoutPluginImpl floorPlugin) {
		PosWindow posWindow = new PosWindow();
		Application.getInstance().setPosWindow(posWindow);
		posWindow.setVisible(true);
		floorPlugin.initialize();
		floorPlugin.initUI(posWindow);

		TableSelectionView tableSelector = floorPlugin.createTableSelector();
		tableSelector.setHomeViewMode(true);

		List<OrderType> orderTypes = OrderTypeDAO.getInstance().findAll();
		JComboBox<OrderType> orderTypeBox = new JComboBox<>(orderTypes.toArray(new OrderType[0]));
		// the selector opens on the first order type that shows the tables
		orderTypes.stream().filter(OrderType::isShowTableSelection).findFirst().ifPresent(orderTypeBox::setSelectedItem);
		orderTypeBox.addActionListener(e -> showOrderType(tableSelector, (OrderType) orderTypeBox.getSelectedItem()));

		JPanel topPanel = new JPanel();
		topPanel.add(orderTypeBox);
		JButton displayButton = new JButton("Tickets and tables"); //$NON-NLS-1$
		displayButton.addActionListener(e -> floorPlugin.openTicketsAndTablesDisplay());
		topPanel.add(displayButton);
		List<AbstractAction> actions = floorPlugin.getSpecialFunctionActions();
		if (actions != null) {
			for (AbstractAction action : actions) {
				topPanel.add(new JButton(action));
			}
		}
		JButton restartButton = new JButton("Restart"); //$NON-NLS-1$
		restartButton.addActionListener(e -> floorPlugin.restartPOS(true));
		topPanel.add(restartButton);

		JPanel homeView = new JPanel(new BorderLayout());
		homeView.add(topPanel, BorderLayout.NORTH);
		homeView.add(tableSelector);
		// back from the order view, the tables are shown as they now stand
		homeView.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				tableSelector.refresh();
			}
		});
		RootView.getInstance().addView(RootView.HOME_VIEW, homeView);
		RootView.getInstance().showView(RootView.HOME_VIEW);
		posWindow.setContentPane(RootView.getInstance());
		posWindow.revalidate();
		showOrderType(tableSelector, (OrderType) orderTypeBox.getSelectedItem());
	}

	private static void showOrderType(TableSelectionView tableSelector, OrderType orderType) {
		Application.getInstance().setCurrentOrderType(orderType);
		tableSelector.setOrderType(orderType);
		tableSelector.updateButtonsVisibility();
		tableSelector.refresh();
	}

	private static void openBackOffice(FloorLayoutPluginImpl floorPlugin) {
		BackOfficeWindow backOfficeWindow = BackOfficeWindow.getInstance();
		floorPlugin.initBackoffice(backOfficeWindow);
		backOfficeWindow.setVisible(true);
	}

	/**
	 * Runs the job now and then every "frequency" minutes of its stored row.
	 */
	private static void schedule(CronJobPlugin jobPlugin) throws Exception {
		CronJob job = jobPlugin.convertToActualCronJob();
		Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
		scheduler.setJobFactory((bundle, sched) -> job);
		scheduler.scheduleJob(JobBuilder.newJob(job.getClass()).withIdentity(jobPlugin.getId()).build(),
				TriggerBuilder.newTrigger().startNow().withSchedule(SimpleScheduleBuilder.repeatMinutelyForever(job.getFrequency())).build());
		scheduler.start();
		PosLog.info(HostStart.class, "Scheduled " + job.getJobName() + " every " + job.getFrequency() + " minutes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
