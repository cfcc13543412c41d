package gr.lanvalin.notevault3lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricViewModel;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.CheckBoxPreference;

import gr.lanvalin.notevault3lite.fragments.PrefFragment;
import gr.lanvalin.notevault3lite.helpers.ObscuredSharedPreferences;
import gr.lanvalin.notevault3lite.lwp.SetWallpaperActivity;
import gr.lanvalin.notevault3lite.notelogic.EditNote3;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
    private static final int YES = AlertDialog.BUTTON_POSITIVE, NO = AlertDialog.BUTTON_NEGATIVE;
    private final Application app = RuntimeEnvironment.getApplication();

    private ObscuredSharedPreferences store() { return ObscuredSharedPreferences.getPrefs(app, "hlp_pref", 0); }

    private String pin() { return store().getString("tessera", null); }

    private MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private int pager(MainActivity a) { return a.findViewById(R.id.vp_horizontal_ntb).getVisibility(); }

    private AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    private AlertDialog type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
        return dialog();
    }

    private void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private boolean restartScheduled() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm() != null;
    }

    // a user's tap on the Settings checkbox "pass_set"
    private CheckBoxPreference tapPin(MainActivity a) {
        PrefFragment f = null;
        for (Fragment x : a.getSupportFragmentManager().getFragments())
            if (x instanceof PrefFragment) f = (PrefFragment) x;
        CheckBoxPreference p = f.findPreference("pass_set");
        p.performClick();
        ShadowLooper.idleMainLooper();
        return p;
    }

    // PIN twice -> stored encrypted, read back by a new store, restart; uncheck removes it (also the obscured store)
    @Test
    public void setAndRemovePin() {
        MainActivity a = main();
        CheckBoxPreference p = tapPin(a);
        type(R.id.EditText1, "1234");
        press(type(R.id.EditText2, "1234"), YES);
        assertEquals("1234", pin());
        String raw = app.getSharedPreferences("hlp_pref", 0).getString("tessera", null);
        assertNotNull(raw);
        assertNotEquals("1234", raw);
        assertTrue(p.isChecked() && restartScheduled());
        tapPin(a);
        assertNull(pin());
        assertFalse(p.isChecked());
        assertTrue(restartScheduled());
    }

    // mismatch toasts and unchecks; Cancel or back unchecks; none stores a PIN nor restarts
    @Test
    public void mismatchOrCancelStoresNothing() {
        MainActivity a = main();
        CheckBoxPreference p = tapPin(a);
        type(R.id.EditText1, "1234");
        press(type(R.id.EditText2, "9999"), YES);
        assertEquals(app.getString(R.string.pass_mismatch), ShadowToast.getTextOfLatestToast());
        assertFalse(p.isChecked());
        tapPin(a);
        press(dialog(), NO);
        assertFalse(p.isChecked());
        tapPin(a);
        dialog().cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(p.isChecked());
        assertNull(pin());
        assertFalse(restartScheduled());
    }

    // plays the fingerprint sensor: the app's callback held by androidx.biometric
    private BiometricPrompt.AuthenticationCallback sensor(MainActivity a) throws Exception {
        Field f = BiometricViewModel.class.getDeclaredField("mClientCallback");
        f.setAccessible(true);
        return (BiometricPrompt.AuthenticationCallback) f.get(new ViewModelProvider(a).get(BiometricViewModel.class));
    }

    private MainActivity locked() {
        store().edit().putString("tessera", "1234").commit();
        MainActivity a = main();
        assertNotEquals(0, a.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals(View.GONE, pager(a));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
        return a;
    }

    // with a PIN the window is secure and the notes hidden until the fingerprint succeeds
    @Test
    public void fingerprintUnlocks() throws Exception {
        MainActivity a = locked();
        sensor(a).onAuthenticationSucceeded(null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, pager(a));
    }

    // errors 11/7/9 and no or busy sensor (12/1) open the PIN dialog; a wrong PIN asks again, the right one shows the notes
    @Test
    public void sensorErrorsFallBackToPin() throws Exception {
        MainActivity a = locked();
        for (int code : new int[] {11, 7, 9, 12, 1}) {
            Dialog before = ShadowDialog.getLatestDialog();
            sensor(a).onAuthenticationError(code, "e");
            ShadowLooper.idleMainLooper();
            assertNotSame(before, dialog());
            assertTrue(dialog().isShowing());
        }
        AlertDialog d = type(R.id.EditTextArx, "0000");
        press(d, YES);
        assertNotSame(d, dialog());
        assertEquals(View.GONE, pager(a));
        press(type(R.id.EditTextArx, "1234"), YES);
        assertEquals(View.VISIBLE, pager(a));
        assertFalse(a.isFinishing());
    }

    // other sensor errors close the app, and so does Exit in the PIN dialog
    @Test
    public void otherErrorsAndExitClose() throws Exception {
        MainActivity a = locked();
        sensor(a).onAuthenticationError(5, "e");
        assertTrue(a.isFinishing());
        a = locked();
        sensor(a).onAuthenticationError(11, "e");
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
        press(dialog(), NO);
        assertTrue(a.isFinishing());
    }

    // the editor and the wallpaper settings close when paused while a PIN is set
    @Test
    public void editorAndWallpaperCloseOnPauseWithPin() {
        Intent edit = new Intent(app, EditNote3.class).putExtra("intent", 1);
        assertFalse(Robolectric.buildActivity(EditNote3.class, edit).setup().pause().get().isFinishing());
        store().edit().putString("tessera", "1234").commit();
        assertTrue(Robolectric.buildActivity(EditNote3.class, edit).setup().pause().get().isFinishing());
        assertTrue(Robolectric.buildActivity(SetWallpaperActivity.class).setup().pause().get().isFinishing());
    }
}
