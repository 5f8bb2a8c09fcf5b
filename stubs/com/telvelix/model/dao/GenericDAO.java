/* Stand-in for the host POS program's GenericDAO (not the real host code): sessions and the basic writes on the embedded database. */
package com.telvelix.model.dao;

import com.telvelix.PosException;
import com.telvelix.model.BookingInfo;
import com.telvelix.model.Customer;
import com.telvelix.model.ImageResource;
import com.telvelix.model.OrderType;
import com.telvelix.model.Outlet;
import com.telvelix.model.ReservationShift;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopFloorTemplate;
import com.telvelix.model.ShopTable;
import com.telvelix.model.ShopTableStatus;
import com.telvelix.model.ShopTableType;
import com.telvelix.model.Store;
import com.telvelix.model.StoredCronJob;
import com.telvelix.model.Terminal;
import com.telvelix.model.Ticket;
import com.telvelix.model.User;

import java.io.Serializable;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.dialect.H2Dialect;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.persister.entity.EntityPersister;

/**
 * Without a session argument a method runs in its own session and transaction. With one, it
 * joins the caller's transaction, or commits on its own when the caller has none. Hibernate's own
 * exceptions are thrown (a stale versioned row gives StaleStateException).
 */
public class GenericDAO {

	private static final String DB_URL_PROPERTY = "floorplan.db.url"; //$NON-NLS-1$
	private static final String DEFAULT_DB_URL = "jdbc:h2:file:./database/floorplan"; //$NON-NLS-1$

	private static final Class<?>[] ENTITIES = { Store.class, Outlet.class, User.class, Terminal.class, OrderType.class, Customer.class, Ticket.class,
			ShopTableType.class, ShopTableStatus.class, ShopTable.class, ShopFloor.class, ShopFloorTemplate.class, BookingInfo.class,
			ReservationShift.class, ImageResource.class, StoredCronJob.class };

	private static final Logger HIBERNATE_LOG = Logger.getLogger("org.hibernate"); //$NON-NLS-1$
	private static final Logger DEPRECATION_LOG = Logger.getLogger("org.hibernate.orm.deprecation"); //$NON-NLS-1$

	private static SessionFactory sessionFactory;
	private static GenericDAO instance;

	public static GenericDAO getInstance() {
		if (instance == null) {
			instance = new GenericDAO();
		}
		return instance;
	}

	static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			HIBERNATE_LOG.setLevel(Level.WARNING);
			DEPRECATION_LOG.setLevel(Level.OFF);
			Configuration configuration = new Configuration();
			configuration.setProperty(AvailableSettings.DRIVER, "org.h2.Driver"); //$NON-NLS-1$
			configuration.setProperty(AvailableSettings.URL, System.getProperty(DB_URL_PROPERTY, DEFAULT_DB_URL));
			configuration.setProperty(AvailableSettings.USER, "sa"); //$NON-NLS-1$
			configuration.setProperty(AvailableSettings.PASS, ""); //$NON-NLS-1$
			configuration.setProperty(AvailableSettings.DIALECT, H2Dialect.class.getName());
			configuration.setProperty(AvailableSettings.HBM2DDL_AUTO, "update"); //$NON-NLS-1$
			configuration.setProperty(AvailableSettings.NATIVE_EXCEPTION_HANDLING_51_COMPLIANCE, "true"); //$NON-NLS-1$
			for (Class<?> entity : ENTITIES) {
				configuration.addAnnotatedClass(entity);
			}
			sessionFactory = configuration.buildSessionFactory();
		}
		return sessionFactory;
	}

	public Session createNewSession() {
		return getSessionFactory().openSession();
	}

	public Session getSession() {
		return createNewSession();
	}

	public void closeSession(Session session) {
		if (session != null && session.isOpen()) {
			session.close();
		}
	}

	protected void inSession(Consumer<Session> work) {
		try (Session session = createNewSession()) {
			inTransaction(session, work);
		}
	}

	protected void inTransaction(Session session, Consumer<Session> work) {
		Transaction tx = session.getTransaction().isActive() ? null : session.beginTransaction();
		try {
			work.accept(session);
			if (tx != null) {
				tx.commit();
			}
		} catch (RuntimeException e) {
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			throw e;
		}
	}

	public void save(Object object) {
		inSession(session -> session.save(object));
	}

	public void saveOrUpdate(Object object) {
		inSession(session -> saveOrUpdate(object, session));
	}

	public void saveOrUpdate(Object object, Session session) {
		inTransaction(session, s -> {
			if (findOtherInstance(object, s) != null) {
				s.merge(object);
			}
			else {
				s.saveOrUpdate(object);
			}
		});
	}

	public void update(Object object) {
		inSession(session -> update(object, session));
	}

	public void update(Object object, Session session) {
		inTransaction(session, s -> {
			if (findOtherInstance(object, s) != null) {
				s.merge(object);
			}
			else {
				s.update(object);
			}
		});
	}

	public void delete(Object object) {
		inSession(session -> delete(object, session));
	}

	public void delete(Object object, Session session) {
		inTransaction(session, s -> {
			Object other = findOtherInstance(object, s);
			s.delete(other != null ? other : object);
		});
	}

	public void refresh(Object object) {
		try (Session session = createNewSession()) {
			session.refresh(object);
		}
	}

	public void refresh(Object object, Session session) {
		session.refresh(object);
	}

	/**
	 * Another instance of the same row already held by the session (then the object is merged
	 * into it), or null.
	 */
	private Object findOtherInstance(Object object, Session session) {
		SessionImplementor sessionImplementor = (SessionImplementor) session;
		EntityPersister persister = sessionImplementor.getEntityPersister(null, object);
		Serializable id = persister.getIdentifier(object, sessionImplementor);
		if (id == null) {
			return null;
		}
		Object held = sessionImplementor.getPersistenceContext().getEntity(sessionImplementor.generateEntityKey(id, persister));
		return held == object ? null : held;
	}

	/**
	 * Leaves out rows marked deleted (deleted false or unset).
	 */
	public void addDeletedFilter(Criteria criteria) {
		criteria.add(Restrictions.or(Restrictions.isNull("deleted"), Restrictions.eq("deleted", Boolean.FALSE))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Throws PosException when a row of the type other than the one with the given id has the
	 * name (compared ignoring case).
	 */
	public void checkIdOrNameExists(Object id, String name, Class<?> type) {
		try (Session session = createNewSession()) {
			Criteria criteria = session.createCriteria(type);
			criteria.add(Restrictions.eq("name", name).ignoreCase()); //$NON-NLS-1$
			if (id != null) {
				criteria.add(Restrictions.ne("id", id)); //$NON-NLS-1$
			}
			criteria.setProjection(Projections.rowCount());
			if (((Number) criteria.uniqueResult()).longValue() > 0) {
				throw new PosException(String.format("The name \"%s\" is already in use.", name)); //$NON-NLS-1$
			}
		}
	}
}
