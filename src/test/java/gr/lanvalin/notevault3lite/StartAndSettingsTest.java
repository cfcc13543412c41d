package gr.lanvalin.notevault3lite;

import static androidx.appcompat.app.AppCompatDelegate.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gr.lanvalin.notevault3lite.fragments.PrefFragment;
import gr.lanvalin.notevault3lite.helpers.AbtScreen;
import gr.lanvalin.notevault3lite.helpers.EntryAbt;
import gr.lanvalin.notevault3lite.helpers.ObscuredSharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StartAndSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetNightMode() {
        setDefaultNightMode(MODE_NIGHT_UNSPECIFIED);
    }

    // fresh install walks 5 slides (slide 4 asks for storage), then MainActivity; later launch skips.
    @Test
    public void firstLaunchIntroThenLaterLaunchSkipsIt() {
        Entry e = Robolectric.buildActivity(Entry.class).setup().get();
        int[] titles = {R.string.intro_1_title, R.string.intro_2_title, R.string.intro_3_title,
                R.string.intro_4_title, R.string.intro_5_title};
        for (int i = 0; i < 5; i++) {
            assertFalse(e.isFinishing());
            assertNotNull(find(e.getWindow().getDecorView(), e.getString(titles[i])));
            find(e.getWindow().getDecorView(), i < 4 ? "NEXT" : "DONE").performClick();
            idle();
            if (i == 3) {
                PermissionsRequest r = shadowOf(e).getLastRequestedPermission();
                assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, r.requestedPermissions);
                assertNotNull(find(e.getWindow().getDecorView(), e.getString(titles[3])));
                e.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
                idle();
            }
        }
        assertTrue(e.isFinishing());
        assertFalse(app.getSharedPreferences("NoteVaultPref", 0).getBoolean("FirstTimeLaunch", true));
        assertEquals(MainActivity.class.getName(), next(e).getComponent().getClassName());

        Entry later = Robolectric.buildActivity(Entry.class).setup().get();
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), next(later).getComponent().getClassName());
    }

    // note key made obscured on first start; Settings tab hides toolbar and FAB, Notes shows them.
    @Test
    public void mainScreenMakesKeyAndTabsSwitchPager() {
        MainActivity m = main();
        String key = ObscuredSharedPreferences.getPrefs(app, "hlp_pref", 0).getString("pente", null);
        assertNotNull(key);
        assertNotEquals(key, app.getSharedPreferences("hlp_pref", 0).getString("pente", null));
        ViewGroup tabs = m.findViewById(R.id.ntb_horizontal);
        ViewPager pager = m.findViewById(R.id.vp_horizontal_ntb);
        RelativeLayout bar = m.findViewById(R.id.main_toolbar_relat);
        FloatingActionButton fab = m.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, pager.getVisibility());
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(fab.isOrWillBeHidden());
        tabs.getChildAt(0).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertFalse(fab.isOrWillBeHidden());
    }

    // Greek is stored and the next MainActivity shows Greek strings; System removes the override.
    @Test
    public void languageGreekAppliesOnRestartAndSystemClearsIt() {
        MainActivity m = main();
        String en = m.getString(R.string.query_hint);
        ListPreference lang = prefs(m).findPreference("lang_toggle");
        lang.setValueIndex(2);
        assertEquals(2, app.getSharedPreferences("lang_prefs", 0).getInt("lang", -1));
        MainActivity again = main();
        assertEquals("Αναζήτηση σημειώσεων", again.getString(R.string.query_hint));
        assertEquals(again.getString(R.string.query_hint),
                ((SearchView) again.findViewById(R.id.searchView)).getQueryHint().toString());
        assertNotEquals(en, again.getString(R.string.query_hint));
        lang.setValueIndex(0);
        assertFalse(app.getSharedPreferences("lang_prefs", 0).contains("lang"));
    }

    // dark / light applied at once, summary shows the entry.
    @Test
    public void themeChoiceAppliesAtOnce() {
        ListPreference theme = prefs(main()).findPreference("theme_toggle");
        theme.setValueIndex(2);
        assertEquals(MODE_NIGHT_YES, getDefaultNightMode());
        assertEquals(theme.getEntries()[2].toString(), theme.getSummary().toString());
        theme.setValueIndex(1);
        assertEquals(MODE_NIGHT_NO, getDefaultNightMode());
        assertEquals(theme.getEntries()[1].toString(), theme.getSummary().toString());
    }

    // ThemeSetter maps stored "1"/"2"/"3" to system/light/dark on start.
    @Test
    public void themeSetterMapsStoredValues() {
        String[] values = {"1", "2", "3"};
        int[] modes = {MODE_NIGHT_FOLLOW_SYSTEM, MODE_NIGHT_NO, MODE_NIGHT_YES};
        for (int i = 0; i < 3; i++) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_toggle", values[i]).commit();
            setDefaultNightMode(MODE_NIGHT_AUTO_BATTERY);
            main();
            assertEquals(values[i], modes[i], getDefaultNightMode());
        }
    }

    // About from Settings: version, replay intro, licences, bug mail, rate, copyright toast.
    @Test
    public void aboutScreenRows() {
        MainActivity m = main();
        PrefFragment f = prefs(m);
        Preference about = null;
        for (int i = 0; i < f.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = f.getPreferenceScreen().getPreference(i);
            if (m.getString(R.string.pref_about_title).contentEquals(p.getTitle())) about = p;
        }
        about.performClick();
        Intent open = next(m);
        assertEquals(AbtScreen.class.getName(), open.getComponent().getClassName());
        AbtScreen a = Robolectric.buildActivity(AbtScreen.class, open).setup().get();
        assertNotNull(find(a.getWindow().getDecorView(), a.getString(R.string.about_version) + "1.3"));

        click(a, a.getString(R.string.about_entry));
        Intent intro = next(a);
        assertEquals(EntryAbt.class.getName(), intro.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EntryAbt e = Robolectric.buildActivity(EntryAbt.class, intro).setup().get();
        for (int i = 0; i < 5; i++) {
            find(e.getWindow().getDecorView(), i < 4 ? "NEXT" : "DONE").performClick();
            idle();
        }
        assertTrue(e.isFinishing());
        assertEquals(MainActivity.class.getName(), next(e).getComponent().getClassName());

        click(a, a.getString(R.string.about_license));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        WebView web = findWeb(d.getWindow().getDecorView());
        String html = shadowOf(web).getLastLoadData().data;
        for (String lib : new String[]{"Android Support Libraries", "Android About Page", "Licenser", "Otto",
                "HSV-Alpha Color Picker for Android", "NavigationTabBar", "Material Components For Android",
                "Android Material Intro Screen", "java-aes-crypto"}) {
            assertTrue(lib, html.contains(lib));
        }

        click(a, a.getString(R.string.about_bug));
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        click(a, a.getString(R.string.about_rate));
        Intent rate = next(a);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=gr.lanvalin.notevault3lite", rate.getDataString());

        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        String copy = String.format(a.getString(R.string.copy_right), Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(copy.contains(year));
        click(a, copy);
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    private MainActivity main() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return m;
    }

    private static PrefFragment prefs(MainActivity m) {
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f instanceof PrefFragment) return (PrefFragment) f;
        }
        throw new AssertionError("no PrefFragment");
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static WebView findWeb(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
