// Stand-in for the NavigationTabBar library (devlight.io): only what MainActivity and activity_main call.
package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * A row of tabs (icon, title, badge) kept in step with a ViewPager. The selected tab is marked
 * with View.setSelected(true) and its icon tinted in the model's colour.
 */
public class NavigationTabBar extends LinearLayout {

    private final ArrayList<Model> models = new ArrayList<>();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private OnTabBarSelectedIndexListener onTabBarSelectedIndexListener;
    private boolean behaviorEnabled;
    private int index;

    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setModels(ArrayList<Model> newModels) {
        models.clear();
        models.addAll(newModels);
        removeAllViews();
        Context ctx = getContext();
        int iconSize = Math.round(24 * ctx.getResources().getDisplayMetrics().density);
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            LinearLayout tab = new LinearLayout(ctx);
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);

            ImageView icon = new ImageView(ctx);
            icon.setImageDrawable(model.icon);
            tab.addView(icon, new LayoutParams(iconSize, iconSize));

            TextView title = new TextView(ctx);
            title.setText(model.title);
            title.setGravity(Gravity.CENTER);
            tab.addView(title);

            TextView badge = new TextView(ctx);
            badge.setText(model.badgeTitle);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(model.color);
            badge.setVisibility(model.badgeTitle == null || model.badgeHidden ? GONE : VISIBLE);
            tab.addView(badge);
            model.badgeView = badge;

            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(position);
                }
            });
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        markSelected(index);
    }

    public void setViewPager(ViewPager vp, int index) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerListener);
        }
        viewPager = vp;
        vp.addOnPageChangeListener(pagerListener);
        this.index = index;
        markSelected(index);
        vp.setCurrentItem(index, false);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public void setOnTabBarSelectedIndexListener(OnTabBarSelectedIndexListener listener) {
        onTabBarSelectedIndexListener = listener;
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setBehaviorEnabled(boolean enabled) {
        // The stub only stores the flag and never reads it. In the library this flag lets the bar
        // hide and show on scroll inside a CoordinatorLayout.
        behaviorEnabled = enabled;
    }

    private void onTabClicked(int position) {
        if (viewPager != null && viewPager.getAdapter() != null
                && position < viewPager.getAdapter().getCount()
                && viewPager.getCurrentItem() != position) {
            // The pager reports the change back through pagerListener.onPageSelected.
            viewPager.setCurrentItem(position);
        } else {
            selectTab(position);
        }
    }

    private void selectTab(int position) {
        index = position;
        markSelected(position);
        if (onTabBarSelectedIndexListener != null && position >= 0 && position < models.size()) {
            Model model = models.get(position);
            // Both callbacks fire at once here with no animation between them. The library calls
            // onStartTabSelected as the tab animation begins and onEndTabSelected when it ends.
            onTabBarSelectedIndexListener.onStartTabSelected(model, position);
            onTabBarSelectedIndexListener.onEndTabSelected(model, position);
        }
    }

    private void markSelected(int position) {
        for (int i = 0; i < getChildCount() && i < models.size(); i++) {
            ViewGroup tab = (ViewGroup) getChildAt(i);
            ImageView icon = (ImageView) tab.getChildAt(0);
            tab.setSelected(i == position);
            if (i == position) {
                icon.setColorFilter(models.get(i).color);
            } else {
                icon.clearColorFilter();
            }
        }
    }

    public static class Model {

        private final Drawable icon;
        private final int color;
        private final String title;
        private final String badgeTitle;
        private boolean badgeHidden;
        private TextView badgeView;

        Model(Builder builder) {
            icon = builder.icon;
            color = builder.color;
            title = builder.title;
            badgeTitle = builder.badgeTitle;
        }

        public void hideBadge() {
            badgeHidden = true;
            if (badgeView != null) {
                badgeView.setVisibility(GONE);
            }
        }

        public static class Builder {

            private final Drawable icon;
            private final int color;
            private String title;
            private String badgeTitle;

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Builder badgeTitle(String badgeTitle) {
                this.badgeTitle = badgeTitle;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }

    public interface OnTabBarSelectedIndexListener {
        void onStartTabSelected(Model model, int index);

        void onEndTabSelected(Model model, int index);
    }
}
