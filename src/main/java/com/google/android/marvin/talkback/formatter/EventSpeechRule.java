package com.google.android.marvin.talkback.formatter;

import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.phoneapp.MyAccessibilityService;
import com.google.android.marvin.talkback.Utterance;
import com.googlecode.eyesfree.utils.LogUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A rule of the speech strategy: a filter that picks the events it handles and a formatter that
 * turns them into an {@link Utterance}. Rules are read from a speech strategy XML document:
 *
 * <pre>
 * &lt;speechstrategy&gt;
 *     &lt;rule&gt;
 *         &lt;packageName&gt;com.example&lt;/packageName&gt;      (optional: only this package)
 *         &lt;eventType&gt;TYPE_VIEW_CLICKED&lt;/eventType&gt;    (optional, repeatable)
 *         &lt;filter&gt;CheckableClickedFormatter&lt;/filter&gt;     (optional)
 *         &lt;formatter&gt;CheckableClickedFormatter&lt;/formatter&gt;
 *     &lt;/rule&gt;
 * &lt;/speechstrategy&gt;
 * </pre>
 *
 * A rule accepts an event when its type is one of the listed types (if any are listed) and its
 * filter accepts it (if it has one). Class names without a package are classes of this package; a
 * class named as both filter and formatter is one instance.
 */
public class EventSpeechRule {

    /** Package key of rules that apply to every package. */
    static final String UNDEFINED_PACKAGE_NAME = "undefined_package_name";

    private static final String NODE_RULE = "rule";
    private static final String NODE_PACKAGE_NAME = "packageName";
    private static final String NODE_EVENT_TYPE = "eventType";
    private static final String NODE_FILTER = "filter";
    private static final String NODE_FORMATTER = "formatter";

    public interface AccessibilityEventFilter {
        boolean accept(AccessibilityEvent event, MyAccessibilityService context);
    }

    public interface AccessibilityEventFormatter {
        /**
         * Fills the utterance for the event. Returns false when the event should be dropped.
         */
        boolean format(AccessibilityEvent event, MyAccessibilityService context, Utterance utterance);
    }

    private final MyAccessibilityService mContext;
    private final String mPackageName;
    private final List<Integer> mEventTypes;
    private final AccessibilityEventFilter mFilter;
    private final AccessibilityEventFormatter mFormatter;

    private EventSpeechRule(MyAccessibilityService context, String packageName, List<Integer> eventTypes,
            AccessibilityEventFilter filter, AccessibilityEventFormatter formatter) {
        mContext = context;
        mPackageName = packageName;
        mEventTypes = eventTypes;
        mFilter = filter;
        mFormatter = formatter;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public AccessibilityEventFilter getFilter() {
        return mFilter;
    }

    public AccessibilityEventFormatter getFormatter() {
        return mFormatter;
    }

    public boolean applyFilter(AccessibilityEvent event) {
        if (!mEventTypes.isEmpty() && !mEventTypes.contains(event.getEventType())) {
            return false;
        }
        return mFilter == null || mFilter.accept(event, mContext);
    }

    public boolean applyFormatter(AccessibilityEvent event, Utterance utterance) {
        return mFormatter != null && mFormatter.format(event, mContext, utterance);
    }

    /**
     * The rules of a speech strategy document, in document order. Rules that name an unknown event
     * type or class are left out.
     */
    public static List<EventSpeechRule> createSpeechRules(MyAccessibilityService context, Document document) {
        final List<EventSpeechRule> rules = new ArrayList<EventSpeechRule>();
        if (document == null) {
            return rules;
        }

        final NodeList ruleNodes = document.getElementsByTagName(NODE_RULE);
        for (int i = 0; i < ruleNodes.getLength(); i++) {
            final Element ruleElement = (Element) ruleNodes.item(i);
            try {
                rules.add(createSpeechRule(context, ruleElement));
            } catch (Exception e) {
                LogUtils.log(EventSpeechRule.class, Log.ERROR, "Failed loading speech rule %d: %s", i, e.toString());
            }
        }
        return rules;
    }

    private static EventSpeechRule createSpeechRule(MyAccessibilityService context, Element ruleElement)
            throws Exception {
        String packageName = UNDEFINED_PACKAGE_NAME;
        final List<Integer> eventTypes = new ArrayList<Integer>();
        String filterClass = null;
        String formatterClass = null;

        final NodeList children = ruleElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            final String name = child.getNodeName();
            final String value = child.getTextContent().trim();
            if (NODE_PACKAGE_NAME.equals(name)) {
                packageName = value;
            } else if (NODE_EVENT_TYPE.equals(name)) {
                eventTypes.add(getEventType(value));
            } else if (NODE_FILTER.equals(name)) {
                filterClass = value;
            } else if (NODE_FORMATTER.equals(name)) {
                formatterClass = value;
            }
        }

        final Map<String, Object> instances = new HashMap<String, Object>();
        final AccessibilityEventFilter filter = (filterClass == null) ? null
                : (AccessibilityEventFilter) getInstance(filterClass, instances);
        final AccessibilityEventFormatter formatter = (formatterClass == null) ? null
                : (AccessibilityEventFormatter) getInstance(formatterClass, instances);

        return new EventSpeechRule(context, packageName, eventTypes, filter, formatter);
    }

    private static Object getInstance(String className, Map<String, Object> instances) throws Exception {
        final String fullName = className.contains(".")
                ? className : EventSpeechRule.class.getPackage().getName() + "." + className;
        Object instance = instances.get(fullName);
        if (instance == null) {
            instance = Class.forName(fullName).newInstance();
            instances.put(fullName, instance);
        }
        return instance;
    }

    /**
     * The value of an AccessibilityEvent type constant such as "TYPE_VIEW_CLICKED".
     */
    private static int getEventType(String name) throws Exception {
        final Field field = AccessibilityEvent.class.getField(name);
        return field.getInt(null);
    }

    @Override
    public String toString() {
        return "package:" + mPackageName + ", types:" + mEventTypes
                + ", filter:" + (mFilter == null ? null : mFilter.getClass().getSimpleName())
                + ", formatter:" + (mFormatter == null ? null : mFormatter.getClass().getSimpleName());
    }
}
