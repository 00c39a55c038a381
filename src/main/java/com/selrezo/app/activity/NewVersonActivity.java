/*
 * Shows the static newversion layout and does nothing else.
 */
package com.selrezo.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.selrezo.app.R;

public class NewVersonActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newversion);
	}
}
