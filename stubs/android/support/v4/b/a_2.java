// Stand-in for the support library's ContextCompat under its shrunk name.
package android.support.v4.b;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2 {

    public static Drawable a(Context context, int resId) {
        return context.getDrawable(resId);
    }

    public static int c(Context context, int resId) {
        return context.getColor(resId);
    }
}
