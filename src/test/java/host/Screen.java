package host;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The system's side of the screen for the accessibility service (a shadow listed in
 * robolectric.properties): the service sees the front window's views as a sealed node tree, a
 * node's action goes to its view, and a dispatched gesture touches the front window.
 */
@Implements(AccessibilityService.class)
public class Screen extends ShadowAccessibilityService {

    /** The connection id that ProgramStart.connect registers for the service. */
    static final int CONNECTION = 1;

    /** The front window: the app window shown last (activity or dialog), as the system orders them. */
    static View front() {
        View front = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() == View.VISIBLE && root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) root.getLayoutParams()).type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                front = root;
            }
        }
        return front;
    }

    /** The window's views as sealed nodes (the service asks for not-important views too), each answering its actions. */
    static AccessibilityNodeInfo tree(View view, int window) {
        AccessibilityNodeInfo node = view.createAccessibilityNodeInfo();
        ReflectionHelpers.setField(node, "mWindowId", window);
        ReflectionHelpers.setField(node, "mSourceNodeId",
                AccessibilityNodeInfo.makeNodeId(view.getAccessibilityViewId(), AccessibilityNodeProvider.HOST_VIEW_ID));
        node.setConnectionId(CONNECTION);
        ShadowAccessibilityNodeInfo shadow = Shadow.extract(node);
        shadow.setOnPerformActionListener((action, arguments) -> action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS
                ? accessibilityFocus(view) : view.performAccessibilityAction(action, arguments));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) shadow.addChild(tree(child, window));
            }
        }
        node.setSealed(true);
        return node;
    }

    /** The front window's root node, its window id that of its root view. */
    static AccessibilityNodeInfo root() {
        View front = front();
        return front == null ? null : tree(front, front.getAccessibilityViewId());
    }

    /**
     * The nodes under the queried node of a window that match, in the order of the views, unsealed
     * as the window sends them (the service's side seals what it receives).
     */
    static List<AccessibilityNodeInfo> find(int window, long node, Predicate<AccessibilityNodeInfo> match) {
        List<AccessibilityNodeInfo> start = new ArrayList<>(), found = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getAccessibilityViewId() == window) {
                AccessibilityNodeInfo tree = tree(root, window);
                collect(tree, n -> n.getSourceNodeId() == node, start);
                collect(start.isEmpty() ? tree : start.get(0), match, found);
            }
        }
        for (AccessibilityNodeInfo n : found) n.setSealed(false);
        return found;
    }

    private static void collect(AccessibilityNodeInfo node, Predicate<AccessibilityNodeInfo> match, List<AccessibilityNodeInfo> found) {
        if (match.test(node)) found.add(node);
        for (int i = 0; i < node.getChildCount(); i++) collect(node.getChild(i), match, found);
    }

    /** A text query matches text or description, ignoring case, as the system's search by text does. */
    static boolean hasText(AccessibilityNodeInfo node, String text) {
        for (CharSequence s : new CharSequence[]{node.getText(), node.getContentDescription()}) {
            if (s != null && s.toString().toLowerCase().contains(text.toLowerCase())) return true;
        }
        return false;
    }

    /** The view gets accessibility focus, taken from the view that had it, as touch exploration gives it. */
    static boolean accessibilityFocus(View view) {
        int flags = ReflectionHelpers.getField(view, "mPrivateFlags2");
        ReflectionHelpers.setField(view, "mPrivateFlags2", flags | 0x04000000);     // PFLAG2_ACCESSIBILITY_FOCUSED
        ReflectionHelpers.callInstanceMethod(view.getViewRootImpl(), "setAccessibilityFocus",
                ReflectionHelpers.ClassParameter.from(View.class, view),
                ReflectionHelpers.ClassParameter.from(AccessibilityNodeInfo.class, null));
        return true;
    }

    @Implementation
    @Override
    protected AccessibilityNodeInfo getRootInActiveWindow() {
        return root();
    }

    /** Each stroke touches the front window along its path: down at its start, up at its end. */
    @Implementation
    @Override
    protected boolean dispatchGesture(GestureDescription gesture, AccessibilityService.GestureResultCallback callback, Handler handler) {
        if (!super.dispatchGesture(gesture, callback, handler)) return false;
        Handler main = handler != null ? handler : new Handler(Looper.getMainLooper());
        main.post(() -> {
            View window = front();
            if (window == null) return;
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            for (int s = 0; s < gesture.getStrokeCount(); s++) {
                float[] points = gesture.getStroke(s).getPath().approximate(1f);
                long down = SystemClock.uptimeMillis();
                for (int p = 0; p < points.length; p += 3) {
                    int action = p == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
                    touch(window, down, action, points[p + 1] - at[0], points[p + 2] - at[1]);
                }
                touch(window, down, MotionEvent.ACTION_UP, points[points.length - 2] - at[0], points[points.length - 1] - at[1]);
            }
            if (callback != null) callback.onCompleted(gesture);
        });
        return true;
    }

    private static void touch(View window, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }
}
