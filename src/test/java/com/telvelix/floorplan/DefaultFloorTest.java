package com.telvelix.floorplan;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
		assertEquals(19, first.getX());
		assertEquals(12, first.getY());
		assertEquals(floors.get(0).getId(), first.getFloorId());
		assertEquals(TableStatus.Available, first.getTableStatus());
	}
}
