/* Stand-in for the host POS program's ReorderType (not the real host code). */
package com.telvelix.model.ext;

public enum ReorderType {
	TICKET_REORDER
}
