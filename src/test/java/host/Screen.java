/*
 * Simulates the system side of accessibility for Robolectric tests: the front app window's views
 * become a tree of sealed node infos whose actions call back into the views, focus moves are
 * applied to views through reflection and reported as events, and dispatched gestures are replayed
 * as timed touch events on the main looper. connect must run first, because it records the service
 * in the shared connected field that node actions and focus moves use. It also wraps the
 * accessibility manager so each registering window gets a fresh id from lastWindowId. windowId
 * reads that id back, find and send match nodes by window id and source node id, and the Node
 * shadow rebuilds a node from its view when refreshed.
 */
package host;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.GestureDescription;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.accessibility.AccessibilityWindowInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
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
        // Every window is visited and the last match is kept, so the window added latest wins.
        // Invisible roots and system window types (at or above FIRST_SYSTEM_WINDOW) are skipped,
        // and the result is null when no app window is visible.
        View front = null;
        for (View root : windows()) {
            if (root.getVisibility() == View.VISIBLE && root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) root.getLayoutParams()).type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                front = root;
            }
        }
        return front;
    }

    /**
     * The app's windows, as the window manager shows them: a window whose root is visible is shown,
     * so its views are visible to the user (its attach info's window visibility). The host draws no
     * frames for it: under the legacy graphics a list's scroll bars would never finish fading.
     */
    static List<View> windows() {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (View root : roots) {
            // Each root's visibility is copied into its attach info's window visibility on every
            // call, so views report themselves as shown without any frame being drawn; roots with
            // no attach info yet are left alone.
            Object attach = ReflectionHelpers.getField(root, "mAttachInfo");
            if (attach != null) ReflectionHelpers.setField(attach, "mWindowVisibility", root.getVisibility());
        }
        return roots;
    }

    /** The window's views as sealed nodes (the service asks for not-important views too), each answering its actions. */
    static AccessibilityNodeInfo tree(View view, int window) {
        // A fresh node is built on each call from the view's own node info, then given the window
        // id and a source id made from the view's accessibility id and the host-view id, so find
        // and send can match it through getSourceNodeId.
        AccessibilityNodeInfo node = view.createAccessibilityNodeInfo();
        ReflectionHelpers.setField(node, "mWindowId", window);
        ReflectionHelpers.setField(node, "mSourceNodeId",
                AccessibilityNodeInfo.makeNodeId(view.getAccessibilityViewId(), AccessibilityNodeProvider.HOST_VIEW_ID));
        node.setConnectionId(CONNECTION);
        ShadowAccessibilityNodeInfo shadow = Shadow.extract(node);
        // A focus action goes through moveAccessibilityFocus with the shared connected service,
        // and returns false without sending events if the view already holds focus; every other
        // action is performed by the view itself.
        shadow.setOnPerformActionListener((action, arguments) -> action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS
                ? !(boolean) ReflectionHelpers.callInstanceMethod(view, "isAccessibilityFocused") && moveAccessibilityFocus(connected, view)
                : view.performAccessibilityAction(action, arguments));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // Only VISIBLE children are recursed into, so GONE and INVISIBLE subtrees leave no
                // nodes; children are added in index order, so node order follows view order.
                if (child.getVisibility() == View.VISIBLE) shadow.addChild(tree(child, window));
            }
        }
        // Sealing comes after the children are attached, since a sealed node refuses further
        // changes.
        node.setSealed(true);
        return node;
    }

    /** The front window's root node. */
    static AccessibilityNodeInfo root() {
        View front = front();
        // Yields null when no app window is visible, and the service then sees no root.
        return front == null ? null : tree(front, windowId(front));
    }

    /** The window's id for accessibility, which the system gave it as the window registered (see connect). */
    static int windowId(View root) {
        Object attach = ReflectionHelpers.getField(root, "mAttachInfo");
        // A detached root gives UNDEFINED_WINDOW_ID; otherwise this is the id the proxied manager
        // handed out when the window registered.
        return attach == null ? AccessibilityWindowInfo.UNDEFINED_WINDOW_ID : ReflectionHelpers.getField(attach, "mAccessibilityWindowId");
    }

    /**
     * The nodes under the queried node of a window that match, in the order of the views, unsealed
     * as the window sends them (the service's side seals what it receives).
     */
    static List<AccessibilityNodeInfo> find(int window, long node, Predicate<AccessibilityNodeInfo> match) {
        // A fresh tree is built for each window with this id. The start node is the first whose
        // source id equals node; with no match (as for UNDEFINED_NODE_ID from send) the search
        // covers the whole tree from its root.
        List<AccessibilityNodeInfo> start = new ArrayList<>(), found = new ArrayList<>();
        for (View root : windows()) {
            if (windowId(root) == window) {
                AccessibilityNodeInfo tree = tree(root, window);
                collect(tree, n -> n.getSourceNodeId() == node, start);
                collect(start.isEmpty() ? tree : start.get(0), match, found);
            }
        }
        // Nodes are returned unsealed; send reseals the one it uses as an event source.
        for (AccessibilityNodeInfo n : found) n.setSealed(false);
        return found;
    }

    /**
     * Pre-order depth-first walk, so a parent comes before its children and siblings keep their
     * index order.
     */
    private static void collect(AccessibilityNodeInfo node, Predicate<AccessibilityNodeInfo> match, List<AccessibilityNodeInfo> found) {
        if (match.test(node)) found.add(node);
        for (int i = 0; i < node.getChildCount(); i++) collect(node.getChild(i), match, found);
    }

    /** A text query matches text or description, ignoring case, as the system's search by text does. */
    static boolean hasText(AccessibilityNodeInfo node, String text) {
        // Text is checked first, then the content description, and either one matching is enough;
        // for example, the query "ok" matches text "OK" and also the description "Okay".
        for (CharSequence s : new CharSequence[]{node.getText(), node.getContentDescription()}) {
            if (s != null && s.toString().toLowerCase().contains(text.toLowerCase())) return true;
        }
        return false;
    }

    /** The service that the system connected (ProgramStart.connect), to which it sends the windows' events. */
    static AccessibilityService connected;

    /**
     * The view gets accessibility focus, taken from the view that had it in any window, and the
     * system sends the service the focus-cleared and focus events of the two views.
     */
    static boolean moveAccessibilityFocus(AccessibilityService service, View view) {
        // A view with no view root cannot hold focus, so nothing changes and false is returned.
        if (view.getViewRootImpl() == null) return false;
        List<View> lost = new ArrayList<>();
        for (View root : windows()) {
            // Every window is checked, not only the view's own, so only one view keeps focus
            // across windows; a holder that is already the target is left as it is.
            View had = root.getViewRootImpl() == null ? null : ReflectionHelpers.callInstanceMethod(root.getViewRootImpl(), "getAccessibilityFocusedHost");
            if (had != null && had != view) {
                ReflectionHelpers.callInstanceMethod(had, "clearAccessibilityFocus");
                lost.add(had);
            }
        }
        int flags = ReflectionHelpers.getField(view, "mPrivateFlags2");
        ReflectionHelpers.setField(view, "mPrivateFlags2", flags | 0x04000000);     // PFLAG2_ACCESSIBILITY_FOCUSED
        // Registers the view as its view root's focused host, so a later
        // getAccessibilityFocusedHost finds it; the null node means the view itself rather than a
        // virtual child.
        ReflectionHelpers.callInstanceMethod(view.getViewRootImpl(), "setAccessibilityFocus",
                ReflectionHelpers.ClassParameter.from(View.class, view),
                ReflectionHelpers.ClassParameter.from(AccessibilityNodeInfo.class, null));
        // The cleared events are sent before the focused event, so the service sees the old focus
        // released first.
        for (View had : lost) send(service, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED, had);
        send(service, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, view);
        return true;
    }

    /**
     * The system sends the service a view's event, stamped now, with the view's node in its
     * window's tree as its source, on the main thread.
     */
    static void send(AccessibilityService service, int type, View view) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        view.onInitializeAccessibilityEvent(event);
        // Uses the same id scheme as tree, so the search below finds this view's node in the full
        // tree of its root's window.
        long id = AccessibilityNodeInfo.makeNodeId(view.getAccessibilityViewId(), AccessibilityNodeProvider.HOST_VIEW_ID);
        // UNDEFINED_NODE_ID makes find search from the root; with no match the event keeps no
        // source node.
        for (AccessibilityNodeInfo source : find(windowId(view.getRootView()), AccessibilityNodeInfo.UNDEFINED_NODE_ID, n -> n.getSourceNodeId() == id)) {
            source.setSealed(true);
            Shadow.<ShadowAccessibilityRecord>extract(event).setSourceNode(source);
        }
        event.setPackageName(view.getContext().getPackageName());
        event.setEventTime(SystemClock.uptimeMillis());
        // Delivery is posted to the main looper, so the service sees the event only once the test
        // idles the looper.
        new Handler(Looper.getMainLooper()).post(() -> service.onAccessibilityEvent(event));
    }

    /**
     * The system connects the service: accessibility turns on in the app, whose windows register
     * with the system's accessibility manager, which gives each window its own id.
     */
    static void connect(AccessibilityService service, AccessibilityServiceInfo info) {
        // Stored first, so the focus actions of nodes built afterwards refer to this service.
        connected = service;
        android.view.accessibility.AccessibilityManager manager = org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.view.accessibility.AccessibilityManager.class);
        Object system = ReflectionHelpers.getField(manager, "mService");
        // Wraps the manager's binder service in a proxy. addAccessibilityInteractionConnection
        // returns the next counter value as the window's id, and every other call is forwarded to
        // the original service object.
        ReflectionHelpers.setField(manager, "mService", java.lang.reflect.Proxy.newProxyInstance(
                android.view.accessibility.IAccessibilityManager.class.getClassLoader(), new Class<?>[]{android.view.accessibility.IAccessibilityManager.class},
                (proxy, method, args) -> method.getName().equals("addAccessibilityInteractionConnection") ? ++lastWindowId : method.invoke(system, args)));
        Shadow.<org.robolectric.shadows.ShadowAccessibilityManager>extract(manager).setEnabled(true);
        touchExploration(info);
    }

    /**
     * Shared by every connect and pre-incremented, so the first window gets 1 and no window gets
     * 0.
     */
    private static int lastWindowId;

    /**
     * The service sets its info: the system takes the properties a service may change (flags, event
     * types and the like) into the info it keeps, whose capabilities stay those of the service's XML.
     */
    static void setServiceInfo(AccessibilityServiceInfo kept, AccessibilityServiceInfo info) {
        // A proxy whose methods return defaults is passed where the platform compat service is
        // required. Touch exploration is then reapplied from the kept info, whose own capabilities
        // decide it.
        kept.updateDynamicallyConfigurableProperties(ReflectionHelpers.createNullProxy(com.android.internal.compat.IPlatformCompat.class), info);
        touchExploration(kept);
    }

    /**
     * Touch exploration is on while the service's info asks for it (and the service may ask): the
     * system changes the secure setting and tells the app's accessibility manager.
     */
    static void touchExploration(AccessibilityServiceInfo info) {
        // Both the request flag and the capability are required: flags that ask for touch
        // exploration without CAPABILITY_CAN_REQUEST_TOUCH_EXPLORATION give 0, so the mode stays
        // off.
        int on = (info.flags & AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE) != 0
                && (info.getCapabilities() & AccessibilityServiceInfo.CAPABILITY_CAN_REQUEST_TOUCH_EXPLORATION) != 0 ? 1 : 0;
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The setting and the manager are written only when the value changes, so repeated calls
        // with the same info do nothing.
        if (android.provider.Settings.Secure.getInt(app.getContentResolver(), android.provider.Settings.Secure.TOUCH_EXPLORATION_ENABLED, 0) != on) {
            android.provider.Settings.Secure.putInt(app.getContentResolver(), android.provider.Settings.Secure.TOUCH_EXPLORATION_ENABLED, on);
            Shadow.<org.robolectric.shadows.ShadowAccessibilityManager>extract(app.getSystemService(android.view.accessibility.AccessibilityManager.class))
                    .setTouchExplorationEnabled(on == 1);
        }
    }

    /**
     * Rebuilt from the current front window on every call, so the service always sees the views'
     * present state.
     */
    @Implementation
    @Override
    protected AccessibilityNodeInfo getRootInActiveWindow() {
        return root();
    }

    /**
     * Each stroke touches the front window along its path as timed: down at its start time, moving
     * over its duration, up at its end; the callback hears of the gesture when its last stroke ends.
     */
    @Implementation
    @Override
    protected boolean dispatchGesture(GestureDescription gesture, AccessibilityService.GestureResultCallback callback, Handler handler) {
        // super does its own bookkeeping and may refuse the gesture; when it does, no touch is
        // scheduled.
        if (!super.dispatchGesture(gesture, callback, handler)) return false;
        Handler main = new Handler(Looper.getMainLooper());
        long end = 0;
        for (int s = 0; s < gesture.getStrokeCount(); s++) {
            GestureDescription.StrokeDescription stroke = gesture.getStroke(s);
            // approximate(1f) yields triples of (fraction along the path, x, y), and the fraction
            // times the duration gives each point's delay. For example, with a start of 100 ms, a
            // duration of 200 ms and a fraction of 0.5, the point is posted at 200 ms.
            float[] points = stroke.getPath().approximate(1f);
            // One-element arrays let the posted lambdas share the down time and target window that
            // the down event fixes when it runs.
            long[] down = {0};
            View[] window = {null};
            for (int p = 0; p < points.length; p += 3) {
                int action = p == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
                float x = points[p + 1], y = points[p + 2];
                main.postDelayed(() -> {
                    if (action == MotionEvent.ACTION_DOWN) {
                        // The window is chosen when the down event runs, not when it is scheduled,
                        // so a window shown in between receives the stroke.
                        window[0] = front();
                        down[0] = SystemClock.uptimeMillis();
                    }
                    touch(window[0], down[0], action, x, y);
                }, stroke.getStartTime() + (long) (points[p] * stroke.getDuration()));
            }
            // The up event uses the last point's coordinates at start plus duration; the final
            // move falls at the same time, and because it was posted first it runs first.
            float x = points[points.length - 2], y = points[points.length - 1];
            // end holds the latest stroke end, so the callback fires only after every stroke is
            // done.
            end = Math.max(end, stroke.getStartTime() + stroke.getDuration());
            main.postDelayed(() -> touch(window[0], down[0], MotionEvent.ACTION_UP, x, y), stroke.getStartTime() + stroke.getDuration());
        }
        // The callback runs on the caller's handler if one is given, otherwise on the main looper,
        // after the latest stroke end.
        if (callback != null) (handler != null ? handler : main).postDelayed(() -> callback.onCompleted(gesture), end);
        return true;
    }

    private static void touch(View window, long down, int action, float x, float y) {
        // The events of a stroke whose down found no front window are dropped.
        if (window == null) return;
        int[] at = new int[2];
        window.getLocationOnScreen(at);
        // Screen coordinates are made window-relative by subtracting the window's screen offset;
        // the event time is now, while the down time stays the stroke's own.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x - at[0], y - at[1], 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A node that the service refreshes is read again from its view, as the system answers a
     * refresh (a shadow listed in robolectric.properties); false once the view has left its window.
     */
    @Implements(AccessibilityNodeInfo.class)
    public static class Node extends ShadowAccessibilityNodeInfo {
        @org.robolectric.annotation.RealObject
        private AccessibilityNodeInfo real;

        /**
         * Reads the shadow's view field; a missing or detached view returns false and leaves the
         * node as it was. Otherwise a new node is built from the view in the node's window and
         * copied in through init, and the shadow's own text field is updated as well.
         */
        @Implementation
        @Override
        protected boolean refresh() {
            View view = ReflectionHelpers.getField(this, "view");
            if (view == null || !view.isAttachedToWindow()) return false;
            AccessibilityNodeInfo fresh = tree(view, real.getWindowId());
            ReflectionHelpers.callInstanceMethod(AccessibilityNodeInfo.class, real, "init",
                    ReflectionHelpers.ClassParameter.from(AccessibilityNodeInfo.class, fresh));
            ReflectionHelpers.setField(this, "text", fresh.getText());
            return true;
        }
    }
}
