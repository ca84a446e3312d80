// Stand-in for the Cordova 2.x host that loads these plug-ins: the older name of its plug-in base.
package com.phonegap.api;

public abstract class Plugin extends org.apache.cordova.api.Plugin {
}
