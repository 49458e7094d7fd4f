/*
 * A checked exception carrying only a message string.
 */
package com.pelnenia.exception;

public class NetworkException extends Exception {
	public NetworkException(String str) {
		super(str);
	}
}
