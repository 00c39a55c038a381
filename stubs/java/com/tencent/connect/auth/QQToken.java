/*
 * Stand-in for the Tencent (QQ) SDK's QQToken (not served by any registry): the app's QQ
 * credentials, handed from Tencent to UserInfo; nothing here reads them.
 */
package com.tencent.connect.auth;

public class QQToken {

	public QQToken(String appId) {
	}
}
