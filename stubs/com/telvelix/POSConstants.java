/* Stand-in for the host POS program's POSConstants (not the real host code). */
package com.telvelix;

/**
 * Texts the host shares with its plug-ins.
 */
public class POSConstants {
	public static final String ADD = "Add"; //$NON-NLS-1$
	public static final String CANCEL = "Cancel"; //$NON-NLS-1$
	public static final String CLOSE = "Close"; //$NON-NLS-1$
	public static final String CONFIRM = "Confirm"; //$NON-NLS-1$
	public static final String CONFIRM_DELETE = "Are you sure you want to delete it?"; //$NON-NLS-1$
	public static final String DELETE = "Delete"; //$NON-NLS-1$
	public static final String DESCRIPTION = "Description"; //$NON-NLS-1$
	public static final String EDIT = "Edit"; //$NON-NLS-1$
	public static final String END_TIME = "End time"; //$NON-NLS-1$
	public static final String ERROR_MESSAGE = "An unexpected error occurred. "; //$NON-NLS-1$
	public static final String NAME = "Name"; //$NON-NLS-1$
	public static final String OK = "OK"; //$NON-NLS-1$
	public static final String ORDER_INFO = "Order info"; //$NON-NLS-1$
	public static final String REFRESH = "Refresh"; //$NON-NLS-1$
	public static final String REORDER_TICKET_BUTTON_TEXT = "Reorder"; //$NON-NLS-1$
	public static final String SAVE = "Save"; //$NON-NLS-1$
	public static final String SAVE_BUTTON_TEXT = "Save"; //$NON-NLS-1$
	public static final String SEND_TO_KITCHEN = "Send to kitchen"; //$NON-NLS-1$
	public static final String SETTLE = "Settle"; //$NON-NLS-1$
	public static final String SPLIT_TICKET = "Split ticket"; //$NON-NLS-1$
	public static final String START_TIME = "Start time"; //$NON-NLS-1$
}
