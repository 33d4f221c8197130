/*
 * Shows the registration agreement screen: loads its layout and sets the title from a string
 * resource through initActivityTitle.
 */
package com.belmebex.herbuy101.activity;

import android.os.Bundle;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.R;

/**
 *
 * @ClassName: ProtocolProvisionActivity
 * @Description: 注册协议
 *
 */
public class ProtocolProvisionActivity extends AymActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol_provision);
		initActivityTitle(R.string.register_textxie, true);
	}
}
