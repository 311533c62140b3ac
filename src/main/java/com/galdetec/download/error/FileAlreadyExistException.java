/*
 * A checked exception that carries only a message string and no cause.
 */
package com.galdetec.download.error;

public class FileAlreadyExistException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String message) {
		super(message);
	}
}
