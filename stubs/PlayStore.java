// Stand-in for Google Play's in-app update service, which these machines lack: a Robolectric shadow of
// AppUpdateManagerFactory that hands out the library's own FakeAppUpdateManager, answering the
// versionCode that stubs/play/app-update.properties holds, read at each check (an update is available
// when it is newer than the installed one). Nothing else of Play is stood in for.
package ee.talnotor.abiline;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

@Implements(AppUpdateManagerFactory.class)
public class PlayStore {
    @Implementation
    protected static AppUpdateManager create(Context context) {
        Properties release = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get("stubs", "play", "app-update.properties"))) {
            release.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        int code = Integer.parseInt(release.getProperty("versionCode", "0").trim());
        FakeAppUpdateManager manager = new FakeAppUpdateManager(context);
        if (code > AutomaticUpdates.installed(context)) manager.setUpdateAvailable(code);
        else manager.setUpdateNotAvailable();
        return manager;
    }
}
