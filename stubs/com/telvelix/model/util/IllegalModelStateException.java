/* Stand-in for the host POS program's IllegalModelStateException (not the real host code). */
package com.telvelix.model.util;

public class IllegalModelStateException extends Exception {
}
