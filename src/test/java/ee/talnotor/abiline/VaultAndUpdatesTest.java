/*
 * Each test gets a prepared Application. Vault is checked against what lands in its 'vault' shared
 * preferences. AutomaticUpdates is run first with a test Source offering the installed version
 * plus 4, then through the scheduled UpdateCheckJob.
 */
package ee.talnotor.abiline;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Vault's encryption and the update check that posts a notice once per version. */
@RunWith(RobolectricTestRunner.class)
public final class VaultAndUpdatesTest {
    private Application app;

    @Before public void phone() { app = Phone.prepare(); }

    @Test public void vaultKeepsValuesEncryptedAndRemovesThem() throws Exception {
        Vault vault = new Vault(app);
        // A key never stored reads as an empty string.
        assertEquals("", vault.get("azure"));
        vault.put("azure", "secret-key");
        vault.put("region", "northeurope");
        // A second Vault on the same app reads the value back. The stored preference text must be
        // non-empty and must not contain the plain value.
        assertEquals("secret-key", new Vault(app).get("azure"));
        String stored = app.getSharedPreferences("vault", Context.MODE_PRIVATE).getString("azure", "");
        assertFalse(stored.isEmpty() || stored.contains("secret"));
        // Removing one key leaves the other keys readable.
        vault.remove("azure");
        assertEquals("", vault.get("azure"));
        assertEquals("northeurope", vault.get("region"));
    }

    @Test public void newerVersionIsNoticedOnce() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AutomaticUpdates.Source play = context -> new AutomaticUpdates.Candidate(AutomaticUpdates.installed(context) + 4, "", false);
        // The first run checks and posts one notice titled with AutomaticUpdates.title.
        assertTrue(AutomaticUpdates.run(app, play, false));
        assertEquals(1, shadowOf(manager).size());
        assertEquals(AutomaticUpdates.title(app), shadowOf(manager).getNotification(AutomaticUpdates.NOTICE).extras.getString("android.title"));
        manager.cancelAll();
        assertFalse("not due again so soon", AutomaticUpdates.run(app, play, false));
        // Forcing the check runs it, but the same version is not noticed again, so nothing is
        // posted after cancelAll.
        assertTrue(AutomaticUpdates.run(app, play, true));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test public void dailyJobRunsTheCheckThroughTheManifestsService() throws Exception {
        // The pending job must point at UpdateCheckJob, which the manifest guards with
        // BIND_JOB_SERVICE.
        AutomaticUpdates.schedule(app);
        android.app.job.JobScheduler scheduler = (android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        android.content.ComponentName service = scheduler.getPendingJob(AutomaticUpdates.JOB).getService();
        assertEquals(UpdateCheckJob.class.getName(), service.getClassName());
        assertEquals(android.Manifest.permission.BIND_JOB_SERVICE, app.getPackageManager().getServiceInfo(service, 0).permission);
        UpdateCheckJob job = org.robolectric.Robolectric.buildService(UpdateCheckJob.class).create().get();
        // onStartJob returns true, so the job finishes later. The loop below waits up to 5 s (500
        // × 10 ms) for jobFinished.
        assertTrue(job.onStartJob(new android.app.job.JobParameters(null, "", AutomaticUpdates.JOB, new android.os.PersistableBundle(),
                new android.os.Bundle(), null, 0, false, false, false, null, null, null)));
        for (int i = 0; i < 500 && !shadowOf(job).getIsJobFinished(); i++) Thread.sleep(10);
        assertTrue(shadowOf(job).getIsJobFinished());
        // The check records its attempt time under 'attempt'.
        assertTrue(AutomaticUpdates.prefs(app).getLong("attempt", 0) > 0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("the store's newer version is noticed", AutomaticUpdates.title(app),
                shadowOf(manager).getNotification(AutomaticUpdates.NOTICE).extras.getString("android.title"));
    }
}
