/* Stand-in for the host POS program's ShopTableStatus (not the real host code). */
package com.telvelix.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.Version;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * The changing state of one table; its id is the table's number.
 */
@Entity
public class ShopTableStatus implements PropertyOwner {

	@Id
	private Integer id;

	@Version
	private Long version;

	@Enumerated(EnumType.STRING)
	private TableStatus tableStatus = TableStatus.Available;

	/**
	 * Ids of the table's open tickets, comma separated.
	 */
	@Column(length = 4000)
	private String ticketNumbers;

	private Date lastTicketCreateTime;

	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@CollectionTable(name = "SHOP_TABLE_STATUS_PROPERTIES", joinColumns = @JoinColumn(name = "STATUS_ID"))
	@MapKeyColumn(name = "PROP_KEY")
	@Column(name = "PROP_VALUE", length = 2000)
	private Map<String, String> properties = new HashMap<>();

	public ShopTableStatus() {
	}

	public ShopTableStatus(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getVersion() {
		return version;
	}

	public TableStatus getTableStatus() {
		return tableStatus;
	}

	public void setTableStatus(TableStatus tableStatus) {
		this.tableStatus = tableStatus;
	}

	public List<String> getListOfTicketNumbers() {
		if (StringUtils.isEmpty(ticketNumbers)) {
			return new ArrayList<>();
		}
		return new ArrayList<>(Arrays.asList(ticketNumbers.split(",")));
	}

	public boolean hasTickets() {
		return !getListOfTicketNumbers().isEmpty();
	}

	public boolean hasMultipleTickets() {
		return getListOfTicketNumbers().size() > 1;
	}

	public String getTicketId() {
		List<String> numbers = getListOfTicketNumbers();
		return numbers.isEmpty() ? null : numbers.get(0);
	}

	public void addTicketNumber(String ticketNumber) {
		List<String> numbers = getListOfTicketNumbers();
		if (!numbers.contains(ticketNumber)) {
			numbers.add(ticketNumber);
		}
		ticketNumbers = String.join(",", numbers);
	}

	public void clearTicketNumbers() {
		ticketNumbers = null;
	}

	public Date getLastTicketCreateTime() {
		return lastTicketCreateTime;
	}

	public void setLastTicketCreateTime(Date lastTicketCreateTime) {
		this.lastTicketCreateTime = lastTicketCreateTime;
	}

	@Override
	public Map<String, String> getProperties() {
		return properties;
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || (obj instanceof ShopTableStatus && id != null && id.equals(((ShopTableStatus) obj).getId()));
	}

	@Override
	public int hashCode() {
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(tableStatus);
	}
}
