/*
 * Asks Play's update manager for update info and returns the available version code when an update
 * is available, otherwise 0. Operation.check before and after the wait lets a cancelled or
 * interrupted operation abort with CancellationException.
 */
package ee.talnotor.abiline;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.concurrent.TimeUnit;

/** Asks Google Play for an available update; returns its version code or 0. */
final class PlayUpdateCheck {
    static long available(Context context) throws Exception {
        return available(AppUpdateManagerFactory.create(context.getApplicationContext()));
    }
    static long available(AppUpdateManager manager) throws Exception {
        Operation.check();
        // Blocks up to 20 seconds; a timeout or failed task surfaces as an exception to the
        // caller.
        AppUpdateInfo info = Tasks.await(manager.getAppUpdateInfo(), 20, TimeUnit.SECONDS);
        Operation.check();
        return info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ? info.availableVersionCode() : 0;
    }
}
