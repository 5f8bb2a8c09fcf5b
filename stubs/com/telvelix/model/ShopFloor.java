/* Stand-in for the host POS program's ShopFloor (not the real host code). */
package com.telvelix.model;

import com.telvelix.model.dao.ImageResourceDAO;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.swing.ImageIcon;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A floor; its table set owns the tables' floor link, so saving the floor places and removes
 * tables (and saves new ones).
 */
@Entity
public class ShopFloor extends BaseEntity {

	private static final int DEFAULT_WIDTH = 900;
	private static final int DEFAULT_HEIGHT = 600;

	private String name;

	private Integer sortOrder = 0;

	private Integer width = 0;

	private Integer height = 0;

	private Integer btnWidth = 0;

	private Integer btnHeight = 0;

	private Integer backgroundColorCode;

	private String imageId;

	private String outletId;

	@ManyToMany(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@JoinTable(name = "SHOP_FLOOR_ORDER_TYPES", joinColumns = @JoinColumn(name = "FLOOR_ID"), inverseJoinColumns = @JoinColumn(name = "ORDER_TYPE_ID"))
	private List<OrderType> orderTypes = new ArrayList<>();

	@OneToMany(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@Cascade(CascadeType.SAVE_UPDATE)
	@JoinColumn(name = "FLOOR_ID")
	private Set<ShopTable> tables = new HashSet<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	/**
	 * The stored size, or a default for a floor never sized.
	 */
	public Dimension getFloorSize() {
		return new Dimension(width != null && width > 0 ? width : DEFAULT_WIDTH, height != null && height > 0 ? height : DEFAULT_HEIGHT);
	}

	public Integer getBtnWidth() {
		return btnWidth;
	}

	public void setBtnWidth(Integer btnWidth) {
		this.btnWidth = btnWidth;
	}

	public Integer getBtnHeight() {
		return btnHeight;
	}

	public void setBtnHeight(Integer btnHeight) {
		this.btnHeight = btnHeight;
	}

	public Integer getBackgroundColorCode() {
		return backgroundColorCode;
	}

	public Color getBackgroundColor() {
		return backgroundColorCode == null ? null : new Color(backgroundColorCode);
	}

	public void setBackgroundColor(Color color) {
		this.backgroundColorCode = color == null ? null : color.getRGB();
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public ImageIcon getImage() {
		if (imageId == null) {
			return null;
		}
		ImageResource resource = ImageResourceDAO.getInstance().get(imageId);
		return resource == null ? null : resource.getImageIcon();
	}

	public void setOutletId(String outletId) {
		this.outletId = outletId;
	}

	public List<OrderType> getOrderTypes() {
		return orderTypes;
	}

	public void setOrderTypes(List<OrderType> orderTypes) {
		this.orderTypes = orderTypes;
	}

	public Set<ShopTable> getTables() {
		return tables;
	}

	public void setTables(Set<ShopTable> tables) {
		this.tables = tables;
	}

	public void addTotables(ShopTable table) {
		tables.add(table);
	}

	@Override
	public String toString() {
		return name;
	}
}
