// Stand-in for the material-intro-screen library (io.github.dreierf): only what Entry and EntryAbt call.
package io.github.dreierf.materialintroscreen;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * One intro slide: image, title and description on a coloured background, all read from the
 * arguments that SlideFragmentBuilder fills in.
 */
public class SlideFragment extends Fragment {

    static final String BACKGROUND_COLOR = "background_color";
    static final String BUTTONS_COLOR = "buttons_color";
    static final String TITLE = "title";
    static final String DESCRIPTION = "description";
    static final String IMAGE = "image";
    static final String PERMISSIONS = "possible_permissions";

    /**
     * Builds the slide's views in code from its arguments, whereas the real library inflates its
     * own slide layout here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = requireContext();
        Bundle args = args();
        int pad = Math.round(24 * ctx.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        if (args.getInt(BACKGROUND_COLOR) != 0) {
            layout.setBackgroundColor(ContextCompat.getColor(ctx, args.getInt(BACKGROUND_COLOR)));
        }

        if (args.getInt(IMAGE) != 0) {
            ImageView image = new ImageView(ctx);
            image.setImageResource(args.getInt(IMAGE));
            layout.addView(image, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        TextView title = new TextView(ctx);
        title.setText(args.getString(TITLE));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, pad, 0, pad / 2);
        layout.addView(title);

        String description = args.getString(DESCRIPTION);
        if (description != null) {
            TextView text = new TextView(ctx);
            text.setText(description);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            layout.addView(text);
        }
        return layout;
    }

    int backgroundColor() {
        return args().getInt(BACKGROUND_COLOR);
    }

    int buttonsColor() {
        return args().getInt(BUTTONS_COLOR);
    }

    /**
     * Only hands back the stored permission names: this stub never checks or requests them, unlike
     * the real library, whose slides can ask the user for their permissions.
     */
    String[] possiblePermissions() {
        return args().getStringArray(PERMISSIONS);
    }

    private Bundle args() {
        Bundle args = getArguments();
        return args != null ? args : Bundle.EMPTY;
    }
}
