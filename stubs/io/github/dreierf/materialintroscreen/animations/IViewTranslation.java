// Stand-in for the material-intro-screen library (io.github.dreierf): only what Entry and EntryAbt call.
package io.github.dreierf.materialintroscreen.animations;

import android.view.View;

/**
 * Moves or fades a view; percentage runs from 0 (hidden state) to 1 (fully entered).
 */
public interface IViewTranslation {
    void translate(View view, float percentage);
}
