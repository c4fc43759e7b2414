// Stand-in for the support library's DrawerLayout (served only as an AAR): a plain FrameLayout whose
// last child is the drawer, shown and hidden without sliding, telling the listener each change.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SETTLING = 2;

    private SimpleDrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(SimpleDrawerListener listener) {
        this.listener = listener;
    }

    public void openDrawer(View drawer) {
        show(drawer, true);
    }

    public void closeDrawer(View drawer) {
        show(drawer, false);
    }

    /** Whether the drawer is open; this plain drawer has one side, whatever the gravity. */
    public boolean isDrawerOpen(int gravity) {
        return getChildAt(getChildCount() - 1).getVisibility() == VISIBLE;
    }

    /**
     * Jumps straight to offset 1 or 0 and reports only STATE_IDLE, whereas the library's
     * DrawerLayout slides through offsets in between and reports STATE_SETTLING first.
     */
    private void show(View drawer, boolean open) {
        drawer.setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            listener.onDrawerSlide(drawer, open ? 1f : 0f);
            if (open) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
            }
            listener.onDrawerStateChanged(STATE_IDLE);
        }
    }

    public static class SimpleDrawerListener {
        public void onDrawerStateChanged(int newState) {
        }

        public void onDrawerOpened(View drawerView) {
        }

        public void onDrawerClosed(View drawerView) {
        }

        public void onDrawerSlide(View drawerView, float slideOffset) {
        }
    }
}
