/*
 * Gets one current location fix from the GPS and network providers and passes it to a Result
 * callback. start registers for updates on each enabled provider. onLocationChanged keeps the most
 * accurate recent fix and finishes early once a fix is within 50 metres. Otherwise a 25-second
 * timer settles for the best fix within 200 metres or reports an error. cancel runs on every exit
 * path and clears the active flag, the pending timer and the listener registration, so a new start
 * replaces any earlier request.
 */
package ee.talnotor.abiline;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

final class CurrentPlaceFix implements LocationListener {
    interface Result { void found(Location location); void error(String message); }
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Result result;
    private Location best;
    private boolean active;

    CurrentPlaceFix(Context context) { manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); }

    void start(Result callback) {
        // Cancelling first stops the previous request's timer and updates before the new callback
        // is stored. If neither provider is enabled, the IllegalStateException falls to the
        // generic catch, and its message goes to the callback.
        cancel();
        result = callback; active = true; best = null;
        try {
            boolean started = false;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!manager.isProviderEnabled(provider)) continue;
                // Asks for updates every 1000 ms with no minimum distance, delivered on the main
                // looper. The timeout handler runs on the same thread, so best and active are only
                // touched from one thread.
                manager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper()); started = true;
            }
            if (!started) throw new IllegalStateException(I18n.english ? I18n.es("Turn on phone location.") : "Lülita telefoni asukoht sisse.");
            // After the timeout, accept the best fix so far if it is reasonably accurate.
            handler.postDelayed(() -> {
                // active is already false if an accurate fix finished the request or cancel ran,
                // so a leftover timer does nothing.
                if (!active) return; Location fallback = best; cancel();
                if (fallback != null && fallback.getAccuracy() <= 200) callback.found(fallback);
                else callback.error(I18n.english ? I18n.es("No precise location. Try outdoors, use address search or enter coordinates.") : "Täpset asukohta ei saanud. Proovi õues, otsi aadressi või sisesta koordinaadid.");
            }, 25_000);
        } catch (SecurityException denied) {
            // requestLocationUpdates throws SecurityException when location permission is not
            // granted, so this branch points the user to settings.
            cancel(); callback.error(PrivacyText.pick("Luba seadetes asukoha kasutamine.", "Allow location access in Settings.", "Permite el acceso a la ubicación en Ajustes."));
        } catch (Exception ex) { cancel(); callback.error(ex.getMessage() == null ? I18n.es("Location unavailable") : ex.getMessage()); }
    }

    @Override public void onLocationChanged(Location location) {
        if (!active || !location.hasAccuracy()) return;
        // Age in milliseconds: boot-relative now minus the fix's nanosecond timestamp divided down
        // to ms. Cached fixes older than two minutes are skipped.
        long age = SystemClock.elapsedRealtime() - location.getElapsedRealtimeNanos() / 1000000;
        if (age > 120_000) return;
        if (best == null || location.getAccuracy() < best.getAccuracy()) best = location;
        // The callback is read before cancel and invoked after the listener is removed, so no
        // further updates reach this request.
        if (location.getAccuracy() <= 50) { Result callback = result; cancel(); callback.found(location); }
    }

    void cancel() { active = false; handler.removeCallbacksAndMessages(null); try { manager.removeUpdates(this); } catch (Exception ignored) {} }
    @Override public void onProviderEnabled(String provider) {}
    @Override public void onProviderDisabled(String provider) {}
    @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
}
