/*
 * Wraps a private SharedPreferences file to store a flag recording whether the app has been
 * launched before.
 */
package gr.lanvalin.notevault3lite.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    Context _context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    // shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "NoteVaultPref";

    private static final String FIRST_TIME_LAUNCH = "FirstTimeLaunch";

    /**
     * The editor is created once here and reused by every setFirstTimeLaunch call.
     */
    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes synchronously, so the value is saved before the method returns.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install with no stored key reads as a first launch.
        return pref.getBoolean(FIRST_TIME_LAUNCH, true);
    }
}
