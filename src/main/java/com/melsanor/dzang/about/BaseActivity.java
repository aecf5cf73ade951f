package com.melsanor.dzang.about;

import androidx.fragment.app.FragmentActivity;

/** Base of the app's pages; a FragmentActivity so pages can show fragment dialogs. */
public class BaseActivity extends FragmentActivity {
}
