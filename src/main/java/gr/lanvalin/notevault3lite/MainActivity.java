/*
 * Hosts the app's two-page main screen (Fragment1 and PrefFragment, switched by a tab bar) behind
 * an optional lock. On creation it makes sure a key string is stored under "pente", applies the
 * chosen language and theme, builds the pager and tab bar, and keeps the pager hidden. PExistCheck
 * then looks for a value under "tessera". With none, the pager is shown at once. With one, WhoRU
 * runs a biometric prompt, and errors meaning biometrics can't be used fall back to the PIN dialog
 * in AuthenticateDialog2; a biometric success or a matching PIN reveals the pager. The lock state
 * read here lives in the ObscuredSharedPreferences file "hlp_pref", and public show/hide methods
 * let callers toggle toolbar buttons.
 */
package gr.lanvalin.notevault3lite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import devlight.io.library.ntb.NavigationTabBar;

import gr.lanvalin.notevault3lite.fragments.Fragment1;
import gr.lanvalin.notevault3lite.fragments.PrefFragment;
import com.tozny.crypto.android.AesCbcWithIntegrity;
import gr.lanvalin.notevault3lite.helpers.ObscuredSharedPreferences;
import gr.lanvalin.notevault3lite.notelogic.EditNote3;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

public class MainActivity extends AppCompatActivity {

    //super
    ///////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first, so the key string is already stored before the locale, layout and pages are
        // set up below.
        createNoteKey();

        SharedPreferences langPrefs = getSharedPreferences("lang_prefs", MODE_PRIVATE);
        // 1 forces English, 2 forces Greek, and anything else, including the default 0, uses the
        // device language; for example, a stored 2 calls setAppLocale("el").
        int langPref = langPrefs.getInt("lang", 0);

        //check lang related shared preference
        if (langPref == 1) {
            setAppLocale("en");
        } else if (langPref == 2) {
            setAppLocale("el");
        } else {
            setAppLocale(Locale.getDefault().getLanguage());
        }

        ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(this, "hlp_pref", Context.MODE_PRIVATE);
        String pExist = prefs.getString("tessera", null);

        // A stored "tessera" value marks the app as locked, so the window and task are restricted
        // before any content is inflated.
        if (pExist != null) {

            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
            getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
            ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.AppTask> tasks = am.getAppTasks();
                if (tasks != null && tasks.size() > 0) {
                    // Only the first task returned is excluded from recents; the size check avoids
                    // indexing into an empty list.
                    tasks.get(0).setExcludeFromRecents(true);
                }
            }

        }

        // Inflated after the locale update, so the layout picks up strings for the chosen
        // language.
        setContentView(R.layout.activity_main);


        final ViewPager viewPager = findViewById(R.id.vp_horizontal_ntb);
        // A limit of 2 with a two-page adapter keeps both pages alive when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        // Stays hidden until PExistCheck finds no stored PIN or an authentication path sets it
        // visible.
        viewPager.setVisibility(View.GONE);

        ThemeSetter();
        // Must follow setContentView because initUI looks up views in the inflated layout.
        initUI();

        PExistCheck();

        final ImageButton btnsetaslwp = findViewById(R.id.img_setaslwp);
        // Both note buttons start hidden; showSetAsLButton and showDelButton reveal them.
        btnsetaslwp.setVisibility(View.GONE);
        final ImageButton btndelete = findViewById(R.id.img_delete_note);
        btndelete.setVisibility(View.GONE);




    }

    @Override
    public void onPause() {
        super.onPause();


        ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(this, "hlp_pref", Context.MODE_PRIVATE);
        prefs.getString("tessera", null);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume as well as in onCreate, so coming back to the app with a PIN set
        // starts the biometric prompt again.
        PExistCheck();
    }

    // end of super
    ///////////////////////////////////////////////////////////////////



    //private methods
    ///////////////////////////////////////////////////////////////////////
    private void createNoteKey() {

        ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(this, "hlp_pref", Context.MODE_PRIVATE);
        String pExist = prefs.getString("pente", null);
        // The key is generated only when "pente" is empty; an existing value is left unchanged.
        if (pExist == null) {

            try {
                AesCbcWithIntegrity.SecretKeys key = AesCbcWithIntegrity.generateKey();
                // The key's string form is written with commit, which writes synchronously, so the
                // value is stored before onCreate continues. If generation throws, nothing is
                // stored and the next onCreate tries again.
                ObscuredSharedPreferences.getPrefs(this, "hlp_pref", Context.MODE_PRIVATE).edit().putString("pente", key.toString()).commit();

            } catch (GeneralSecurityException ignored) {

            }

        }
    }


    private void PExistCheck() {

        ViewPager viewPager = findViewById(R.id.vp_horizontal_ntb);
        ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(this, "hlp_pref", Context.MODE_PRIVATE);
        String pExist = prefs.getString("tessera", null);
        // Chooses the unlock path by whether "tessera" holds any value; with none, the pager is
        // shown directly and no prompt appears.
        if (pExist != null) {

            WhoRU();

        } else {

            viewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a PIN dialog and reveals the pager only when the typed text equals the stored
     * "tessera" value.
     */
    private void AuthenticateDialog2() {

        final ViewPager viewPager = findViewById(R.id.vp_horizontal_ntb);
        // Hidden again because the biometric fallback can arrive while the pager is visible, for
        // example after a resume.
        viewPager.setVisibility(View.GONE);

        ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(this, "hlp_pref", Context.MODE_PRIVATE);
        // Read once per dialog; this final copy is what the positive button compares against.
        final String pExist2 = prefs.getString("tessera", null);

        // Caps typed input at 4 characters through the length filter below, and the typed text
        // must equal the stored value exactly.
        final int MAX_PASS_LENGTH = 4;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Skips the dialog when the activity is already closing, so no window is attached
                // to an activity being torn down.
                if (!isFinishing()) {

                    String titl;
                    titl = getString(R.string.pin_dialog_title);
                    String mess;
                    mess = getString(R.string.pin_dialog_mess);

                    LayoutInflater li = LayoutInflater.from(MainActivity.this);
                    View promptsView = li.inflate(R.layout.auth_arx, null);


                    final EditText input1 = promptsView.findViewById(R.id.EditTextArx);
                    input1.setHint(R.string.pin_dialog_hint);
                    input1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_PASS_LENGTH)});

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    // Not cancelable, so back or an outside tap can't dismiss it. The only ways
                    // out are a matching PIN or the exit button, which finishes the activity.
                    builder.setTitle(titl)
                            .setMessage(mess)
                            .setView(promptsView)
                            .setCancelable(false)
                            .setPositiveButton(R.string.pin_dialog_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // An exact string match is needed; a null stored value never
                                    // matches, because equals(null) is false.
                                    if (input1.getText().toString().equals(pExist2)) {

                                        viewPager.setVisibility(View.VISIBLE);

                                    } else {

                                        // A wrong PIN opens a fresh dialog, since the button click
                                        // already dismissed this one, so the number of attempts is
                                        // unlimited.
                                        AuthenticateDialog2();
                                    }
                                }
                            })

                            .setNegativeButton(R.string.pin_dialog_exit, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Exit closes the activity with the pager still hidden.
                                    finish();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }


            }
        });
    }

    private void AuthenticateDialog() {

        final ViewPager viewPager = findViewById(R.id.vp_horizontal_ntb);
        viewPager.setVisibility(View.GONE);
        final Runnable authruner = new Runnable() {
            @Override
            public void run() {

                if (!isFinishing()) {

                    final Dialog dialog = new Dialog(MainActivity.this);
                    dialog.setContentView(R.layout.pass_layout);
                    dialog.setTitle("Title...");
                    dialog.setCancelable(false);

                    // set the custom dialog components - text, image and button
                    TextView text = dialog.findViewById(R.id.text);
                    text.setText("Android custom dialog example!");
                    ImageView image = dialog.findViewById(R.id.image);
                    image.setImageResource(R.drawable.ic_launcher_background);

                    Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
                    // if button is clicked, close the custom dialog
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            viewPager.setVisibility(View.VISIBLE);
                        }
                    });

                    dialog.show();
                }

            }
        };

        runOnUiThread(authruner);

    }

    private void ThemeSetter() {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Maps "theme_toggle" to a night mode: "1" follows the system, "3" forces dark, and any
        // other value, including the empty default or "2", forces light.
        String stheme = sharedPreferences.getString("theme_toggle", "");
        if (stheme.equals("1")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (stheme.equals("3")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

    }


    private void WhoRU() {

        final ViewPager viewPager = findViewById(R.id.vp_horizontal_ntb);
        // The main thread's executor: a new thread on every resume would never be shut down.
        Executor executor = ContextCompat.getMainExecutor(this);


        // Callbacks arrive on the main executor, so each runOnUiThread wrapper below runs its body
        // at once on that same thread.
        final BiometricPrompt biometricPrompt = new BiometricPrompt(MainActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Errors meaning biometrics can't be used (none enrolled, temporary or permanent
                // lockout, hardware absent or unavailable) fall back to the PIN dialog.
                if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AuthenticateDialog2();
                        }
                    });

                } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AuthenticateDialog2();
                        }
                    });
                } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT || errorCode == BiometricPrompt.ERROR_HW_NOT_PRESENT
                        || errorCode == BiometricPrompt.ERROR_HW_UNAVAILABLE) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AuthenticateDialog2();
                        }
                    });
                } else {
                    // Every other error, including the user tapping the negative button or
                    // cancelling the prompt, closes the activity.
                    finish();
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The biometric path reveals the pager only here, on success.
                        viewPager.setVisibility(View.VISIBLE);
                    }
                });


            }

            @Override
            public void onAuthenticationFailed() {
                // Reports a single unrecognised attempt; the prompt stays open for another try, so
                // nothing needs doing here.
                super.onAuthenticationFailed();

            }


        });

        // A negative button text is required when device credentials aren't allowed. Pressing that
        // button reports an error that reaches the final else branch and finishes the activity.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biom_dialog_title))
                .setSubtitle(getString(R.string.biom_dialog_sub))
                .setDescription(getString(R.string.biom_dialog_desc))
                .setNegativeButtonText(getString(R.string.biom_dialog_neg))
                .build();

        biometricPrompt.authenticate(promptInfo);


    }

    /**
     * Hides the whole toolbar row; in this class only selecting page 0 makes it visible again.
     */
    public void hideToolBar() {

        RelativeLayout mainToolbarLay = findViewById(R.id.main_toolbar_relat);
        mainToolbarLay.setVisibility(View.GONE);
    }

    /**
     * These toggles only change visibility; both buttons start hidden from onCreate.
     */
    public void showSetAsLButton() {

        ImageButton btnschooselivewallpaper = findViewById(R.id.img_setaslwp);
        btnschooselivewallpaper.setVisibility(View.VISIBLE);
    }

    public void hideSetAsLButton() {

        ImageButton btnschooselivewallpaper = findViewById(R.id.img_setaslwp);
        btnschooselivewallpaper.setVisibility(View.GONE);
    }
    public void showDelButton() {

        ImageButton btndelete = findViewById(R.id.img_delete_note);
        btndelete.setVisibility(View.VISIBLE);
    }

    public void hideDelButton() {

        ImageButton btndelete = findViewById(R.id.img_delete_note);
        btndelete.setVisibility(View.GONE);
    }



    private void initUI() {

        ViewPager viewPager = findViewById(R.id.vp_horizontal_ntb);

        // Page order must match the tab models added below: position 0 is Fragment1 and position 1
        // is PrefFragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new Fragment1();
                    case 1:
                        return new PrefFragment();
                    default:
                        // Only reached for positions other than 0 and 1, which a getCount of 2
                        // never requests.
                        return new Fragment1();
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Yields "Page0" and "Page1".
                return "Page" + position;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        String[] colors = getResources().getStringArray(R.array.default_preview);

        final NavigationTabBar navigationTabBar = findViewById(R.id.ntb_horizontal);
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
        // Both tabs share the first colour of default_preview; parseColor throws if that entry
        // isn't a valid colour string, and an empty array fails on the index.
        int tabColor = Color.parseColor(colors[0]);
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_format_list_numbered_black_48dp),
                        tabColor)
                        .title("Heart")
                        .badgeTitle("Notes")
                        .build()
        );

        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_settings_black_48dp),
                        tabColor)
                        .title("Cup")
                        .badgeTitle("Settings")
                        .build()
        );

        navigationTabBar.setModels(models);

        // Binds the tab bar to the pager starting at tab 0, so tab taps and swipes stay in step.
        navigationTabBar.setViewPager(viewPager, 0);
        navigationTabBar.setBgColor(ContextCompat.getColor(this, R.color.noteyellow));
        navigationTabBar.setBehaviorEnabled(true);


        navigationTabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
            @Override
            public void onStartTabSelected(NavigationTabBar.Model model, int index) {

            }

            @Override
            public void onEndTabSelected(NavigationTabBar.Model model, int index) {

                // Clears a tab's badge once the user has landed on that tab.
                model.hideBadge();
            }
        });

        // Page changes are observed through the tab bar, which was bound to the pager above.
        navigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                final int slideDuration = 100;
                RelativeLayout mainToolbarLay = findViewById(R.id.main_toolbar_relat);
                ViewGroup transitionsContainer = findViewById(R.id.parent);
                FloatingActionButton fab = findViewById(R.id.fab);
                // Page 0 slides the toolbar in and shows the fab, and page 1 slides it out and
                // hides the fab. For example, moving to settings animates the toolbar toward the
                // end edge over 100 ms.
                if (position == 0) {


                    Transition slide = new Slide(Gravity.END);

                    slide.setDuration(slideDuration);
                    slide.addTarget(mainToolbarLay);

                    // beginDelayedTransition must run before the visibility change so the change
                    // is captured and animated; the Slide targets only the toolbar.
                    TransitionManager.beginDelayedTransition(transitionsContainer, slide);
                    mainToolbarLay.setVisibility(View.VISIBLE);
                    fab.show();


                } else if (position == 1) {


                    Transition slide = new Slide(Gravity.END);

                    slide.setDuration(slideDuration);
                    slide.addTarget(mainToolbarLay);

                    TransitionManager.beginDelayedTransition(transitionsContainer, slide);

                    mainToolbarLay.setVisibility(View.GONE);
                    fab.hide();

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Opens the editor with extra "intent" set to 1. FLAG_ACTIVITY_CLEAR_TOP means
                // that if EditNote3 is already in the task, the activities above it are cleared
                // instead of another copy stacking on top.
                Intent i = new Intent(view.getContext(), EditNote3.class);
                Bundle extras = new Bundle();
                extras.putInt("intent", 1);
                i.putExtras(extras);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // Called right after startActivity so the slide animations apply to this
                // transition.
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("ObsoleteSdkInt")
    private void setAppLocale(String localeCode) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // API 17 and above use setLocale, and older versions assign the public locale field. In
        // both cases the code is lower-cased, so "EN" becomes Locale("en").
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(new Locale(localeCode.toLowerCase()));
        } else {
            config.locale = new Locale(localeCode.toLowerCase());
        }
        // Updates this activity's Resources in place, which is why onCreate calls it before
        // setContentView.
        resources.updateConfiguration(config, dm);
    }

    ////////////////////////////////////////////////////////////////////////
    // end of private methods


}
