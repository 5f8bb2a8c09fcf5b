/* Stand-in for the host POS program's Store (not the real host code). */
package com.telvelix.model;

import java.awt.Color;

import javax.persistence.Entity;
import javax.persistence.Version;

/**
 * The restaurant: how table buttons are drawn (labels, font sizes, colours by status, size).
 */
@Entity
public class Store extends BaseEntity {

	@Version
	private Long version;

	private String name;

	private boolean showTableNameOnTable;
	private boolean showTableNumberOnTable = true;
	private boolean showServerNameOnTable = true;
	private boolean showTokenNumberOnTable;
	private boolean showCustomerNameOnTable = true;
	private boolean showResIdOnTable = true;
	private boolean showTableStatusOnTable = true;

	private Integer tablePrimaryFontSize = 16;
	private Integer tableSecondaryFontSize = 11;

	private Integer tableFreeForeColor = Color.BLACK.getRGB();
	private Integer tableFreeBGColor = Color.WHITE.getRGB();
	private Integer tableBookForeColor = Color.BLACK.getRGB();
	private Integer tableBookBGColor = new Color(255, 200, 0).getRGB();
	private Integer tableSeatForeColor = Color.BLACK.getRGB();
	private Integer tableSeatBGColor = new Color(120, 190, 255).getRGB();
	private Integer tableServingForeColor = Color.WHITE.getRGB();
	private Integer tableServingBGColor = new Color(200, 40, 40).getRGB();

	private Integer tableBtnWidth = 100;
	private Integer tableBtnHeight = 100;

	public Store() {
	}

	public Store(String name) {
		this.name = name;
	}

	private static Color toColor(Integer rgb) {
		return rgb == null ? null : new Color(rgb);
	}

	private static Integer toRgb(Color color) {
		return color == null ? null : color.getRGB();
	}

	public boolean isShowTableNameOnTable() {
		return showTableNameOnTable;
	}

	public void setShowTableNameOnTable(boolean showTableNameOnTable) {
		this.showTableNameOnTable = showTableNameOnTable;
	}

	public boolean isShowTableNumberOnTable() {
		return showTableNumberOnTable;
	}

	public void setShowTableNumberOnTable(boolean showTableNumberOnTable) {
		this.showTableNumberOnTable = showTableNumberOnTable;
	}

	public boolean isShowServerNameOnTable() {
		return showServerNameOnTable;
	}

	public void setShowServerNameOnTable(boolean showServerNameOnTable) {
		this.showServerNameOnTable = showServerNameOnTable;
	}

	public boolean isShowTokenNumberOnTable() {
		return showTokenNumberOnTable;
	}

	public void setShowTokenNumberOnTable(boolean showTokenNumberOnTable) {
		this.showTokenNumberOnTable = showTokenNumberOnTable;
	}

	public boolean isShowCustomerNameOnTable() {
		return showCustomerNameOnTable;
	}

	public void setShowCustomerNameOnTable(boolean showCustomerNameOnTable) {
		this.showCustomerNameOnTable = showCustomerNameOnTable;
	}

	public boolean isShowResIdOnTable() {
		return showResIdOnTable;
	}

	public void setShowResIdOnTable(boolean showResIdOnTable) {
		this.showResIdOnTable = showResIdOnTable;
	}

	public boolean isShowTableStatusOnTable() {
		return showTableStatusOnTable;
	}

	public void setShowTableStatusOnTable(boolean showTableStatusOnTable) {
		this.showTableStatusOnTable = showTableStatusOnTable;
	}

	public Integer getTablePrimaryFontSize() {
		return tablePrimaryFontSize;
	}

	public void setTablePrimaryFontSize(Integer tablePrimaryFontSize) {
		this.tablePrimaryFontSize = tablePrimaryFontSize;
	}

	public Integer getTableSecondaryFontSize() {
		return tableSecondaryFontSize;
	}

	public void setTableSecondaryFontSize(Integer tableSecondaryFontSize) {
		this.tableSecondaryFontSize = tableSecondaryFontSize;
	}

	public Color getTableFreeForeColor() {
		return toColor(tableFreeForeColor);
	}

	public void setTableFreeForeColor(Color color) {
		tableFreeForeColor = toRgb(color);
	}

	public Color getTableFreeBGColor() {
		return toColor(tableFreeBGColor);
	}

	public void setTableFreeBGColor(Color color) {
		tableFreeBGColor = toRgb(color);
	}

	public Color getTableBookForeColor() {
		return toColor(tableBookForeColor);
	}

	public void setTableBookForeColor(Color color) {
		tableBookForeColor = toRgb(color);
	}

	public Color getTableBookBGColor() {
		return toColor(tableBookBGColor);
	}

	public void setTableBookBGColor(Color color) {
		tableBookBGColor = toRgb(color);
	}

	public Color getTableSeatForeColor() {
		return toColor(tableSeatForeColor);
	}

	public void setTableSeatForeColor(Color color) {
		tableSeatForeColor = toRgb(color);
	}

	public Color getTableSeatBGColor() {
		return toColor(tableSeatBGColor);
	}

	public void setTableSeatBGColor(Color color) {
		tableSeatBGColor = toRgb(color);
	}

	public Color getTableServingForeColor() {
		return toColor(tableServingForeColor);
	}

	public void setTableServingForeColor(Color color) {
		tableServingForeColor = toRgb(color);
	}

	public Color getTableServingBGColor() {
		return toColor(tableServingBGColor);
	}

	public void setTableServingBGColor(Color color) {
		tableServingBGColor = toRgb(color);
	}

	public Integer getTableBtnWidth() {
		return tableBtnWidth;
	}

	public void setTableBtnWidth(Integer tableBtnWidth) {
		this.tableBtnWidth = tableBtnWidth;
	}

	public Integer getTableBtnHeight() {
		return tableBtnHeight;
	}

	public void setTableBtnHeight(Integer tableBtnHeight) {
		this.tableBtnHeight = tableBtnHeight;
	}

	@Override
	public String toString() {
		return name;
	}
}
