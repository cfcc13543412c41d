/*
 * Settings screen that loads its preferences from XML and handles each stored change only while
 * resumed, since the listener is added in onResume and removed in onPause. Changing lang_toggle
 * writes a language code into the lang_prefs store and restarts the app; any other list preference
 * picks the night mode; checkbox changes set up the PIN flow on pass_set; anything else shows its
 * stored string as summary. Setting or clearing the PIN also restarts the app through a one-second
 * alarm and a delayed process exit. The fragment stays registered with EventBus from
 * onCreatePreferences until onDestroy.
 */
package gr.lanvalin.notevault3lite.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import gr.lanvalin.notevault3lite.MainActivity;
import gr.lanvalin.notevault3lite.R;
import gr.lanvalin.notevault3lite.bus.EventBus;
import gr.lanvalin.notevault3lite.helpers.ObscuredSharedPreferences;

/**
 * Settings screen fragment.
 */
public class PrefFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = PrefFragment.class.getSimpleName();
    SharedPreferences sharedPreferences;
    public static boolean blockOrNot;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
        EventBus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so changes made while the screen is paused are
        // not handled by this fragment.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Preference pref = findPreference(key);

        if (pref instanceof ListPreference) {

            ListPreference listPref = (ListPreference) pref;
            // findIndexOfValue maps the stored value to its position in the entry list, or -1 when
            // the value is not among them.
            int selected = listPref.findIndexOfValue(sharedPreferences.getString(key, ""));

            /* GENERAL */
            if (key.equals("lang_toggle")) {

                // Index 0 and any other unlisted index, such as -1, remove the saved language
                // code, while 1 and 2 store that number under lang; for example, picking the
                // second entry stores lang = 1. Every path restarts the app so the choice takes
                // effect at once.
                if (selected == 0) {
                    SharedPreferences langPref = getActivity().getSharedPreferences("lang_prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = langPref.edit();
                    editor.remove("lang");
                    editor.apply();
                    appRestart();  //restart so it can be applied immediately.
                } else if (selected == 1) {
                    SharedPreferences langPref = getActivity().getSharedPreferences("lang_prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = langPref.edit();
                    editor.putInt("lang", 1);
                    editor.apply();
                    appRestart();
                } else if (selected == 2) {
                    SharedPreferences langPref = getActivity().getSharedPreferences("lang_prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = langPref.edit();
                    editor.putInt("lang", 2);
                    editor.apply();
                    appRestart();
                } else {
                    SharedPreferences langPref = getActivity().getSharedPreferences("lang_prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = langPref.edit();
                    editor.remove("lang");
                    editor.apply();
                    appRestart();
                }

                /* THEME */
            } else {
                // Any list preference other than lang_toggle is handled as the theme: index 0
                // follows the system, 1 forces light, 2 forces dark, and the summary shows the
                // chosen entry's label.
                if (selected == 0) {
                    pref.setSummary(listPref.getEntries()[selected]);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                } else if (selected == 2) {
                    pref.setSummary(listPref.getEntries()[selected]);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else if (selected == 1) {
                    pref.setSummary(listPref.getEntries()[selected]);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else {
                    pref.setSummary(listPref.getEntries()[selected]);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
        } else if (pref instanceof CheckBoxPreference){
            /* PIN DIALOG */
            final CheckBoxPreference checkboxPref = getPreferenceManager().findPreference("pass_set");
            // The click listener is installed on pass_set when a checkbox preference changes and
            // handles its clicks from then on; a checked box leads to the new-PIN dialog, an
            // unchecked one to clearing the stored PIN.
            checkboxPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    if (checkboxPref.isChecked()) {
                        // The preference screen's context themes the inflated layout and dialog,
                        // and is captured for the restart that follows.
                        final Context pctx = getPreferenceScreen().getContext();
                        LayoutInflater li = LayoutInflater.from(pctx);
                        View promptsView = li.inflate(R.layout.entry_kod, null);
                        final EditText input1 = promptsView.findViewById(R.id.EditText1);
                        final EditText input2 = promptsView.findViewById(R.id.EditText2);
                        input1.setHint(R.string.setpin_dialog_hint1); // "enter new password" hint
                        input1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)}); //limit password to 4 characters
                        input2.setHint(R.string.setpin_dialog_hint2); //"validate new password" hint
                        input2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

                        AlertDialog.Builder build = new AlertDialog.Builder(pctx);
                        build.setTitle(R.string.setpin_dialog_title)
                                .setMessage(R.string.setpin_dialog_mess)
                                .setView(promptsView)
                                .setPositiveButton(R.string.setpin_dialog_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {

                                        // The PIN is saved only when both fields hold the same
                                        // text; otherwise a mismatch toast is shown and the box is
                                        // unchecked again.
                                        if (input1.getText().toString().equals(input2.getText().toString())) {
                                            ObscuredSharedPreferences security = ObscuredSharedPreferences.getPrefs(pctx, "hlp_pref", Context.MODE_PRIVATE);
                                            // commit() writes synchronously, so the PIN is stored
                                            // before the process is ended a second later.
                                            security.edit().putString("tessera", input1.getText().toString()).commit();
                                            Intent i = new Intent(pctx, MainActivity.class);
                                            int mPendingIntentId = 0;
                                            // Request code 0 with FLAG_UPDATE_CURRENT reuses any
                                            // matching pending intent, and setting an alarm with
                                            // an equal PendingIntent replaces the earlier alarm.
                                            PendingIntent mPendingIntent = PendingIntent.getBroadcast(pctx, mPendingIntentId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                                            AlarmManager mgr = (AlarmManager) pctx.getSystemService(Context.ALARM_SERVICE);
                                            // RTC counts in wall-clock time and does not wake the
                                            // device; the alarm is due one second from now.
                                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                                            //Kill the application
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    triggerRebirth(pctx);
                                                }
                                            }, 1000);
                                        } else {
                                            toast(getResources().getString(R.string.pass_mismatch)); //passwords mismatch!
                                            checkboxPref.setChecked(false);
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.setpin_dialog_exit,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int arg1) {
                                                // Declining stores no PIN, so the box is unchecked
                                                // again.
                                                checkboxPref.setChecked(false);
                                            }
                                        })
                                // Back or a tap outside stores no PIN either.
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        checkboxPref.setChecked(false);
                                    }
                                });
                        build.show();
                    } else {
                        // here I unset the password
                        Context pctx = getPreferenceScreen().getContext();
                        ObscuredSharedPreferences securityp = ObscuredSharedPreferences.getPrefs(pctx, "hlp_pref", Context.MODE_PRIVATE);
                        // Removing the key and committing before the restart means the next launch
                        // finds no stored PIN.
                        securityp.edit().remove("tessera").commit();
                        Intent i = new Intent(pctx, MainActivity.class);
                        int mPendingIntentId = 0;
                        PendingIntent mPendingIntent = PendingIntent.getBroadcast(pctx, mPendingIntentId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager mgr = (AlarmManager) pctx.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                        //Kill the application
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                triggerRebirth(pctx);
                            }
                        }, 1000);
                    }
                    // Returning true marks the click as handled.
                    return true;
                }
            });

        }  else {
            // Any other preference shows its stored string value as its summary.
            pref.setSummary(sharedPreferences.getString(key, ""));
        }
    }

    /**
     * Long toast shown in the preference screen's context.
     */
    private void toast (String text){
        Context pctx = getPreferenceScreen().getContext();
        Toast.makeText(pctx, text, Toast.LENGTH_LONG).show();
    }

    private void appRestart(){
        Context pctx = getPreferenceScreen().getContext();
        // Schedules an alarm one second ahead, then after one second relaunches the app's launcher
        // activity in a new task and ends the process through triggerRebirth.
        Intent i = new Intent(pctx, MainActivity.class);
        int mPendingIntentId = 0;
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(pctx, mPendingIntentId, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mgr = (AlarmManager) pctx.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent); //waits 1 sec before restart
        //Kill the application
        new Handler().postDelayed(new Runnable() {
            public void run() {
                triggerRebirth(pctx);
            }
        }, 1000); //used to restart the app
    }

    /**
     * Starts the package's launch activity as the root of a new task, clearing the old one, then
     * exits with code 0 so all in-memory state is dropped; the package must declare a launcher
     * activity for getLaunchIntentForPackage to return one.
     */
    public static void triggerRebirth(Context context) {
        Intent intent = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
        context.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreatePreferences.
        EventBus.unregister(this);
    }
}
