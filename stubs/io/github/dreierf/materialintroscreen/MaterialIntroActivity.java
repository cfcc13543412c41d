// Stand-in for the material-intro-screen library (io.github.dreierf): only what Entry and EntryAbt call.
package io.github.dreierf.materialintroscreen;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the added slides one at a time with BACK / NEXT (DONE on the last slide) buttons below.
 * NEXT on a slide with possible permissions first asks for the missing ones; NEXT on the last
 * slide calls onFinish().
 */
public class MaterialIntroActivity extends AppCompatActivity {

    private static final int PERMISSIONS_REQUEST_CODE = 15;
    private static final String KEY_POSITION = "intro_position";

    private final List<SlideFragment> slides = new ArrayList<>();
    private final ViewTranslationWrapper backButtonTranslationWrapper = new ViewTranslationWrapper();
    private boolean alphaExitTransition;
    private int position;
    private int startPosition;

    private LinearLayout root;
    private FrameLayout container;
    private LinearLayout buttonBar;
    private Button backButton;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Slides restored by the fragment manager point at the old container id: drop them,
            // the subclass adds fresh ones and the saved position is shown again.
            startPosition = savedInstanceState.getInt(KEY_POSITION, 0);
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SlideFragment) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
                }
            }
        }

        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        // Slides sit in a plain container and change only through the BACK and NEXT buttons,
        // whereas the real library shows them in a pager the user can swipe, with page indicator
        // dots.
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        buttonBar = new LinearLayout(this);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        backButton = new Button(this);
        backButton.setText("BACK");
        nextButton = new Button(this);
        nextButton.setText("NEXT");
        buttonBar.addView(backButton, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttonBar.addView(nextButton, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttonBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position > 0) {
                    showSlide(position - 1);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        updateButtons();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSITION, position);
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        if (slides.size() - 1 == startPosition) {
            showSlide(startPosition);
        } else {
            updateButtons();
        }
    }

    public void enableLastSlideAlphaExitTransition(boolean enable) {
        alphaExitTransition = enable;
    }

    public ViewTranslationWrapper getBackButtonTranslationWrapper() {
        return backButtonTranslationWrapper;
    }

    /**
     * Called when NEXT is pressed on the last slide. Does nothing here.
     */
    public void onFinish() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Granted or not, the user moves on so they are never stuck on the slide.
            moveOn();
        }
    }

    private void onNextClicked() {
        List<String> missing = new ArrayList<>();
        String[] permissions = slides.isEmpty() ? null : slides.get(position).possiblePermissions();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            moveOn();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]),
                    PERMISSIONS_REQUEST_CODE);
        }
    }

    private void moveOn() {
        if (position < slides.size() - 1) {
            showSlide(position + 1);
        } else {
            if (alphaExitTransition) {
                root.animate().alpha(0f);
            }
            onFinish();
        }
    }

    private void showSlide(int index) {
        position = index;
        getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), slides.get(index))
                .commitNowAllowingStateLoss();
        updateButtons();
    }

    private void updateButtons() {
        boolean first = position == 0;
        backButton.setEnabled(!first);
        backButton.setVisibility(first ? View.INVISIBLE : View.VISIBLE);
        backButtonTranslationWrapper.enter(backButton, first ? 0f : 1f);
        nextButton.setText(position < slides.size() - 1 ? "NEXT" : "DONE");

        if (position < slides.size()) {
            SlideFragment slide = slides.get(position);
            if (slide.backgroundColor() != 0) {
                buttonBar.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
            }
            if (slide.buttonsColor() != 0) {
                int color = ContextCompat.getColor(this, slide.buttonsColor());
                int text = ColorUtils.calculateLuminance(color) > 0.5 ? Color.BLACK : Color.WHITE;
                for (Button button : new Button[]{backButton, nextButton}) {
                    button.setBackgroundColor(color);
                    button.setTextColor(text);
                }
            }
        }
    }
}
