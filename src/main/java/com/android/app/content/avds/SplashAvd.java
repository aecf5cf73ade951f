package com.android.app.content.avds;

/** A splash ad: shown full size in the splash container. */
public class SplashAvd extends BaseAvd {
}
