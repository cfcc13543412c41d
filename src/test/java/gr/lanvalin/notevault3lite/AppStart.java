package gr.lanvalin.notevault3lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as the launcher would (README: mvn -B test -Dtest=AppStart ...): runs the
 * manifest's MAIN/LAUNCHER activity, follows each activity it starts, and writes a PNG of every
 * screen under target/screens/. It starts twice: a fresh install, whose intro is walked through
 * with its NEXT/DONE buttons, and a later start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shots;

    @Test
    public void start() throws Exception {
        Activity intro = launch("fresh-start");
        // A user reads each slide and taps the button on the right until the intro is done.
        while (!intro.isFinishing()) {
            Button next = findButton(intro.getWindow().getDecorView(), "NEXT", "DONE");
            next.performClick();
            ShadowLooper.idleMainLooper();
            if (!intro.isFinishing()) {
                shot(intro, "fresh-start");
            }
        }
        follow(intro, "fresh-start");
        launch("later-start");
    }

    private Activity launch(String run) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName())
                .asSubclass(Activity.class), main).setup().get();
        ShadowLooper.idleMainLooper();
        if (!activity.isFinishing()) {
            shot(activity, run);
        }
        follow(activity, run);
        return activity;
    }

    /** Starts and shoots each activity that the given one started, one after another. */
    private void follow(Activity from, String run) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() != null) {
            Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
            shot(started, run);
            next = shadowOf(started).getNextStartedActivity();
        }
    }

    private void shot(Activity activity, String run) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 1080;
        int height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s-%s.png", ++shots, run, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }

    private static Button findButton(View view, String... words) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            for (String word : words) {
                if (word.contentEquals(((Button) view).getText())) {
                    return (Button) view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
