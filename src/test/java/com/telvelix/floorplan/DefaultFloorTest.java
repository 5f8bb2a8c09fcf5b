/*
 * Checks the default floor the plugin creates after a Yes to its prompt. The prompt's answer is
 * arranged with TestSupport.answer before the call and waited for with TestSupport.await after it.
 * A Yes with no tables creates one floor of fourteen available tables. With existing tables, only
 * the first fourteen are placed on the new floor. A No creates nothing, and the same plugin asks
 * again on its next initialize.
 */
package com.telvelix.floorplan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopTable;
import com.telvelix.model.TableStatus;
import com.telvelix.model.dao.ShopFloorDAO;
import com.telvelix.model.dao.ShopTableDAO;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DefaultFloorTest {

	@BeforeEach
	void reset() throws Exception {
		// Each test starts from an empty database, so no floor or table is left over from another
		// test.
		TestSupport.resetDatabase();
	}

	@Test
	void yesCreatesMainFloorWithFourteenAvailableTables() throws Exception {
		var yes = TestSupport.answer("Yes"); //$NON-NLS-1$
		new FloorLayoutPluginImpl().initialize();
		TestSupport.await(yes);

		List<ShopFloor> floors = ShopFloorDAO.getInstance().findAll();
		assertEquals(1, floors.size());
		assertEquals("Main Floor", floors.get(0).getName()); //$NON-NLS-1$
		List<ShopTable> tables = ShopTableDAO.getInstance().findAll();
		assertEquals(14, tables.size());
		ShopTable first = ShopTableDAO.getInstance().getByNumber(1);
		// Table 1 is expected at x 19, y 12 on the new floor.
		assertEquals(19, first.getX());
		assertEquals(12, first.getY());
		assertEquals(floors.get(0).getId(), first.getFloorId());
		assertEquals(TableStatus.Available, first.getTableStatus());
	}

	@Test
	void yesPlacesTheFirstFourteenExistingTables() throws Exception {
		for (int number = 1; number <= 16; number++) {
			// Sixteen tables numbered 1 to 16, all without a floor and at x 700, y 500.
			ShopTableDAO.getInstance().save(new ShopTable(null, 700, 500, number));
		}
		var yes = TestSupport.answer("Yes"); //$NON-NLS-1$
		// captureTableNumbers with a null argument returns null here while still building the
		// floor.
		assertNull(new FloorLayoutPluginImpl().captureTableNumbers(null));
		TestSupport.await(yes);

		String floorId = ShopFloorDAO.getInstance().findAll().get(0).getId();
		assertEquals(16, ShopTableDAO.getInstance().findAll().size());
		ShopTable fourteenth = ShopTableDAO.getInstance().getByNumber(14);
		// The fourteenth table moves to x 661, y 390 on the new floor.
		assertEquals(661, fourteenth.getX());
		assertEquals(390, fourteenth.getY());
		assertEquals(floorId, fourteenth.getFloorId());
		ShopTable fifteenth = ShopTableDAO.getInstance().getByNumber(15);
		// Tables 15 and 16 are beyond the fourteen placed, so they keep no floor and their old
		// position, which makes two unassigned.
		assertNull(fifteenth.getFloorId());
		assertEquals(700, fifteenth.getX());
		assertEquals(2, ShopTableDAO.getInstance().getAllUnassigned().size());
	}

	@Test
	void noCreatesNothingAndTheNextCallAsksAgain() throws Exception {
		FloorLayoutPluginImpl plugin = new FloorLayoutPluginImpl();
		var no = TestSupport.answer("No"); //$NON-NLS-1$
		plugin.initialize();
		TestSupport.await(no);
		assertFalse(ShopFloorDAO.getInstance().hasFloor());

		var yes = TestSupport.answer("Yes"); //$NON-NLS-1$
		// The same instance asks again, showing that the earlier No was not remembered as a final
		// answer.
		plugin.initialize();
		TestSupport.await(yes);
		assertTrue(ShopFloorDAO.getInstance().hasFloor());
		assertEquals(14, ShopTableDAO.getInstance().findAll().size());
	}
}
