/*
 * Shows a five-slide introduction using the Material Intro Screen library. When the user completes
 * it, the app moves on to MainActivity. The slides are added in onCreate, and their order of
 * addSlide calls is the order shown. The fourth slide carries a storage-read permission. onFinish
 * is called by the library after the last slide; it opens the main screen and closes the intro.
 */
package gr.lanvalin.notevault3lite.helpers;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import gr.lanvalin.notevault3lite.MainActivity;
import gr.lanvalin.notevault3lite.R;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;
import io.github.dreierf.materialintroscreen.SlideFragmentBuilder;
import io.github.dreierf.materialintroscreen.animations.IViewTranslation;

public class EntryAbt extends MaterialIntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With this set to false, the last slide does not fade out as the user leaves it.
        enableLastSlideAlphaExitTransition(false);

        // The back button's opacity follows the enter-translation percentage. At 0.5 of the way
        // in, the button is half transparent; at 1 it is fully opaque.
        getBackButtonTranslationWrapper()
                .setEnterTranslation(new IViewTranslation() {
                    @Override
                    public void translate(View view, float percentage) {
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

            // possiblePermissions attaches READ_EXTERNAL_STORAGE to this slide, so the library can
            // ask for it here.
            addSlide(new SlideFragmentBuilder()
                    .backgroundColor(R.color.tab_red)
                    .buttonsColor(R.color.tab_yellow)
                    .image(R.drawable.intro_perm)
                    .possiblePermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                    .title(getString(R.string.intro_4_title))
                    .description(getString(R.string.intro_4_desc))
                    .build());

        // The final slide has no description, only a title and an image.
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.tab_red)
                .buttonsColor(R.color.tab_yellow)
                .image(R.drawable.intro_ic_launcher_web)
                .title(getString(R.string.intro_5_title))
                .build());

    }

    /**
     * The library runs this once the user finishes the slides.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        startActivity(new Intent(EntryAbt.this, MainActivity.class));
        // This must follow startActivity so the custom slide animations apply to that transition.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Finishing removes the intro from the back stack, so Back from MainActivity does not
        // return to it.
        finish();
    }}
