/*
 * Stores the Context given at construction in a public field.
 */
package app.core.util;

import android.content.Context;

public class ToastHelper {
    public Context context;

    public ToastHelper(Context context) {
        this.context = context;
    }
}
