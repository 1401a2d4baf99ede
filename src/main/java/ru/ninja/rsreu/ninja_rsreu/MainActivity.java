/*
 * Hosts the native side of the app: onCreate wires a NinjaMethodChannelHandler, given this
 * activity, to the channel named CHANNEL. onRequestPermissionsResult later settles the
 * MethodChannel.Result left in pendingPermissionResult.
 */
package ru.ninja.rsreu.ninja_rsreu;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import unnamed.MethodChannel;
import unnamed.NinjaMethodChannelHandler;

// The app's activity. It registers the handler of the Dart side's calls on its method channel,
// and answers a parked notification-permission request when the result comes back.
public class MainActivity extends Activity {
    public static final String CHANNEL = "ru.ninja.rsreu.ninja_rsreu/native";
    /**
     * null means no call is waiting for an answer, and a permission result that arrives then is
     * ignored.
     */
    public MethodChannel.Result pendingPermissionResult;
    public final int notificationPermissionRequestCode = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MethodChannel(CHANNEL).setMethodCallHandler(new NinjaMethodChannelHandler(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.notificationPermissionRequestCode && this.pendingPermissionResult != null) {
            MethodChannel.Result result = this.pendingPermissionResult;
            // The field is cleared before answering. A repeated callback with the same code then
            // finds null and cannot answer the call twice.
            this.pendingPermissionResult = null;
            // An empty grantResults, as when the request is cancelled, counts as denied and gives
            // false.
            result.success(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
