/*
 * Stores speech rules grouped by package name, taken either from XML resources or from an
 * iterable, and applies them to accessibility events and status-bar notifications. For each input
 * it first tries the rules for that input's package, then the rules stored under
 * "undefined_package_name", each list in insertion order. For an accessibility event, the first
 * rule whose filter accepts decides the result. Notifications go only to NotificationFormatter
 * rules, and the first one that succeeds has its spoken text recorded and reported to
 * NotificationKeyHandler. Adding and processing both lock the map.
 */
package com.google.android.marvin.talkback.formatter;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.res.Resources;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.common.CommonUtils;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.NotificationKeyHandler;
import com.google.android.marvin.talkback.Utterance;
import com.googlecode.eyesfree.utils.LogUtils;
import com.googlecode.eyesfree.utils.StringBuilderUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Processes accessibility events with the appropriate event speech rule for the
 * event's package.
 */
public class EventSpeechRuleProcessor {
    /**
     * Map key for rules that name no package; its list is the fallback tried after the
     * package-specific list.
     */
    private static final String UNDEFINED_PACKAGE_NAME = "undefined_package_name";

    /**
     * Each list is a LinkedList, so rules are tried in the order they were added.
     */
    private final Map<String, List<EventSpeechRule>> mPackageNameToSpeechRulesMap = new HashMap<>();

    private final MyAccessibilityService mContext;

    /**
     * Created on first use and reused for every later parse.
     */
    private DocumentBuilder mDocumentBuilder;

    /**
     * Aggregated spoken text of the last reported notification. It is written only by
     * speakNotificationText and stays null until one is reported.
     */
    private String mLastNotificationText;

    public EventSpeechRuleProcessor(MyAccessibilityService context) {
        mContext = context;
    }

    /**
     * The caller must hold the map lock. The first rule added for a package creates that package's
     * list.
     */
    private boolean addSpeechRuleLocked(EventSpeechRule rule) {
        final String packageName = rule.getPackageName();

        List<EventSpeechRule> packageSpeechRules = mPackageNameToSpeechRulesMap.get(packageName);

        if (packageSpeechRules == null) {
            packageSpeechRules = new LinkedList<>();
            mPackageNameToSpeechRulesMap.put(packageName, packageSpeechRules);
        }

        return packageSpeechRules.add(rule);
    }

    private DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        if (mDocumentBuilder == null) {
            mDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        }

        return mDocumentBuilder;
    }

    /**
     * Any parse or configuration failure is logged and yields null, which addSpeechStrategy passes
     * straight on to createSpeechRules.
     */
    private Document parseSpeechStrategy(InputStream strategyStream) {
        try {
            final DocumentBuilder builder = getDocumentBuilder();
            return builder.parse(strategyStream);
        } catch (Exception e) {
            LogUtils.log(
                    EventSpeechRuleProcessor.class,
                    Log.ERROR,
                    "Could not open speechstrategy xml file\n%s",
                    e.toString());
        }

        return null;
    }

    /**
     * Rule filters are not consulted for notifications; only rules whose formatter is a
     * NotificationFormatter are tried, and the first whose format returns true ends the loop.
     */
    @SuppressLint("NewApi")
    private boolean processEvent(
            List<EventSpeechRule> rules,
            StatusBarNotification sbnEvent,
            Utterance utterance) {
        for (EventSpeechRule rule : rules) {
            final EventSpeechRule.AccessibilityEventFormatter formatter = rule.getFormatter();

            if (!(formatter instanceof NotificationFormatter)) {
                continue;
            }

            final NotificationFormatter notificationFormatter = (NotificationFormatter) formatter;

            final Notification notification = sbnEvent.getNotification();
            final String packageName = sbnEvent.getPackageName();

            if (notificationFormatter.format(notification, packageName, mContext, utterance)) {
                speakNotificationText(packageName, utterance);

                return true;
            }
        }

        return false;
    }

    /**
     * The first rule whose filter accepts decides the result: if its formatter returns true the
     * event is handled, and if it returns false no later rule in this list is tried. A rule that
     * throws is logged and skipped.
     */
    private boolean processEvent(
            List<EventSpeechRule> rules, AccessibilityEvent event,
            Utterance utterance) {
        for (EventSpeechRule rule : rules) {
            try {
                if (rule.applyFilter(event)) {
                    if (rule.applyFormatter(event, utterance)) {
                        LogUtils.log(
                                EventSpeechRuleProcessor.class,
                                Log.VERBOSE,
                                "Processed event using rule:\n%s",
                                rule);

                        return true;
                    } else {
                        LogUtils.log(
                                EventSpeechRuleProcessor.class,
                                Log.VERBOSE,
                                "The \"%s\" filter accepted the event, but the \"%s\" formatter indicated the event should be dropped.",
                                rule.getFilter().getClass().getSimpleName(),
                                rule.getFormatter().getClass().getSimpleName());

                        // This false ends only this list; the public processEvent still goes on to
                        // the universal rules afterwards.
                        return false;
                    }
                }
            } catch (Exception e) {
                LogUtils.log(
                        EventSpeechRuleProcessor.class,
                        Log.ERROR,
                        "Error while processing rule:\n%s",
                        rule);
                e.printStackTrace();
            }
        }

        return false;
    }

    private void speakNotificationText(String pkn, Utterance utterance) {
        // Notifications from com.elvator packages are neither reported nor stored as the last
        // notification text.
        if(pkn != null && pkn.startsWith("com.elvator")) {
            return;
        }

        // Joins all spoken pieces of the utterance into one string, which is both stored and
        // reported.
        mLastNotificationText = StringBuilderUtils.getAggregateText(utterance.getSpoken()).toString();
        // For this one package, the individual spoken pieces are reported along with the joined
        // text; every other package reports the joined text with its package name.
        if(TextUtils.equals(pkn, "com.kakao.talk")){
            NotificationKeyHandler.getInstance().reportMmNotification(mLastNotificationText, utterance.getSpoken());
        } else{
            NotificationKeyHandler.getInstance().reportNotification(mLastNotificationText, pkn);
        }
    }

    /**
     * Adds strategy rules to those already loaded by this
     * {@link EventSpeechRuleProcessor}.
     *
     * @param speechRules The rules to append to those loaded by this
     *                    {@link EventSpeechRuleProcessor}.
     */
    public int addSpeechStrategy(Iterable<EventSpeechRule> speechRules) {
        synchronized (mPackageNameToSpeechRulesMap) {
            int rulesAdded = 0;

            for (EventSpeechRule speechRule : speechRules) {
                // LinkedList.add always returns true, so the count equals the number of rules
                // iterated.
                if (addSpeechRuleLocked(speechRule)) {
                    ++rulesAdded;
                }
            }

            return rulesAdded;
        }
    }

    /**
     * Adds strategy rules to those already loaded by this
     * {@link EventSpeechRuleProcessor}.
     *
     * @param resourceId The resource id pointing to a XML file containing
     *                   {@link EventSpeechRule}s.
     */
    public void addSpeechStrategy(int resourceId) {
        final Resources res = mContext.getResources();
        final String resourceName = res.getResourceName(resourceId);
        final InputStream resourceStream = res.openRawResource(resourceId);

        final Document strategyXml = parseSpeechStrategy(resourceStream);
        // strategyXml is null if parsing failed.
        final Iterable<EventSpeechRule> speechRules = EventSpeechRule
                .createSpeechRules(mContext, strategyXml);

        final int rulesAdded = addSpeechStrategy(speechRules);

        LogUtils.log(
                EventSpeechRuleProcessor.class,
                Log.INFO,
                "%d speech rules appended from: %s",
                rulesAdded,
                resourceName);
    }

    /**
     * Logs each package key followed by each of its rules, without taking the map lock.
     */
    public void dumpDebugInfo() {
        for(String key : mPackageNameToSpeechRulesMap.keySet()){
            CommonUtils.log("UtilDebug", "key:" + key);
            List<EventSpeechRule> rules = mPackageNameToSpeechRulesMap.get(key);

            for(EventSpeechRule rule : rules){
                CommonUtils.log("UtilDebug", "rule:" + rule.toString());
            }
        }
    }

    public String getmLastNotificationText() {
        return mLastNotificationText;
    }

    /**
     * Package-specific rules are tried first; if none of them handles the notification, the
     * universal rules are tried.
     */
    @SuppressLint("NewApi")
    public boolean processEvent(StatusBarNotification event, Utterance utterance) {
        synchronized (mPackageNameToSpeechRulesMap) {
            // Check if there are any rules for this package name.
            final String packageName = event.getPackageName();
            final List<EventSpeechRule> packageSpeechRules = mPackageNameToSpeechRulesMap
                    .get(packageName);

            if (packageSpeechRules != null) {
                final boolean hasProcessedNotification = processEvent(
                        packageSpeechRules,
                        event,
                        utterance);
                if (hasProcessedNotification) {
                    return true;
                }
            }

            // Apply any universal rules.
            final List<EventSpeechRule> defaultRules = mPackageNameToSpeechRulesMap.get(UNDEFINED_PACKAGE_NAME);

            if (defaultRules != null) {
                final boolean hasProcessedNotification = processEvent(
                        defaultRules,
                        event,
                        utterance);

                if (hasProcessedNotification) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Applies rules associated with the event's package and any universal
     * rules.
     */
    public boolean processEvent(AccessibilityEvent event, Utterance utterance) {
        // The lookup uses the event's CharSequence package name as the map key, then falls back to
        // the universal rules whenever the package list is missing or does not handle the event.
        synchronized (mPackageNameToSpeechRulesMap) {
            // Check if there are any rules for this package name.
            final CharSequence packageName = event.getPackageName();
            final List<EventSpeechRule> packageSpeechRules = mPackageNameToSpeechRulesMap
                    .get(packageName);

            if (packageSpeechRules != null) {
                final boolean hasProcessedEvent = processEvent(
                        packageSpeechRules,
                        event,
                        utterance);

                if (hasProcessedEvent) {
                    return true;
                }
            }

            // The package name wasn't handled. Apply any universal rules.
            final List<EventSpeechRule> defaultRules = mPackageNameToSpeechRulesMap.get(UNDEFINED_PACKAGE_NAME);

            if (defaultRules != null) {
                final boolean hasProcessedEvent = processEvent(defaultRules, event, utterance);

                if (hasProcessedEvent) {
                    return true;
                }
            }

            return false;
        }
    }
}
