/*
 * Displays a static parameter-error page under a titled header, with view injection applied after
 * the layout is set.
 */
package com.belmebex.herbuy101.activity;

import android.os.Bundle;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.R;
import com.lidroid.xutils.ViewUtils;

public class ParameterErrorActivity extends AymActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parameter_error);
        initActivityTitle(getString(R.string.title_activity_parameter_error),true);
        ViewUtils.inject(this);
    }
}
