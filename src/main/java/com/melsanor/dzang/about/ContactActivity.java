/*
 * Builds its only view in code: one TextView holding the contact text and the group number.
 */
package com.melsanor.dzang.about;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.melsanor.dzang.R;

/** Contact page: the QQ group users can join (stored "qg" value or the bundled one). */
public class ContactActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String group = getSharedPreferences("appsConfig", Context.MODE_PRIVATE).getString("qg", null);
        // An empty stored value falls back to the bundled string just as a missing one does.
        if (group == null || group.length() == 0) {
            group = getString(R.string.qq_group);
        }
        TextView text = new TextView(this);
        text.setText(getString(R.string.contact_us) + "\nQQ: " + group);
        setContentView(text);
    }
}
