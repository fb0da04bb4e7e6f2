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
        assertEquals("", vault.get("azure"));
        vault.put("azure", "secret-key");
        vault.put("region", "northeurope");
        assertEquals("secret-key", new Vault(app).get("azure"));
        String stored = app.getSharedPreferences("vault", Context.MODE_PRIVATE).getString("azure", "");
        assertFalse(stored.isEmpty() || stored.contains("secret"));
        vault.remove("azure");
        assertEquals("", vault.get("azure"));
        assertEquals("northeurope", vault.get("region"));
    }

    @Test public void newerVersionIsNoticedOnce() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AutomaticUpdates.Source play = context -> new AutomaticUpdates.Candidate(AutomaticUpdates.installed(context) + 4, "", false);
        assertTrue(AutomaticUpdates.run(app, play, false));
        assertEquals(1, shadowOf(manager).size());
        assertEquals(AutomaticUpdates.title(app), shadowOf(manager).getNotification(AutomaticUpdates.NOTICE).extras.getString("android.title"));
        manager.cancelAll();
        assertFalse("not due again so soon", AutomaticUpdates.run(app, play, false));
        assertTrue(AutomaticUpdates.run(app, play, true));
        assertEquals(0, shadowOf(manager).size());
    }
}
