/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.belmebex.herbuy101;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.belmebex.herbuy101.permission.JPUSH_MESSAGE";
	}
}
