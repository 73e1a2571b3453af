/* Stand-in for the in-app billing SDK's item record. */
package com.feelingk.iap.net;

public class ItemAuth {
	public String pId;
	public String pName;
}
