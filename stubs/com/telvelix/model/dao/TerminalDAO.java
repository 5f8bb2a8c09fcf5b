/* Stand-in for the host POS program's TerminalDAO (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.Terminal;

import java.io.Serializable;
import java.util.Objects;

import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class TerminalDAO extends BaseDAO<Terminal> {

	private static TerminalDAO instance;

	public TerminalDAO() {
		super(Terminal.class);
	}

	public static TerminalDAO getInstance() {
		if (instance == null) {
			instance = new TerminalDAO();
		}
		return instance;
	}

	/**
	 * This terminal's row, or a new unsaved one when none is stored yet.
	 */
	public Terminal getTerminal() {
		try (Session session = createNewSession()) {
			Terminal terminal = (Terminal) createCriteria(session).setMaxResults(1).uniqueResult();
			return terminal == null ? new Terminal() : terminal;
		}
	}

	/**
	 * True when the stored row of the type with this id has this version.
	 */
	public boolean isVersionEqual(Class<?> type, Serializable id, Object version) {
		try (Session session = createNewSession()) {
			Object storedVersion = session.createCriteria(type).add(Restrictions.idEq(id)).setProjection(Projections.property("version")).uniqueResult(); //$NON-NLS-1$
			return Objects.equals(storedVersion, version);
		}
	}
}
