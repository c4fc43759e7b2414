// Stand-in for the support library's DrawerLayout under its shrunk name: a plain FrameLayout whose
// last child is the drawer, shown and hidden without sliding, telling the listener each change.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class e extends FrameLayout {
    private i listener;

    public e(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(i listener) {
        this.listener = listener;
    }

    public void h(View drawer) {
        show(drawer, true);
    }

    public void i(View drawer) {
        show(drawer, false);
    }

    /** Whether the drawer is open; this plain drawer has one side, whatever the gravity. */
    public boolean e(int gravity) {
        return getChildAt(getChildCount() - 1).getVisibility() == VISIBLE;
    }

    private void show(View drawer, boolean open) {
        drawer.setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            listener.a(drawer, open ? 1f : 0f);
            if (open) {
                listener.a(drawer);
            } else {
                listener.b(drawer);
            }
            listener.a(0);
        }
    }

    public static class i {
        public void a(int state) {
        }

        public void a(View drawerView) {
        }

        public void b(View drawerView) {
        }

        public void a(View drawerView, float offset) {
        }
    }
}
