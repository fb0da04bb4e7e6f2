// Stand-in for the phone's location service where Robolectric has none: proximity alerts. It keeps
// the alerts that the app adds and, when the host's phone arrives somewhere (`arrive LAT LON`),
// sends the entering broadcast for each alert whose circle holds the new location, as Android does.
package ee.talnotor.abiline;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@Implements(LocationManager.class)
public class ProximityLocationManager extends ShadowLocationManager {
    private static final class Alert {
        final double lat, lon;
        final float radius;
        final PendingIntent intent;
        boolean inside;
        Alert(double lat, double lon, float radius, PendingIntent intent) { this.lat = lat; this.lon = lon; this.radius = radius; this.intent = intent; }
    }

    /** The phone has one location service, whichever context the app asks through. */
    private static final List<Alert> alerts = new ArrayList<>();

    /** A restart clears every proximity alert. */
    public static void clear() { alerts.clear(); }

    @Implementation
    protected void addProximityAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
        removeProximityAlert(intent);
        alerts.add(new Alert(latitude, longitude, radius, intent));
    }

    @Implementation
    protected void removeProximityAlert(PendingIntent intent) {
        alerts.removeIf(alert -> alert.intent.equals(intent));
    }

    /** The phone reports this location from GPS; alerts whose circle it enters fire. */
    public static void arrive(Context context, double lat, double lon) throws PendingIntent.CanceledException {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ProximityLocationManager shadow = (ProximityLocationManager) shadowOf(manager);
        shadow.simulateLocation(location);
        for (Alert alert : new ArrayList<>(alerts)) {
            float[] distance = new float[1];
            Location.distanceBetween(lat, lon, alert.lat, alert.lon, distance);
            boolean inside = distance[0] <= alert.radius;
            if (inside && !alert.inside)
                alert.intent.send(context, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
            alert.inside = inside;
        }
    }
}
