/*
 * Listens to proximity sensor events for a call fragment and changes the host window's brightness
 * and flags. The caller sets sensorManager and callFragment, registers this listener, and calls
 * unRegister to stop. A reading of 0 sets brightness to 0 and adds flags that keep the screen on,
 * dismiss the keyguard and turn the screen on. A reading of 5 calls the fragment's keepScreenOn
 * and sets brightness to 1.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Window;
import android.view.WindowManager;

/**
 * Makes screen display on/off according to the proximity sensor state
 */

public final class ProximityScreenController implements SensorEventListener {
    public SensorManager sensorManager;
    public AbstractCallFragment callFragment;

    public void onAccuracyChanged(Sensor sensor, int i) { }

    /** Stops listening to the proximity sensor. */
    public final void unRegister() {
        // Does nothing if no sensor manager was set.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Called when the proximity sensor state changes
     * @param event Event that occurred
     */
    public final void onSensorChanged(SensorEvent event) {
        // Only readings of exactly 0 or 5 change anything; any other value is ignored.
        // callFragment must be attached to an activity here, because getActivity() is used
        // directly.
        if (event.values[0] == 0) {
            // The attributes are changed and written back with setAttributes, because the
            // brightness change does not take effect until then.
            WindowManager.LayoutParams params = callFragment.getActivity().getWindow().getAttributes();
            Window win = callFragment.getActivity().getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            params.screenBrightness = 0;
            win.setAttributes(params);
        } else if (event.values[0] == 5) {
            callFragment.keepScreenOn();
            WindowManager.LayoutParams params = callFragment.getActivity().getWindow().getAttributes();
            params.screenBrightness = 1;
            callFragment.getActivity().getWindow().setAttributes(params);
        }
    }
}
