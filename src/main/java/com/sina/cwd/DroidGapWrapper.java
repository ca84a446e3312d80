package com.sina.cwd;

import android.os.Bundle;

import org.apache.cordova.DroidGap;

public class DroidGapWrapper extends DroidGap {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appurl = getIntent().getStringExtra("appurl");
        loadUrl(appurl != null ? appurl : "file:///android_asset/www/index.html");
    }
}
