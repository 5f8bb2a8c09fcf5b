/* Stand-in for the host POS program's ShopTable (not the real host code). */
package com.telvelix.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Transient;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.classic.Lifecycle;

/**
 * A table; its id is its table number. Its status lives in a ShopTableStatus with the same id,
 * saved together with a new table (onSave) and written on its own afterwards. The floor link is
 * written through ShopFloor's table set.
 */
@Entity
public class ShopTable implements PropertyOwner, Lifecycle {

	public static final String PROP_ID = "id"; //$NON-NLS-1$

	public static final SimpleDateFormat bookingDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$

	@Id
	private Integer id;

	private String name;

	private Integer capacity = 4;

	private Integer minCapacity = 1;

	private Integer x = 0;

	private Integer y = 0;

	private Integer width = 0;

	private Integer height = 0;

	@Column(name = "FLOOR_ID", insertable = false, updatable = false)
	private String floorId;

	@ManyToMany(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@JoinTable(name = "SHOP_TABLE_TYPES", joinColumns = @JoinColumn(name = "TABLE_ID"), inverseJoinColumns = @JoinColumn(name = "TYPE_ID"))
	private Set<ShopTableType> types = new HashSet<>();

	private Boolean deleted;

	private String currentBookingId;

	private String customerName;

	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@CollectionTable(name = "SHOP_TABLE_PROPERTIES", joinColumns = @JoinColumn(name = "TABLE_ID"))
	@MapKeyColumn(name = "PROP_KEY")
	@Column(name = "PROP_VALUE", length = 2000)
	private Map<String, String> properties = new HashMap<>();

	@OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.REMOVE)
	@PrimaryKeyJoinColumn
	private ShopTableStatus shopTableStatus = new ShopTableStatus();

	@Transient
	private Date ticketCreateTime;

	@Transient
	private int guestNumber;

	@Transient
	private boolean showStatus;

	@Transient
	private boolean reArrange;

	public ShopTable() {
	}

	public ShopTable(ShopFloor floor, Integer x, Integer y, Integer number) {
		setFloor(floor);
		this.x = x;
		this.y = y;
		setId(number);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
		if (shopTableStatus != null) {
			shopTableStatus.setId(id);
		}
	}

	public Integer getTableNumber() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getCapacity() {
		return capacity;
	}

	public void setCapacity(Integer capacity) {
		this.capacity = capacity;
	}

	public Integer getMinCapacity() {
		return minCapacity;
	}

	public void setMinCapacity(Integer minCapacity) {
		this.minCapacity = minCapacity;
	}

	public Integer getX() {
		return x;
	}

	public void setX(Integer x) {
		this.x = x;
	}

	public Integer getY() {
		return y;
	}

	public void setY(Integer y) {
		this.y = y;
	}

	public Integer getWidth() {
		return width;
	}

	public Integer getHeight() {
		return height;
	}

	public String getFloorId() {
		return floorId;
	}

	/**
	 * Sets the floor id this table shows; the stored link changes when the floor's tables are saved.
	 */
	public void setFloor(ShopFloor floor) {
		this.floorId = floor == null ? null : floor.getId();
	}

	public Set<ShopTableType> getTypes() {
		return types;
	}

	public void setTypes(Set<ShopTableType> types) {
		this.types = types;
	}

	public String getTypesAsString() {
		return types.stream().map(ShopTableType::getName).sorted().collect(Collectors.joining(", ")); //$NON-NLS-1$
	}

	public boolean isDeleted() {
		return Boolean.TRUE.equals(deleted);
	}

	public String getCurrentBookingId() {
		return currentBookingId;
	}

	public void setCurrentBookingId(String currentBookingId) {
		this.currentBookingId = currentBookingId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	@Override
	public Map<String, String> getProperties() {
		return properties;
	}

	public ShopTableStatus getShopTableStatus() {
		return shopTableStatus;
	}

	public ShopTableStatus getStatus() {
		return shopTableStatus;
	}

	public void setShopTableStatus(ShopTableStatus shopTableStatus) {
		this.shopTableStatus = shopTableStatus;
	}

	public TableStatus getTableStatus() {
		return shopTableStatus == null ? null : shopTableStatus.getTableStatus();
	}

	public void setTableStatus(TableStatus tableStatus) {
		shopTableStatus.setTableStatus(tableStatus);
	}

	public String getTicketId() {
		return shopTableStatus == null ? null : shopTableStatus.getTicketId();
	}

	public Date getTicketCreateTime() {
		return ticketCreateTime;
	}

	public void setTicketCreateTime(Date ticketCreateTime) {
		this.ticketCreateTime = ticketCreateTime;
	}

	public int getGuestNumber() {
		return guestNumber;
	}

	public void setGuestNumber(int guestNumber) {
		this.guestNumber = guestNumber;
	}

	public boolean isShowStatus() {
		return showStatus;
	}

	public void setShowStatus(boolean showStatus) {
		this.showStatus = showStatus;
	}

	public boolean isReArrange() {
		return reArrange;
	}

	public void setReArrange(boolean reArrange) {
		this.reArrange = reArrange;
	}

	@Override
	public boolean onSave(Session session) {
		if (shopTableStatus == null) {
			shopTableStatus = new ShopTableStatus();
		}
		shopTableStatus.setId(id);
		session.saveOrUpdate(shopTableStatus);
		return NO_VETO;
	}

	@Override
	public boolean onUpdate(Session session) {
		return NO_VETO;
	}

	@Override
	public boolean onDelete(Session session) {
		return NO_VETO;
	}

	@Override
	public void onLoad(Session session, Serializable id) {
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || (obj instanceof ShopTable && id != null && id.equals(((ShopTable) obj).getId()));
	}

	@Override
	public int hashCode() {
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	@Override
	public String toString() {
		return StringUtils.isNotBlank(name) ? name : String.valueOf(id);
	}
}
