package com.dorvivo.kegelcoach;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the screen tests: finds what a user sees.
 */
final class Screens {
    private Screens() {
    }

    /** The first view under root of that type that passes the test, or null. */
    static <T extends View> T first(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T first(View root, Class<T> type) {
        return first(root, type, view -> true);
    }

    /** The shown view under root whose text is text, or null. */
    static TextView find(View root, CharSequence text) {
        return first(root, TextView.class, view -> view.isShown() && view.getText().toString().equals(text.toString()));
    }

    /** The class name of the newest activity that this one started, taken off its list. */
    static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Clicks the shown view of the activity whose text is the string resource's. */
    static void click(Activity activity, int text) {
        find(activity.getWindow().getDecorView(), activity.getString(text)).performClick();
    }
}
