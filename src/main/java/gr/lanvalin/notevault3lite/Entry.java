/*
 * Shows a five-slide introduction on first launch and then hands off to MainActivity. The
 * PrefManager first-launch flag picks the path. When the flag is already cleared, onCreate jumps
 * straight to MainActivity. Otherwise the slides are built, and the library calls onFinish once
 * the user completes the last one. Both exits clear the flag before starting MainActivity, so the
 * next isFirstTimeLaunch check sees it cleared.
 */
package gr.lanvalin.notevault3lite;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import gr.lanvalin.notevault3lite.helpers.PrefManager;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;
import io.github.dreierf.materialintroscreen.SlideFragmentBuilder;
import io.github.dreierf.materialintroscreen.animations.IViewTranslation;

public class Entry extends MaterialIntroActivity {

    /**
     * Created in onCreate and then shared by onFinish and launchHomeScreen, which both use it to
     * clear the first-launch flag.
     */
    private PrefManager prefManager;

    //super
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefManager = new PrefManager(this);


        // Checking for first time launch

        if (!prefManager.isFirstTimeLaunch()) {
            launchHomeScreen();
            finish();
        }

        // Turns off the library's fade when leaving the last slide, which leaves the slide
        // animation set in onFinish as the exit effect.
        enableLastSlideAlphaExitTransition(false);

        getBackButtonTranslationWrapper()
                .setEnterTranslation(new IViewTranslation() {
                    @Override
                    public void translate(View view, float percentage) {
                        // The back button's opacity follows the enter progress, for example 0.5
                        // when halfway in, so the button fades in instead of appearing at once.
                        view.setAlpha(percentage);
                    }
                });


        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.tab_red)
                .buttonsColor(R.color.tab_yellow)
                .title(getString(R.string.intro_1_title))
                .image(R.drawable.intro_ic_launcher_web)
                .description(getString(R.string.intro_1_desc))
                .build());
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.tab_red)
                .buttonsColor(R.color.tab_yellow)
                .image(R.drawable.intro_security)
                .title(getString(R.string.intro_2_title))
                .description(getString(R.string.intro_2_desc))
                .build());
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.tab_red)
                .buttonsColor(R.color.tab_yellow)
                .image(R.drawable.intro_lwp)
                .title(getString(R.string.intro_3_title))
                .description(getString(R.string.intro_3_desc))
                .build());
        // Lists READ_EXTERNAL_STORAGE as a possible permission for this slide, so the library asks
        // for it from here.
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.tab_red)
                .buttonsColor(R.color.tab_yellow)
                .image(R.drawable.intro_perm)
                .possiblePermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .title(getString(R.string.intro_4_title))
                .description(getString(R.string.intro_4_desc))
                .build());
        // The closing slide has only a title and image, with no description.
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.tab_red)
                .buttonsColor(R.color.tab_yellow)
                .image(R.drawable.intro_ic_launcher_web)
                .title(getString(R.string.intro_5_title))
                .build());

    }

    // End of super
    //////////////////////////////////////////////////////////////////////////////////////

    //overrides
    /////////////////////////////////////////////////////////////
    @Override
    public void onFinish() {
        super.onFinish();
        // The flag is cleared before leaving, so a later launch takes the direct path in onCreate.
        prefManager.setFirstTimeLaunch(false);
        startActivity(new Intent(this, MainActivity.class));
        // Must follow startActivity so the app's slide animations apply to this transition.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        finish();
    }

    // End of Overrides
    //////////////////////////////////////////////////////////////

    //private methods
    ////////////////////////////////////////////////////////////
    private void launchHomeScreen() {
        // Taken when the flag is already cleared; unlike onFinish, it applies no custom
        // transition.
        prefManager.setFirstTimeLaunch(false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    // end of private methods
}
