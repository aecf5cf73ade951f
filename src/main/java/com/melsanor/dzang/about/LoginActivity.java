/*
 * Shows a page whose only content is a text view with the login title; it has no input or login
 * logic.
 */
package com.melsanor.dzang.about;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.melsanor.dzang.R;

/** Login page (plain page). */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.login_title);
        setContentView(text);
    }
}
