// The host that `./start FILE` runs: a phone under Robolectric that starts MainActivity as a
// launcher does and plays FILE one step a line (see README), printing what the screen shows.
package ee.talnotor.abiline;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Reads the script named by the phone.script property, skips blank lines, relaunches a closed app
 * before any step but reboot, and dispatches each line by its prefix, typing any unmatched line as
 * text; a failing step prints its exception and play goes on. After each step it prints screen
 * texts, notifications, opened pages, mail and speech, and at the end it draws the front window at
 * 1080 by 2200 into target/phone.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "et")
@ConscryptMode(ConscryptMode.Mode.OFF)
public final class PhoneHost {
    private static SpeechServer speech;
    @Test public void play() throws Exception {
        List<String> steps = Files.readAllLines(new File(System.getProperty("phone.script")).toPath(), StandardCharsets.UTF_8);
        MailServer mail = new MailServer();
        speech = new SpeechServer();
        UpdateSite updates = new UpdateSite(new File("stubs/updates"));
        Phone phone = Phone.start();
        print(phone, mail, "start");
        for (String step : steps) {
            if (step.trim().isEmpty()) continue;
            try {
                if (phone.closed() && !step.equals("reboot")) phone.launch();
                if (step.startsWith("fill ")) {
                    String[] parts = step.substring(5).split("=", 2);
                    phone.fill(parts[0].trim(), parts[1].trim());
                } else if (step.matches("wait \\d+")) phone.waitMinutes(Integer.parseInt(step.substring(5)));
                else if (step.startsWith("voice ")) phone.voice(step.substring(6).trim(), speech);
                else if (step.startsWith("notice ")) {
                    String[] notice = step.substring(7).split("\\|", 3);
                    phone.notice(notice[0].trim(), notice[1].trim(), notice[2].trim());
                } else if (step.startsWith("mail ")) {
                    String[] letter = step.substring(5).split("\\|", 3);
                    mail.deliver(letter[0].trim(), letter[1].trim(), letter[2].trim());
                } else if (step.startsWith("arrive ")) {
                    String[] point = step.substring(7).trim().split("\\s+");
                    phone.arrive(Double.parseDouble(point[0]), Double.parseDouble(point[1]));
                } else if (step.startsWith("tap ")) {
                    String[] notice = step.substring(4).split("\\|", 2);
                    phone.tapNotification(notice[0].trim(), notice.length > 1 ? notice[1].trim() : null);
                } else if (step.equals("reboot")) phone.reboot();
                else phone.type(step);
                phone.follow();
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            print(phone, mail, step);
        }
        if (phone.closed()) phone.launch();
        View root = phone.front().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2200);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(1080, 2200, android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        mail.stop();
        speech.stop();
        updates.stop();
        try (FileOutputStream out = new FileOutputStream("target/phone.png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(Phone phone, MailServer mail, String step) throws Exception {
        System.out.println(">>> " + step);
        if (phone.closed()) System.out.println("app closed");
        else for (String text : phone.texts()) System.out.println(text);
        for (String notice : phone.newNotifications()) System.out.println("notification: " + notice);
        for (String page : phone.opened()) System.out.println("opened: " + page);
        for (String letter : mail.sent()) System.out.println("mail out: " + letter);
        for (String said : phone.spoken(speech)) System.out.println("spoken: " + said);
    }
}
