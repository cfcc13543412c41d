// Stand-in for the material-intro-screen library (io.github.dreierf): only what Entry and EntryAbt call.
package io.github.dreierf.materialintroscreen;

import android.view.View;

import io.github.dreierf.materialintroscreen.animations.IViewTranslation;

/**
 * Holds the translation applied to a button as the user enters the slides after the first one.
 */
public class ViewTranslationWrapper {

    private IViewTranslation enterTranslation;

    ViewTranslationWrapper() {
    }

    public ViewTranslationWrapper setEnterTranslation(IViewTranslation enterTranslation) {
        this.enterTranslation = enterTranslation;
        return this;
    }

    void enter(View view, float percentage) {
        if (enterTranslation != null) {
            enterTranslation.translate(view, percentage);
        }
    }
}
