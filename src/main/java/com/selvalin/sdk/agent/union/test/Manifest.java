/*
 * Holds download-manager permission name strings as constants, reached as Manifest.permission.NAME
 * from other code.
 */
package com.selvalin.sdk.agent.union.test;

public final class Manifest {
	public static final class permission {
		/**
		 * These compile-time constants are inlined into callers, so a changed value needs callers
		 * recompiled.
		 */
		public static final String ACCESS_DOWNLOAD_MANAGER="com.mozillaonline.permission.ACCESS_DOWNLOAD_MANAGER";
		public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED="com.mozillaonline.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
		public static final String SEND_DOWNLOAD_COMPLETED_INTENTS="com.mozillaonline.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
	}
}
