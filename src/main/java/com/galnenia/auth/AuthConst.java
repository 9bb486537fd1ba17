/*
 * Shared integer timing constants, both given in milliseconds.
 */
package com.galnenia.auth;

public class AuthConst {
	public static final int TIMEOUT_VALUE = 5000;		// 5sec
	public static final int WAITFORSERVER = 2000;		// 2sec
}
