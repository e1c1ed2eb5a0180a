package com.dalritra.myst2_google;

/**
 * The launcher activity that FunteroMain.getStartupClass names: the app's GoogleActivity.
 */
public class FunterStartupActivity extends com.dalritra.google.GoogleActivity {
}
