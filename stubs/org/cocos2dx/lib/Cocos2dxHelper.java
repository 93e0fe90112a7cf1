// Stand-in for the Cocos2d-x engine helper (not served), with the engine patch App calls: the
// accelerometer is only taken once the user has agreed (canInit...), when the engine starts or
// right away (init...).
package org.cocos2dx.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class Cocos2dxHelper {
    private static boolean sAccelerometerAllowed;
    private static Sensor sAccelerometer;

    public static void canInitCocos2dxAccelerometer() {
        sAccelerometerAllowed = true;
    }

    public static void initCocos2dxAccelerometer() {
        Context context = Cocos2dxActivity.getContext();
        if (!sAccelerometerAllowed || context == null || sAccelerometer != null) return;
        sAccelerometer = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }
}
