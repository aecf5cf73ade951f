/*
 * Shows the privacy_setting string resource in a single TextView as the whole content.
 */
package com.melsanor.dzang.parallelad;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.melsanor.dzang.R;

/** Privacy settings page (plain page). */
public class PrivacySettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.privacy_setting);
        setContentView(text);
    }
}
