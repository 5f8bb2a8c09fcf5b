/* Stand-in for the host POS program's ImageResource (not the real host code). */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.swing.ImageIcon;

@Entity
public class ImageResource extends BaseEntity {

	private String description;

	@Lob
	private byte[] imageData;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public ImageIcon getImageIcon() {
		return imageData == null ? null : new ImageIcon(imageData);
	}

	@Override
	public String toString() {
		return description;
	}
}
