package ee.talnotor.abiline;

import android.app.Activity;
import android.os.Bundle;

/** The update notification's target: opens the cached newer version and closes. */
public final class UpdateNoticeActivity extends Activity {
	@Override protected void onCreate(Bundle saved) {
		super.onCreate(saved);
		AutomaticUpdates.Candidate update = AutomaticUpdates.cached(this);
		try {
			if (update != null) AutomaticUpdates.open(this, update);
		} catch (RuntimeException ignored) {}
		finish();
	}
}
