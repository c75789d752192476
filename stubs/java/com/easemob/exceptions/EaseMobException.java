/** Stand-in for the Easemob chat SDK: the checked exception of a failed SDK call. */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
