/* Stand-in for the host POS program's ImageResourceDAO (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.ImageResource;

public class ImageResourceDAO extends BaseDAO<ImageResource> {

	private static ImageResourceDAO instance;

	public ImageResourceDAO() {
		super(ImageResource.class);
	}

	public static ImageResourceDAO getInstance() {
		if (instance == null) {
			instance = new ImageResourceDAO();
		}
		return instance;
	}
}
