/*
 * A TextView that keeps the typeface from its XML attributes and applies that typeface's bold
 * style.
 */
package ag.yts.app.syneapp.utils.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label in the system's bold font.
 */
public class TextViewBold extends TextView {

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
