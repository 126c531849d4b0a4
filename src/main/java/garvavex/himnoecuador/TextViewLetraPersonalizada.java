/*
 * A TextView whose typeface comes from a font file loaded from the app's assets under fonts/,
 * named by a custom fontFile layout attribute. Constructors that receive layout attributes read
 * that name and pass it to init. A static cache shared by every instance loads each font only
 * once.
 */
package garvavex.himnoecuador;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.HashMap;

public class TextViewLetraPersonalizada extends AppCompatTextView {
    public TextViewLetraPersonalizada(Context context) {
        // Built in code without attributes, so init is not called and the default typeface stays.
        super(context);
    }

    public TextViewLetraPersonalizada(Context context, AttributeSet attrs) {
        super(context, attrs);
        String font = attrs.getAttributeValue("http://garvavex.org/android", "fontFile");
        init(font);
    }

    public TextViewLetraPersonalizada(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        String font = attrs.getAttributeValue("http://garvavex.org/android", "fontFile");
        init(font);
    }

    //fuentes ya cargadas, por nombre de archivo
    protected static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    protected final void init(String file) {

        Typeface typeFace;
        if (file != null) {

            typeFace = typefaceCache.get(file);

            // The first view to use a file name loads it; later views with the same name reuse the
            // cached Typeface.
            if (typeFace == null) {
                typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + file);
                typefaceCache.put(file, typeFace);
            }

            setTypeface(typeFace);

        }

    }

}
