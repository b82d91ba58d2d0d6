package com.lorrevex.aisteps.ui.communication.chat.list.view;

/**
 * Status of file transfer request
 */
public enum FileTransferState {
	/**
	 * Declaration order fixes each constant's ordinal and compareTo ordering.
	 */
	PENDING,
	WAITING,
	FINISHED,
	CANCELED;
}
