/*
 * Reacts to every broadcast the same way without reading its action or data; each startService
 * call only asks the system to start a service and returns.
 */
package com.obnevo.av.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnevo.av.services.GetServerVirusDefsService;
import com.obnevo.av.services.UpdateNotificationService;

/**
 * Starts the scan reminder service and the virus definitions update service.
 */
public class AVUpdateNotificationReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	context.startService(new Intent(context, UpdateNotificationService.class));
    	context.startService(new Intent(context, GetServerVirusDefsService.class));
    }
}
