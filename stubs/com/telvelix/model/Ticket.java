/* Stand-in for the host POS program's Ticket (not the real host code). */
package com.telvelix.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A ticket of an order type on tables; this stand-in keeps no items.
 */
@Entity
public class Ticket extends BaseEntity {

	private Date createDate;

	private Integer numberOfGuests = 0;

	private Integer tokenNo;

	private boolean closed;

	private boolean sentToKitchen;

	@ManyToOne
	@JoinColumn(name = "ORDER_TYPE_ID")
	private OrderType orderType;

	@ManyToOne
	@JoinColumn(name = "CUSTOMER_ID")
	private Customer customer;

	@ManyToOne
	@JoinColumn(name = "OWNER_ID")
	private User owner;

	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@CollectionTable(name = "TICKET_TABLE_NUMBERS", joinColumns = @JoinColumn(name = "TICKET_ID"))
	@Column(name = "TABLE_NUMBER")
	private List<Integer> tableNumbers = new ArrayList<>();

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Integer getNumberOfGuests() {
		return numberOfGuests;
	}

	public void setNumberOfGuests(Integer numberOfGuests) {
		this.numberOfGuests = numberOfGuests;
	}

	public Integer getTokenNo() {
		return tokenNo;
	}

	public void setTokenNo(Integer tokenNo) {
		this.tokenNo = tokenNo;
	}

	public boolean isClosed() {
		return closed;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public List<Integer> getTableNumbers() {
		return tableNumbers;
	}

	public void setTableNumbers(List<Integer> tableNumbers) {
		this.tableNumbers = tableNumbers;
	}

	/**
	 * A ticket here has no items; it waits for the kitchen until it has been sent once.
	 */
	public boolean needsKitchenPrint() {
		return !sentToKitchen;
	}

	public void setSentToKitchen(boolean sentToKitchen) {
		this.sentToKitchen = sentToKitchen;
	}

	@Override
	public String toString() {
		return getId();
	}
}
