/*
 * Shows a decoded reminder with a stop button and, the first time the window gains focus while
 * started, checks on a background thread whether the reminder is still valid before starting
 * SpokenAlertService with it. The attempted flag is kept in saved state, so a rotation or a later
 * return to focus never starts speech a second time. A preference listener copies each
 * "last-result" write by the service into the status line while the screen is visible. Leaving the
 * screen, except for a configuration change, stops the service.
 */
package ee.talnotor.abiline;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** Shows a spoken reminder and starts reading it aloud once the window has focus. */
public final class SpokenAlertActivity extends Activity {
	/**
	 * Main-looper handler through which the listener and the background check update views;
	 * onDestroy drops whatever is still pending on it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SharedPreferences prefs;
	private TextView state;
	private String item;
	/**
	 * Set once a start has been tried and restored from the saved bundle, so only one attempt is
	 * made for this screen, even across recreation.
	 */
	private boolean attempted;
	/**
	 * True between onStart and onStop; posted callbacks check it so a hidden screen neither
	 * updates its text nor starts the service.
	 */
	private boolean visible;
	/**
	 * Only the "last-result" key matters, and the text update is posted to the main handler so it
	 * runs there and is dropped if the screen has stopped.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener changes = (shared, key) -> {
		if ("last-result".equals(key))
			handler.post(() -> {
				if (visible) state.setText(shared.getString(key, ""));
			});
	};

	/**
	 * Returns the English text passed through I18n when I18n.english is set, otherwise the
	 * Estonian literal unchanged.
	 */
	private String tr(String estonian, String english) {
		return I18n.english ? I18n.es(english) : estonian;
	}

	@Override public void onCreate(Bundle saved) {
		SpokenAlerts.english(this);
		SharedPreferences appearance = getSharedPreferences("appearance", MODE_PRIVATE);
		UiPalette palette = new UiPalette(appearance.getBoolean("dark", false));
		// The theme has to be chosen before super.onCreate and before any view is built, or the
		// window would not use it.
		setTheme(palette.dark ? android.R.style.Theme_Material_NoActionBar : android.R.style.Theme_Material_Light_NoActionBar);
		super.onCreate(saved);
		// A fresh launch has no bundle, so attempted starts false; a recreated screen keeps the
		// earlier value.
		attempted = saved != null && saved.getBoolean("attempted");
		item = getIntent().getStringExtra("item");
		// FLAG_SECURE keeps the reminder text out of screenshots and the recent-apps preview.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Converts 24 dp to pixels; at density 2.0 this gives 48 px on each side.
		int pad = (int) (24 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(palette.background);
		TextView heading = new TextView(this);
		heading.setText(tr("Loe ette", "Read aloud"));
		heading.setTextSize(26);
		heading.setTextColor(palette.ink);
		layout.addView(heading);
		TextView copy = new TextView(this);
		copy.setTextSize(20);
		copy.setTextColor(palette.ink);
		try {
			copy.setText(SpokenAlerts.decode(item).speech(I18n.english));
		} catch (Exception e) {
			// A payload that fails to decode leaves the text empty and clears item, so the focus
			// check later reports the reminder as expired instead of starting speech.
			item = null;
		}
		layout.addView(copy);
		state = new TextView(this);
		state.setTextSize(16);
		state.setTextColor(palette.muted);
		state.setPadding(0, pad, 0, pad);
		layout.addView(state);
		// This hint is replaced by later "last-result" writes or by the focus check's messages.
		state.setText(tr("Hoia see vaade ettelugemise ajal avatuna. Vaikne režiim ja Mitte segada jäävad kehtima.",
			"Keep this screen open during speech. Silent mode and Do Not Disturb still apply."));
		Button stop = new Button(this);
		stop.setText(tr("Peata ja sulge", "Stop and close"));
		// Stops the service directly before finishing; onStop would stop it too, but only once the
		// screen actually stops.
		stop.setOnClickListener(view -> {
			stopService(new Intent(this, SpokenAlertService.class));
			finish();
		});
		layout.addView(stop);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
		// Registered only after state exists, because the listener writes into it.
		prefs = SpokenAlerts.prefs(this);
		prefs.registerOnSharedPreferenceChangeListener(changes);
	}

	@Override protected void onStart() {
		super.onStart();
		visible = true;
	}

	@Override public void onWindowFocusChanged(boolean focused) {
		super.onWindowFocusChanged(focused);
		// Needs both window focus and a started screen; after the first attempt every later focus
		// change returns here.
		if (!focused || !visible || attempted) return;
		attempted = true;
		new Thread(() -> {
			boolean valid = false;
			try {
				// A null item, a decode failure or any exception from stillValid all count as not
				// valid.
				valid = item != null && SpokenAlerts.stillValid(this, SpokenAlerts.decode(item));
			} catch (Exception ignored) {}
			// Copied into a final local so the posted lambda can capture it.
			boolean ready = valid;
			handler.post(() -> {
				// The screen may have been left or be finishing while the check ran; then nothing
				// is started or shown.
				if (!visible || isFinishing()) return;
				if (!ready) {
					state.setText(tr("Meeldetuletus on aegunud, muudetud või häälteavitused on välja lülitatud.",
						"The reminder expired, changed, or spoken reminders are off."));
					return;
				}
				try {
					// If starting the foreground service throws, the status line says so and the
					// reminder text stays on screen.
					startForegroundService(new Intent(this, SpokenAlertService.class)
						.putExtra("item", item));
				} catch (Exception e) {
					state.setText(tr("Ettelugemist ei saanud käivitada. Meeldetuletuse tekst on üleval alles.",
						"Could not start speech. The reminder text is still shown above."));
				}
			});
		}, "spoken-retry").start();
	}

	@Override protected void onSaveInstanceState(Bundle saved) {
		saved.putBoolean("attempted", attempted);
		super.onSaveInstanceState(saved);
	}

	/**
	 * Leaving the screen also stops any speech it started; a rotation, which recreates the screen,
	 * lets it go on.
	 */
	@Override protected void onStop() {
		// Cleared first so callbacks still in flight see the screen as hidden.
		visible = false;
		if (!isChangingConfigurations()) stopService(new Intent(this, SpokenAlertService.class));
		super.onStop();
	}

	@Override protected void onDestroy() {
		// Undoes the registration made in onCreate and drops posted work that would otherwise
		// touch views after destruction.
		prefs.unregisterOnSharedPreferenceChangeListener(changes);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
