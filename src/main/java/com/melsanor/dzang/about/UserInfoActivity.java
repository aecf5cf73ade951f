/*
 * Shows a page whose only content is a text view with the user info title.
 */
package com.melsanor.dzang.about;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.melsanor.dzang.R;

/** The logged-in user's info page (plain page). */
public class UserInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.user_info_title);
        setContentView(text);
    }
}
