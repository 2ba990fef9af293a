/*
 * Loads the fontawesome.ttf typeface from the app's assets through the stored Context, and keeps
 * the most recent result in the public typeface field.
 */
package com.br.talrolor;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {

    Context context;
    public Typeface typeface;

    public FontLoader(Context context){
        this.context = context;
    }


    public Typeface loadTypeface(){
        typeface = Typeface.createFromAsset(context.getAssets(), "fontawesome.ttf");
        return typeface;
    }
}
