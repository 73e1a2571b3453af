/* Stand-in for the second ad SDK's settings class; ListActivity only declares a field of it. */
package com.cauly.android.ad;

/**
 * No members.
 */
public class AdInfo {
}
