/* Stand-in for the host POS program's User (not the real host code). */
package com.telvelix.model;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "USERS")
public class User extends BaseEntity {

	private String name;

	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@CollectionTable(name = "USER_PERMISSIONS", joinColumns = @JoinColumn(name = "USER_ID"))
	@Column(name = "PERMISSION")
	private Set<String> permissions = new HashSet<>();

	public User() {
	}

	public User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addPermission(UserPermission permission) {
		permissions.add(permission.getName());
	}

	public boolean hasPermission(UserPermission permission) {
		return permissions.contains(permission.getName());
	}

	@Override
	public String toString() {
		return name;
	}
}
