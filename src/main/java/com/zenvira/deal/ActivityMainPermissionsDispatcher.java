/*
 * Routes ActivityMain's GPS feature through a runtime check for fine and coarse location
 * permission. showGpsWithPermissionCheck runs showGps at once if both permissions are held.
 * Otherwise it either hands a PermissionRequest to the activity's rationale UI or asks the system
 * directly. The activity must forward its permission results to onRequestPermissionsResult, which
 * maps them to showGps, showDeniedForGps or showNeverAskForGps.
 */
package com.zenvira.deal;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ActivityMainPermissionsDispatcher {
  private static final String[] PERMISSION_SHOWGPS = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  /**
   * Request code 0 ties the system's answer back to this feature in onRequestPermissionsResult;
   * any other code is ignored there.
   */
  private static final int REQUEST_SHOWGPS = 0;

  private ActivityMainPermissionsDispatcher() {
  }

  static void showGpsWithPermissionCheck(ActivityMain target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWGPS)) {
      target.showGps();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWGPS)) {
        target.showRationaleForGps(new ActivityMainShowGpsPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWGPS, REQUEST_SHOWGPS);
      }
    }
  }

  static void onRequestPermissionsResult(ActivityMain target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWGPS:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showGps();
      } else {
        // After a denial, a false rationale flag means the user chose not to be asked again.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWGPS)) {
          target.showNeverAskForGps();
        } else {
          target.showDeniedForGps();
        }
      }
      break;
      default:
      break;
    }
  }

  private static final class ActivityMainShowGpsPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so that a pending rationale dialog does not keep a destroyed activity alive;
     * proceed and cancel do nothing once the activity is gone.
     */
    private final WeakReference<ActivityMain> weakTarget;

    private ActivityMainShowGpsPermissionRequest(ActivityMain target) {
      this.weakTarget = new WeakReference<ActivityMain>(target);
    }

    @Override
    public void proceed() {
      ActivityMain target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWGPS, REQUEST_SHOWGPS);
    }

    @Override
    public void cancel() {
      ActivityMain target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForGps();
    }
  }
}
