/* Stand-in for the push SDK's PushConsts (not served by any registry): the values of the "action"
 * extra in the broadcast the push service sends to the app. */
package com.igexin.sdk;

public class PushConsts {
	/** A push message: the "payload" extra holds its bytes. */
	public static final int GET_MSG_DATA = 10001;
	/** The client id: the "clientid" extra holds it. */
	public static final int GET_CLIENTID = 10002;
}
