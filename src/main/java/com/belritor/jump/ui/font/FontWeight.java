/*
 * Maps three font weights to Roboto typefaces loaded from the app's assets, caching each one on
 * first use. Each constant keeps its own typeface field, so each weight's asset is read once.
 * Later calls return the same object and ignore the context.
 */
package com.belritor.jump.ui.font;

import android.content.Context;
import android.graphics.Typeface;

public enum FontWeight {
    LIGHT  { private Typeface typeface;
            @Override
            public Typeface getTypeface(Context context) {
                if (typeface == null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
                }
                return typeface;
            }
        },
    REGULAR { private Typeface typeface;
            @Override
            public Typeface getTypeface(Context context) {
                if (typeface == null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
                }
                return typeface;
            }
        },
    BOLD { private Typeface typeface;
            @Override
            public Typeface getTypeface(Context context) {
                if (typeface == null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
                }
                return typeface;
            }
        },
    ;
    
    /**
     * Every constant overrides this method; the context is used only on the first call, to reach
     * the assets.
     */
    public abstract Typeface getTypeface(Context context);
}
