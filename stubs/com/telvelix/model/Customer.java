/* Stand-in for the host POS program's Customer (not the real host code). */
package com.telvelix.model;

import javax.persistence.Entity;

import org.apache.commons.lang3.StringUtils;

/**
 * A customer; name is the full name, kept from the first and last names.
 */
@Entity
public class Customer extends BaseEntity {

	public static final String PROP_ID = "id"; //$NON-NLS-1$
	public static final String PROP_NAME = "name"; //$NON-NLS-1$
	public static final String PROP_MOBILE_NO = "mobileNo"; //$NON-NLS-1$

	private String firstName;

	private String lastName;

	private String name;

	private String mobileNo;

	private String loyaltyNo;

	private Boolean deleted;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
		updateName();
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
		updateName();
	}

	private void updateName() {
		name = StringUtils.trimToNull(StringUtils.defaultString(firstName) + " " + StringUtils.defaultString(lastName)); //$NON-NLS-1$
	}

	public String getName() {
		return name;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getLoyaltyNo() {
		return loyaltyNo;
	}

	@Override
	public String toString() {
		return name;
	}
}
