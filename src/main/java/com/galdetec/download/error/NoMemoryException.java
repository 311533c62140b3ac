/*
 * A checked exception that carries only a message string and no cause.
 */
package com.galdetec.download.error;

public class NoMemoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoMemoryException(String message) {
		super(message);
	}
}
