// Stand-in for crc643f46942d9dd1fff9.WebViewRenderer, the Java peer of Xamarin.Forms' Android
// WebViewRenderer (a view group that hosts an android.webkit.WebView for a Forms WebView). The
// app's renderers in tallevik extend it; here it is a plain FrameLayout with the three view
// constructors they call, and no managed renderer behind it.
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebViewRenderer extends FrameLayout {

    /**
     * These only call super; Xamarin's peer also calls TypeManager.Activate when getClass()
     * matches.
     */
    public WebViewRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewRenderer(Context context) {
        super(context);
    }
}
