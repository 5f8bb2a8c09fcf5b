/* Stand-in for the host POS program's property methods of its entities (not the real host code). */
package com.telvelix.model;

import java.util.Map;

public interface PropertyOwner {

	Map<String, String> getProperties();

	default void addProperty(String key, String value) {
		getProperties().put(key, value);
	}

	default String getProperty(String key) {
		return getProperties().get(key);
	}

	default String getProperty(String key, String defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : value;
	}

	default void removeProperty(String key) {
		getProperties().remove(key);
	}

	default boolean hasProperty(String key) {
		return getProperties().containsKey(key);
	}

	default boolean getBooleanProperty(String key, boolean defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
