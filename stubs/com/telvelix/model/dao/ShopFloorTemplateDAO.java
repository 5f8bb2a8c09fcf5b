/* Stand-in for the host POS program's ShopFloorTemplateDAO (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopFloorTemplate;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class ShopFloorTemplateDAO extends BaseDAO<ShopFloorTemplate> {

	private static ShopFloorTemplateDAO instance;

	public ShopFloorTemplateDAO() {
		super(ShopFloorTemplate.class);
	}

	public static ShopFloorTemplateDAO getInstance() {
		if (instance == null) {
			instance = new ShopFloorTemplateDAO();
		}
		return instance;
	}

	public List<ShopFloorTemplate> findByParent(ShopFloor floor) {
		try (Session session = createNewSession()) {
			return createCriteria(session).add(Restrictions.eq("floor.id", floor.getId())).addOrder(Order.asc("name")).list(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Makes the template the floor's one default template and stores the floor's tables as the
	 * caller laid them out by it.
	 */
	public void setDefaultTemplate(ShopFloorTemplate template, ShopFloor floor) {
		inSession(session -> floor.getTables().forEach(table -> saveOrUpdate(table, session)));
		inSession(session -> {
			for (Object object : createCriteria(session).add(Restrictions.eq("floor.id", floor.getId())).list()) { //$NON-NLS-1$
				ShopFloorTemplate stored = (ShopFloorTemplate) object;
				stored.setDefaultFloor(stored.equals(template));
			}
		});
		template.setDefaultFloor(true);
	}

	public void saveOrUpdateTemplates(List<ShopFloorTemplate> templates) {
		inSession(session -> templates.forEach(template -> saveOrUpdate(template, session)));
	}

	public void deleteTemplates(List<ShopFloorTemplate> templates) {
		inSession(session -> templates.forEach(template -> delete(template, session)));
	}
}
