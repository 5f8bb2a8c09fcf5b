/* Stand-in for the host POS program's BookingInfo (not the real host code). */
package com.telvelix.model;

import com.telvelix.model.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
public class BookingInfo extends BaseEntity {

	public static final String PROP_BOOKING_ID = "bookingId"; //$NON-NLS-1$
	public static final String PROP_FROM_DATE = "fromDate"; //$NON-NLS-1$
	public static final String PROP_TO_DATE = "toDate"; //$NON-NLS-1$
	public static final String PROP_STATUS = "status"; //$NON-NLS-1$
	public static final String PROP_CLOSED = "closed"; //$NON-NLS-1$
	public static final String PROP_CUSTOMER_ID = "customerId"; //$NON-NLS-1$
	public static final String PROP_GUEST_COUNT = "guestCount"; //$NON-NLS-1$

	private String bookingId;

	private Date fromDate;

	private Date toDate;

	private String status;

	private boolean closed;

	private Boolean deleted;

	private Integer guestCount = 0;

	private Integer startHour;

	private Integer startMin;

	private Integer endHour;

	private Integer endMin;

	@ManyToOne
	@JoinColumn(name = "CUSTOMER_ID")
	private Customer customer;

	@Column(name = "CUSTOMER_ID", insertable = false, updatable = false)
	private String customerId;

	@ManyToOne
	@JoinColumn(name = "USER_ID")
	private User user;

	@ManyToMany(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@JoinTable(name = "BOOKING_TABLES", joinColumns = @JoinColumn(name = "BOOKING_ID"), inverseJoinColumns = @JoinColumn(name = "TABLE_ID"))
	private List<ShopTable> tables = new ArrayList<>();

	public String getBookingId() {
		return bookingId;
	}

	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public String getFormattedFromDate() {
		return DateUtil.formatFullDateAndTimeAsString(fromDate);
	}

	public String getFormattedToDate() {
		return DateUtil.formatFullDateAndTimeAsString(toDate);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public Integer getGuestCount() {
		return guestCount;
	}

	public void setGuestCount(Integer guestCount) {
		this.guestCount = guestCount;
	}

	public void setStartHour(Integer startHour) {
		this.startHour = startHour;
	}

	public void setStartMin(Integer startMin) {
		this.startMin = startMin;
	}

	public void setEndHour(Integer endHour) {
		this.endHour = endHour;
	}

	public void setEndMin(Integer endMin) {
		this.endMin = endMin;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
		this.customerId = customer == null ? null : customer.getId();
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customer == null ? null : customer.getName();
	}

	public String getCustomerPhone() {
		return customer == null ? null : customer.getMobileNo();
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<ShopTable> getTables() {
		return tables;
	}

	public void setTables(List<ShopTable> tables) {
		this.tables = tables;
	}

	public String getBookedTableNumbers() {
		return tables.stream().map(table -> String.valueOf(table.getTableNumber())).collect(Collectors.joining(", ")); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return bookingId;
	}
}
