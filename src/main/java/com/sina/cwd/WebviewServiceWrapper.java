package com.sina.cwd;

import org.apache.cordova.sina.alarm.WebviewService;

public class WebviewServiceWrapper extends WebviewService {
}
