/* Stand-in for the host POS program's CacheRefreshListener (not the real host code). */
package com.telvelix.model.util;

public interface CacheRefreshListener {

	void cacheRefreshed();
}
