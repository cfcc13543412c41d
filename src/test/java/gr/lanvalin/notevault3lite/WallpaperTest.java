/*
 * Tests the live-wallpaper feature under Robolectric with native graphics. It covers the settings
 * activity's dialogs, permission flow and gallery pick, then its preview controls and the prefs
 * they write. It also covers the colour picker's apply, cancel and back paths, and what the
 * wallpaper engine draws. The tests share state only through the app's SharedPreferences files
 * (lwp_prefs, lwp_note_t, lwp_note, note_x_axis, note_y_axis) and the locks counter. Each test
 * seeds the prefs before it builds the activity or service, so the first screen or frame is made
 * from those values. The helpers build solid bitmaps, press buttons on the latest dialog and drain
 * the main looper, check that the next started activity is ColorPicker in a given mode, and
 * Base64-encode PNGs in the same form the test reads PRODUCT_PHOTO back in.
 */
package gr.lanvalin.notevault3lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.internal.view.BaseSurfaceHolder;
import com.rarepebble.colorpicker.ColorPickerView;

import gr.lanvalin.notevault3lite.helpers.ObscuredSharedPreferences;
import gr.lanvalin.notevault3lite.lwp.ColorPicker;
import gr.lanvalin.notevault3lite.lwp.MyWallpaperService;
import gr.lanvalin.notevault3lite.lwp.SetWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Mode 0 is Context.MODE_PRIVATE, and a given name opens the same prefs file the app code
     * writes, so the tests can seed and read what the activities store.
     */
    private SharedPreferences p(String name) { return app.getSharedPreferences(name, 0); }

    /**
     * eraseColor fills every pixel, so any pixel sampled later equals c exactly.
     */
    private static Bitmap solid(int w, int h, int c) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(c);
        return b;
    }

    /**
     * Presses a button on whichever dialog was shown last, then runs the queued main-looper work
     * so that the click's effects (dismissal, a new dialog, a started activity, a permission
     * request) are visible to the next assertion. The cast fails if the latest dialog is not an
     * androidx AlertDialog.
     */
    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call checks a
     * different launch, and a later assertNull proves that nothing further was started. A missing
     * cp_intent extra reads as 0, which matches neither mode 1 nor mode 2.
     */
    private static void assertPicker(Activity a, int mode) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ColorPicker.class.getName(), i.getComponent().getClassName());
        assertEquals(mode, i.getIntExtra("cp_intent", 0));
    }

    /**
     * PNG is lossless and ignores the quality argument. The DEFAULT flag inserts line breaks,
     * which Base64.decode accepts when the app reads the value back.
     */
    private static String png64(Bitmap b) {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        return Base64.encodeToString(o.toByteArray(), Base64.DEFAULT);
    }

    // lite dialog closes on "Not now"; storage denied -> toast; gallery -> Base64 PNG stored; PIN -> notice
    @Test
    public void settingsPickImageFromGallery() throws Exception {
        // Advances to the first start tag, the root element, to check that the wallpaper's
        // metadata names SetWallpaperActivity as its settings screen.
        android.content.res.XmlResourceParser x = app.getResources().getXml(R.xml.wallpaper);
        while (x.next() != x.START_TAG) { }
        assertEquals(SetWallpaperActivity.class.getName(),
                x.getAttributeValue("http://schemas.android.com/apk/res/android", "settingsActivity"));
        // setup() runs create, start and resume, and the lite dialog is showing afterwards. Its
        // negative button must only close the dialog and launch nothing.
        SetWallpaperActivity a = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();
        AlertDialog lite = (AlertDialog) ShadowDialog.getLatestDialog();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(lite.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // With no PIN stored, the image button opens a dialog whose negative button requests
        // storage with code 2. A denial for that code shows the perm_error toast and stores no
        // photo.
        a.findViewById(R.id.set_img_btn).performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.perm_error), ShadowToast.getTextOfLatestToast());
        assertFalse(p("lwp_prefs").contains("PRODUCT_PHOTO"));

        a.findViewById(R.id.set_img_btn).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        // Robolectric never answers a permission request by itself, so the test grants the
        // permission on the shadow application and then calls onRequestPermissionsResult by hand.
        // A grant for code 1 leads to an ACTION_PICK for images with request code 123.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(123, pick.requestCode);

        // Writes a 7x5 blue PNG to the cache dir and returns its file Uri as the pick result.
        // receiveResult passes it to onActivityResult with the pick's request code.
        File f = new File(app.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            solid(7, 5, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The stored value decodes back to a 7x5 bitmap, so the image is kept unscaled as a Base64
        // PNG. The pixel (3,2) is its centre.
        byte[] png = Base64.decode(p("lwp_prefs").getString("PRODUCT_PHOTO", ""), Base64.DEFAULT);
        Bitmap stored = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(7, stored.getWidth());
        assertEquals(5, stored.getHeight());
        assertEquals(Color.BLUE, stored.getPixel(3, 2));

        // Once the obscured hlp_pref store holds a tessera value, the same button shows a notice
        // with only the Got it button, because the negative button is GONE.
        ObscuredSharedPreferences.getPrefs(app, "hlp_pref", 0).edit().putString("tessera", "k").apply();
        a.findViewById(R.id.set_img_btn).performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.snackbar_gotit), notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, notice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    // market link; preview shows the note; sliders, switch, panel button, colour checkboxes and swatches
    @Test
    public void settingsPreviewAndControls() {
        // Seeded before setup so that the first preview and the pickers already see a photo, both
        // colours and the note text.
        p("lwp_prefs").edit().putString("PRODUCT_PHOTO", png64(solid(4, 4, Color.BLUE)))
                .putString("lwp_note_txt_color", "#FF112233").putString("bgr_note_txt_color", "#FF445566").apply();
        p("lwp_note_t").edit().putString("lwp_note_t", "Title").apply();
        p("lwp_note").edit().putString("lwp_note", "Body").apply();
        SetWallpaperActivity a = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();
        // On this run the lite dialog's positive button is pressed, and it opens the market
        // details page for gr.lanvalin.notevault3 with a VIEW intent.
        click(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=gr.lanvalin.notevault3", market.getDataString());

        TextView tv = a.findViewById(R.id.areTextView);
        // The preview joins title and body with System.lineSeparator(), so the expected text
        // follows the separator of the JVM running the test.
        assertEquals("Title" + System.lineSeparator() + "Body", tv.getText().toString());
        SeekBar sx = a.findViewById(R.id.seekBar_X), sy = a.findViewById(R.id.seekBar_Y);
        // Robolectric does not simulate a drag, so the test fires onStopTrackingTouch itself after
        // setProgress. The progress is stored unchanged in separate prefs files and becomes the
        // preview's pixel position, so progress 40 gives x 40f.
        sx.setProgress(40);
        shadowOf(sx).getOnSeekBarChangeListener().onStopTrackingTouch(sx);
        sy.setProgress(60);
        shadowOf(sy).getOnSeekBarChangeListener().onStopTrackingTouch(sy);
        assertEquals(40, p("note_x_axis").getInt("x_position", -1));
        assertEquals(60, p("note_y_axis").getInt("y_position", -1));
        assertEquals(40f, tv.getX(), 0);
        assertEquals(60f, tv.getY(), 0);

        // The first click hides the preview as INVISIBLE, which keeps its layout space, and the
        // second click shows it again.
        a.findViewById(R.id.lwp_master_switch).performClick();
        assertEquals(View.INVISIBLE, tv.getVisibility());
        a.findViewById(R.id.lwp_master_switch).performClick();
        assertEquals(View.VISIBLE, tv.getVisibility());

        Button pan = a.findViewById(R.id.con_pan_btn);
        pan.performClick();
        assertTrue(pan.isSelected());
        assertEquals(a.getString(R.string.conf_btn_collapse), pan.getText().toString());
        pan.performClick();
        assertFalse(pan.isSelected());
        assertEquals(a.getString(R.string.conf_btn_expand), pan.getText().toString());

        // Pairs each checkbox with its picker mode (1 for text, 2 for background) and with its
        // flag and colour keys. Checking sets the flag and opens ColorPicker in that mode.
        // Unchecking clears the flag, removes the seeded colour and starts nothing.
        int[][] boxes = {{R.id.over_txt_col, 1}, {R.id.bgr_check, 2}};
        String[][] keys = {{"override_checkbox", "lwp_note_txt_color"}, {"bgr_checkbox", "bgr_note_txt_color"}};
        for (int i = 0; i < 2; i++) {
            CheckBox box = a.findViewById(boxes[i][0]);
            box.performClick();
            assertTrue(p("lwp_prefs").getBoolean(keys[i][0], false));
            assertPicker(a, boxes[i][1]);
            box.performClick();
            assertFalse(p("lwp_prefs").getBoolean(keys[i][0], true));
            assertFalse(p("lwp_prefs").contains(keys[i][1]));
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        // The two colour swatches open the picker directly in the same modes, with no checkbox
        // involved.
        a.findViewById(R.id.txt_col_img).performClick();
        assertPicker(a, 1);
        a.findViewById(R.id.bgr_col_img).performClick();
        assertPicker(a, 2);
    }

    // picker starts from the stored colour; Apply stores "#AARRGGBB" (mode 1 via its seek bars, mode 2)
    @Test
    public void colourPickerApply() {
        // The stored #80112233 becomes the picker's starting colour with its alpha kept. Setting
        // the red bar to 0xC8 changes only red, so Apply writes the uppercase #AARRGGBB string
        // #80C82233 (alpha 80, red C8, green 22, blue 33) under the mode-1 key and then finishes.
        p("lwp_prefs").edit().putString("lwp_note_txt_color", "#80112233").apply();
        ColorPicker a = Robolectric.buildActivity(ColorPicker.class, new Intent().putExtra("cp_intent", 1)).setup().get();
        ColorPickerView picker = a.findViewById(R.id.colorPicker);
        assertEquals(Color.parseColor("#80112233"), picker.getColor());
        ArrayList<View> red = new ArrayList<>();
        picker.findViewsWithText(red, "red", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((SeekBar) red.get(0)).setProgress(0xC8);
        a.findViewById(R.id.button_apply).performClick();
        assertEquals("#80C82233", p("lwp_prefs").getString("lwp_note_txt_color", null));
        assertTrue(a.isFinishing());

        // Mode 2 reads and writes bgr_note_txt_color. Storing 0x3300FF7F as "#3300FF7F" shows that
        // each channel keeps two hex digits, including the leading zeros of green 00.
        p("lwp_prefs").edit().putString("bgr_note_txt_color", "#FF445566").apply();
        a = Robolectric.buildActivity(ColorPicker.class, new Intent().putExtra("cp_intent", 2)).setup().get();
        picker = a.findViewById(R.id.colorPicker);
        assertEquals(Color.parseColor("#FF445566"), picker.getColor());
        picker.setColor(0x3300FF7F);
        a.findViewById(R.id.button_apply).performClick();
        assertEquals("#3300FF7F", p("lwp_prefs").getString("bgr_note_txt_color", null));
    }

    // Cancel (mode 1) and back (mode 2) clear the colour and the checkbox flag
    @Test
    public void colourPickerCancelAndBackClear() {
        // Both modes are seeded so the test shows that each exit clears only its own pair. After
        // Cancel in mode 1, the mode-2 flag bgr_checkbox is still true.
        p("lwp_prefs").edit().putString("lwp_note_txt_color", "#FF000000").putBoolean("override_checkbox", true)
                .putString("bgr_note_txt_color", "#FF000000").putBoolean("bgr_checkbox", true).apply();
        ColorPicker a = Robolectric.buildActivity(ColorPicker.class, new Intent().putExtra("cp_intent", 1)).setup().get();
        a.findViewById(R.id.button_cancel).performClick();
        assertTrue(a.isFinishing());
        assertFalse(p("lwp_prefs").contains("lwp_note_txt_color"));
        assertFalse(p("lwp_prefs").getBoolean("override_checkbox", true));
        assertTrue(p("lwp_prefs").getBoolean("bgr_checkbox", false));
        a = Robolectric.buildActivity(ColorPicker.class, new Intent().putExtra("cp_intent", 2)).setup().get();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertFalse(p("lwp_prefs").contains("bgr_note_txt_color"));
        assertFalse(p("lwp_prefs").getBoolean("bgr_checkbox", true));
    }

    /**
     * Counts lockCanvas calls over every drawInto in one test. JUnit makes a new instance for each
     * test method, so the count starts at zero each time.
     */
    private int locks;

    // Stands in for the wallpaper host's surface: lockCanvas draws into the given bitmap.
    private void drawInto(WallpaperService.Engine engine, Bitmap target) throws Exception {
        // The engine draws through this hidden platform holder. Putting one into the engine's
        // private mSurfaceHolder by reflection makes every lockCanvas return a Canvas over target.
        // idleMainLooper then runs whatever the engine has queued on the main thread, and the
        // pixel asserts rely on the drawing being done by then.
        BaseSurfaceHolder holder = new BaseSurfaceHolder() {
            public void onUpdateSurface() {}
            public void onRelayoutContainer() {}
            public boolean onAllowLockCanvas() { return true; }
            public boolean isCreating() { return false; }
            public void setKeepScreenOn(boolean on) {}
            // Each call is counted and gets a fresh Canvas on the same bitmap, so every draw lands
            // in target and unlockCanvasAndPost needs to do nothing.
            public Canvas lockCanvas() { locks++; return new Canvas(target); }
            public void unlockCanvasAndPost(Canvas c) {}
        };
        // Throws NoSuchFieldException if the platform jar has no field of this name. setAccessible
        // is needed because the field is not public.
        Field f = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        f.setAccessible(true);
        f.set(engine, holder);
        ShadowLooper.idleMainLooper();
    }

    // photo covers the screen, note panel at the stored place and colours; no photo -> nothing drawn
    @Test
    public void liveWallpaperDraws() throws Exception {
        // The scene is an 8x8 blue photo, red text with the override on, a green background and
        // the note's top-left at (150, 350).
        p("lwp_prefs").edit().putString("PRODUCT_PHOTO", png64(solid(8, 8, Color.BLUE)))
                .putString("lwp_note_txt_color", "#FFFF0000").putBoolean("override_checkbox", true)
                .putString("bgr_note_txt_color", "#FF00FF00").apply();
        p("lwp_note_t").edit().putString("lwp_note_t", "TTT").apply();
        p("lwp_note").edit().putString("lwp_note", "MMM").apply();
        p("note_x_axis").edit().putInt("x_position", 150).apply();
        p("note_y_axis").edit().putInt("y_position", 350).apply();
        MyWallpaperService service = Robolectric.setupService(MyWallpaperService.class);
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        drawInto(service.onCreateEngine(), screen);
        // On a 320x470 screen an 8x8 photo still paints (5,5) and (315,5) blue, so it is stretched
        // over the whole canvas. Green at (125,325) and blue 60 px out on either axis place the
        // panel's edge between 25 and 60 px beyond the stored point.
        assertEquals(Color.BLUE, screen.getPixel(5, 5));
        assertEquals(Color.BLUE, screen.getPixel(315, 5));
        assertEquals(Color.GREEN, screen.getPixel(150 - 25, 350 - 25));
        assertEquals(Color.BLUE, screen.getPixel(150 - 60, 350 - 25)); // panel edges: 50 px around the note
        assertEquals(Color.BLUE, screen.getPixel(150 - 25, 350 - 60));
        // Integer division gives (81, 210), 25 px up-left of a third across and half down, and it
        // must stay photo blue, so no panel is drawn there.
        assertEquals(Color.BLUE, screen.getPixel(320 / 3 - 25, 470 / 2 - 25));
        // Text pixels fall somewhere right of and below the stored point, so the loop scans that
        // region for any exact red pixel instead of one fixed spot. The && !red in both conditions
        // stops the scan at the first hit.
        boolean red = false;
        for (int x = 150; x < 320 && !red; x++)
            for (int y = 350; y < 470 && !red; y++) red = screen.getPixel(x, y) == Color.RED;
        assertTrue(red);

        // Without a photo, a second engine still locks the canvas once (locks goes from 1 to 2)
        // but leaves the bitmap equal to a new transparent one, so not even the note panel is
        // drawn.
        p("lwp_prefs").edit().remove("PRODUCT_PHOTO").apply();
        Bitmap empty = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        drawInto(service.onCreateEngine(), empty);
        assertEquals(2, locks);
        assertTrue(empty.sameAs(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }
}
