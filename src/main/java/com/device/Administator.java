package com.device;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device administrator UninstallProtAct turns on and off. It asks for no policy
 * (res/xml/device_admin.xml): being active is what keeps the app from being uninstalled.
 */
public class Administator extends DeviceAdminReceiver {
}
