/* Stand-in for the in-app billing SDK's item-use record. */
package com.feelingk.iap.net;

public class ItemUse {
	public String pId;
	public String pName;
	public int pCount;
}
