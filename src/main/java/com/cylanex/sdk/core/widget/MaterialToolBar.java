/*
 * Horizontal toolbar that builds three children in code: a navigation icon, a title that takes the
 * remaining width, and a menu icon, placed left to right. Setters change these children
 * afterwards. Top padding is the status bar height in portrait and 4 dp in landscape, and it is
 * recomputed on configuration changes. Field values seed the children at construction, and some
 * setters also store a new value in them.
 */
package com.cylanex.sdk.core.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.ResHelper;

public class MaterialToolBar extends LinearLayout {
    private TextView titleView;
    private ImageView navigationView;
    private ImageView menuView;

    /**
     * These fields are read when the children are built; field initialisers run before the
     * constructor body, so the defaults are in place by then.
     */
    private boolean titleCentered = true;
    private int titleGravity = Gravity.CENTER;
    private int titleColor = Color.parseColor("#F9F9F9");
    private int navigationIconSize = 68;
    private int menuIconSize = 68;

    /**
     * Generated once per process and shared by every toolbar instance.
     */
    private static final int ID_TITLE_VIEW = View.generateViewId();
    private static final int ID_NAVIGATION_VIEW = View.generateViewId();
    private static final int ID_MENU_VIEW = View.generateViewId();

    public MaterialToolBar(Context context) {
        this(context, null);
    }

    public MaterialToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MaterialToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        int padding = DisplayHelper.dp2px(context, 4);
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int topPadding = isPortrait ? DisplayHelper.getStatusBarHeight(getContext()) : padding;
        setPaddingRelative(padding, topPadding, padding, padding);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The order of the addView calls fixes the horizontal order: navigation, then title, then
        // menu.
        setNavigationView(context);
        setTitleView(context);
        setMenuView(context);
    }

    private void setMenuView(Context context) {
        menuView = new ImageView(context);
        menuView.setId(ID_MENU_VIEW);
        // Padding is 10 raw pixels while the margins are 10 dp; the tint matches the navigation
        // icon and the default title colour.
        menuView.setPadding(10, 10, 10, 10);
        menuView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#F9F9F9")));
        int margin = DisplayHelper.dp2px(context, 10);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        // The icon sizes are raw pixels, not dp; the menu icon's is applied only here, when the view
        // is built.
        params.width = menuIconSize;
        params.height = menuIconSize;
        addView(menuView, params);
    }

    private void setNavigationView(Context context) {
        navigationView = new ImageView(context);
        navigationView.setId(ID_NAVIGATION_VIEW);
        navigationView.setPadding(10, 10, 10, 10);
        navigationView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#F9F9F9")));
        // The back icon is looked up by resource name through ResHelper.
        navigationView.setImageResource(ResHelper.getDrawableId(context, "yc_svg_back"));
        int margin = DisplayHelper.dp2px(context, 10);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        params.width = navigationIconSize;
        params.height = navigationIconSize;
        addView(navigationView, params);
    }

    private void setTitleView(Context context) {
        titleView = new TextView(context);
        titleView.setId(ID_TITLE_VIEW);
        titleView.setTextColor(titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // When titleCentered is set, the text is also centred horizontally; otherwise it stays at
        // the start, vertically centred.
        titleView.setGravity(titleCentered ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = titleGravity;
        // Weight 1 with MATCH_PARENT width leaves the title whatever width the two icons do not
        // use.
        params.weight = 1;
        addView(titleView, params);
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the resources' configuration rather than newConfig, then replaces only the top
        // padding; start, end and bottom keep their current values.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Context context = getContext();
        int padding = isPortrait ?
                DisplayHelper.getStatusBarHeight(context) : DisplayHelper.dp2px(context, 4);
        setPaddingRelative(getPaddingStart(), padding, getPaddingEnd(), getPaddingBottom());
    }

    public void setNavigationIcon(Drawable navigationIcon) {
        if (navigationView != null) {
            navigationView.setImageDrawable(navigationIcon);
        }
    }

    /**
     * Resizes the navigation view (raw pixels, as at construction).
     */
    public void setNavigationIconSize(int navigationIconSize) {
        this.navigationIconSize = navigationIconSize;
        if (navigationView != null) {
            // The cast holds because addView gave this child LinearLayout.LayoutParams;
            // setLayoutParams then triggers a new layout.
            LayoutParams params = (LayoutParams) navigationView.getLayoutParams();
            params.width = navigationIconSize;
            params.height = navigationIconSize;
            navigationView.setLayoutParams(params);
        }
        invalidate();
    }

    public void setNavigationIconTint(int color) {
        if (navigationView != null) {
            navigationView.setImageTintList(ColorStateList.valueOf(color));
        }
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        if (navigationView != null) {
            // A click listener is installed even when listener is null, so the icon becomes
            // clickable; the wrapper just skips the call.
            navigationView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(v);
                }
            });
        }
    }

    public void setNavigationVisibility(int visibility) {
        if (navigationView != null) {
            navigationView.setVisibility(visibility);
        }
    }

    public void setTitle(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setTitleCentered(boolean titleCentered) {
        // Does nothing when the value is unchanged; otherwise gravity is reapplied the same way as
        // when the title was built.
        if (this.titleCentered != titleCentered) {
            this.titleCentered = titleCentered;
            if (titleView != null) {
                titleView.setGravity(titleCentered ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
            }
            requestLayout();
        }
    }

    public void setTitleColor(int color) {
        // Also stored in titleColor, which is otherwise read only when the title is built.
        titleColor = color;
        if (titleView != null) {
            titleView.setTextColor(color);
        }
        invalidate();
    }

    public void setTitleSize(float size) {
        // The single-argument form uses sp, matching the 16 sp default.
        setTitleSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTitleSize(int unit, float size) {
        if (titleView != null) {
            titleView.setTextSize(unit, size);
            requestLayout();
        }
    }

    public void setTitleStyle(int textStyle) {
        if (titleView != null) {
            // defaultFromStyle takes a Typeface style constant such as Typeface.BOLD and returns
            // the default family's matching typeface.
            titleView.setTypeface(Typeface.defaultFromStyle(textStyle));
        }
    }

}
