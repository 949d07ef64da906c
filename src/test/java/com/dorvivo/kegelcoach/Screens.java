package com.dorvivo.kegelcoach;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shared by the screen tests: finds what a user sees by its text.
 */
final class Screens {
    private Screens() {
    }

    /** The shown view under root whose text is text, or null. */
    static TextView find(View root, CharSequence text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text.toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of that type under root, or null. */
    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown view of the activity whose text is the string resource's. */
    static void click(Activity activity, int text) {
        find(activity.getWindow().getDecorView(), activity.getString(text)).performClick();
    }
}
