/*
 * Keeps a bound connection to the app's SIP service and exposes it as an ISipService. Binding
 * starts in the constructor. onServiceConnected fills sipService, and onServiceDisconnected clears
 * it and rebinds after one second on a new thread. getSipService also starts a bind when the field
 * is null, but binding is asynchronous, so that same call still returns null until the connection
 * callback runs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.inject.Inject;

public class SipServiceConnector {

    static final String TAG = SipServiceConnector.class.getName();

    /**
     * Null until the first connection and again after each disconnect.
     */
    ISipService sipService;
    final Context context;

    @Inject
    public SipServiceConnector(Context context) {
        this.context = context;
        bindSipService(context);
    }

    /**
     * Field initializers run before the constructor body, so this connection already exists when
     * the constructor calls bindSipService.
     */
    private ServiceConnection serviceConnection =  new ServiceConnection() {
    	public final void onServiceConnected(ComponentName serviceName, IBinder iBinder) {
            sipService = SipServiceStub.asInterface(iBinder);
            AppLog.debug(TAG, "onServiceConnected ");
        }

        public final void onServiceDisconnected(ComponentName name) {
            AppLog.debug(TAG, "onServiceDisconnected ");
            sipService = null;
            new Thread() {
                public final void run() {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        AppLog.error(TAG, "onServiceDisconnected", e);
                    }
                    bindSipService(context);
                }
            }.start();
        }
    };

    /**
     * Each call made while unbound issues another bindService with the same connection object.
     */
    public final ISipService getSipService() {
        if (this.sipService == null)
            bindSipService(this.context);
        AppLog.debug(TAG, "getSipService service = " + this.sipService);
        return this.sipService;
    }

    public final void bindSipService(Context context) {
        // BIND_AUTO_CREATE creates the service if it is not running. The
        // target is matched by an action string within this package (Android 5.0 and later reject
        // implicit service intents).
        context.bindService(new Intent("com.tlccomsip.service.SipService").setPackage(context.getPackageName()), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }
 }
