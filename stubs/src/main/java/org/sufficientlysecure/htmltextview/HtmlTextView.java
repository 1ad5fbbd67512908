/*
 * Stand-in for org.sufficientlysecure.htmltextview.HtmlTextView (the HtmlTextView library, not on
 * Maven Central). Only setHtml(String) is called (ServiceActivity).
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows an HTML string as styled text, its links clickable.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows html as styled text (Html.fromHtml, legacy mode: block elements are separated by
     * blank lines). Images are not loaded.
     */
    public void setHtml(String html) {
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
