/* Stand-in for the in-app billing SDK's item authorisation record. */
package com.feelingk.iap.net;

public class ItemAuthInfo {
	public int pCount;
	public byte[] pExpireDate;
	public byte[] pToken;
}
