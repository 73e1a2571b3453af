/*
 * Holds fixed string constants: one app identifier and three numbered product identifiers.
 */
package kr.co.velrotor.app.alrimee.data;

public class MData {
	public static final String AppID = "YOUR_APP_ID";
	public static final String PID_001 = "0900377965";
	public static final String PID_002 = "0900378007";
	public static final String PID_003 = "0900378008";
}
