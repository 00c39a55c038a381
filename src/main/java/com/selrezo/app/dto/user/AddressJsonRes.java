/*
 * Response that returns address data as a single JSON string beside the CommonRes fields.
 */
package com.selrezo.app.dto.user;

import com.selrezo.app.dto.common.CommonRes;

public class AddressJsonRes extends CommonRes {

	private String addressjson;

	public String getAddressjson() {
		return addressjson;
	}

	public void setAddressjson(String addressjson) {
		this.addressjson = addressjson;
	}
	
}
