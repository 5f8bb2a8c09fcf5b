/* Stand-in for the maker's common library's License (not the real library code). */
package com.orocube.common.util;

/**
 * A product licence. Nothing here implements it: no licence exists.
 */
public interface License {

	String getHolderEmail();
}
