/*
 * For an alarm with SpokenAlerts.ACTION and a data URI, claims the item named by the URI's last
 * path segment, posts its notification and starts SpokenAlertService with the item as JSON. Any
 * other broadcast reschedules the jobs and refreshes the schedule when spoken alerts are enabled.
 * All work runs on a thread kept alive by goAsync, and any exception is stored under "error".
 */
package ee.talnotor.abiline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handles spoken-alert alarms and refreshes the schedule on other broadcasts. */
public final class SpokenAlertReceiver extends BroadcastReceiver {
	@Override public void onReceive(Context context, Intent intent) {
		// goAsync keeps the broadcast pending until finish, which the finally block calls once on
		// every path.
		PendingResult result = goAsync();
		// The application context is used because the thread outlives this onReceive call.
		Context app = context.getApplicationContext();
		new Thread(() -> {
			try {
				if (SpokenAlerts.ACTION.equals(intent.getAction()) && intent.getData() != null) {
					SpokenAlertPlan.Item item = SpokenAlerts.claim(app,
						intent.getData().getLastPathSegment());
					// A null claim, or alerts disabled or not allowed, ends without any
					// notification or speech.
					if (item != null && SpokenAlerts.enabled(app) && SpokenAlerts.allowed(app)) {
						SpokenAlerts.manager(app).notify(SpokenAlerts.notificationId(item),
							SpokenAlerts.notification(app, item, false));
						try {
							app.startForegroundService(new Intent(app, SpokenAlertService.class)
								.putExtra("item", SpokenAlerts.json(item)));
						} catch (Exception e) {
							// Posts under the same id with the fallback flag set, so it replaces
							// the notification shown just before.
							SpokenAlerts.manager(app).notify(SpokenAlerts.notificationId(item),
								SpokenAlerts.notification(app, item, true));
						}
					}
				} else if (SpokenAlerts.enabled(app)) {
					// Jobs are rescheduled before the refresh, so a failing refresh still leaves
					// them scheduled.
					SpokenAlerts.jobs(app);
					SpokenAlerts.refresh(app);
				}
			} catch (Exception e) {
				SpokenAlerts.prefs(app).edit().putString("error",
					e.getMessage() == null ? I18n.es("Alert failed") : e.getMessage()).apply();
			} finally {
				result.finish();
			}
		}, "spoken-alarm").start();
	}
}
