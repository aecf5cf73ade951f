/*
 * Opens the help and feedback web page by handing its url to WebViewActivity through the launching
 * intent.
 */
package com.melsanor.dzang.about;

import android.os.Bundle;

import com.galtenor.kxqp.util.CommonData;
import com.melsanor.dzang.common.WebViewActivity;

/** Help and feedback: the web page at CommonData.HELP_FEEDBACK_URL. */
public class FeedbackActivity extends WebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The url goes into the intent before super.onCreate, so it is already there for anything
        // the parent reads during its own onCreate.
        getIntent().putExtra("click_url", CommonData.HELP_FEEDBACK_URL);
        super.onCreate(savedInstanceState);
    }
}
