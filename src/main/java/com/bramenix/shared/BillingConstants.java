/*
 * Holds a single license key string as a public constant.
 */
package com.bramenix.shared;

public class BillingConstants {
	public static final String LICENSE_KEY =
		    "YOUR_LICENSE_KEY";
}
