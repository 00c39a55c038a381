/*
 * Holds the request path string of the OAuth token endpoint as a constant.
 */
package com.selrezo.app.dto.auth;

public class IOAuth {

	public static final String APIUQ_OAUTH_TOKEN = "/oauth/token/get"; // 得到Token令牌(oauth)
}
