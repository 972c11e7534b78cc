package com.elvator.accessibility;

/**
 * Kinds of automation task. The accessibility service dispatches some of them by ordinal
 * (MyAccessibilityService.executeTask), so the order of the constants is part of the protocol:
 * new constants go at the end only.
 */
public enum TaskType {
	/** 0: the service's default task. */
	defaultTask,
	/** 1: global back. */
	globalActionBack,
	/** 2: runs the then/else actions of a CmdNode tree on its matches. */
	performActionWithNode,
	/** 3: starts an activity (run by the task itself). */
	launchActivity,
	/** 4: global recents. */
	globalActionRecents,
	/** 5: downloads and installs a package (run by the task itself). */
	downloadInstall,
	/** 6: downloads and unpacks a file (run by the task itself). */
	downloadUnzip,
	/** 7: succeeds when every node of a CmdNode tree matches. */
	judgeCondition,
	/** 8: suspends touch exploration (run by the task itself). */
	suspendTouchExplore,
	/** 9: resumes touch exploration (run by the task itself). */
	resumeTouchExplore,
	/** 10: waits up to the node's msTimeout for a CmdNode to appear. */
	waitingForNodeUntilTimeout,
	/** 11: runs a condition task, then its then- or else-tasks (run by the task itself). */
	ifThenElse,
	/** 12: waits up to delayAfterRun for the accessibility event given as parameter. */
	waitingForAccessibilityEvent,
	/** 13: clicks "next" until "install" appears, then clicks it (run by the task itself). */
	clickInstallButtonWhenNextButtonAppear,
	/** 14: scrolls the CmdNode's container back to its top. */
	scrollBackwardUntilTop,
	/** 15: binds the market's download service to start it (run by the task itself). */
	associatedStart,
	/** 16: runs a JSON array of CmdNodes. */
	performActionWithNodes,
	/** 17: waits up to the node's msTimeout for a checked match and clicks it. */
	clickNodeWhenCheckedUntilTimeout,
	/** 18: scrolls the CmdNode's container forward once. */
	scrollForwardOnce,
	/** 19: lists WeChat contacts matching the ';'-separated names. */
	searchMMContacts,
	/** 20: lists QQ contacts matching the ';'-separated names. */
	searchQQContacts,
	/** 21: collects the descriptions of the nodes matching a CmdNode on every page. */
	scanDesWithNodes,
	/** 22: collects the texts of the nodes matching a CmdNode on every page. */
	scanTextWithNodes,
	/** 23: returns the text spoken last. */
	getLastSpeakText,
	/** 24: waits up to delayAfterRun for a window change; the parameter is the text to expect. */
	waitingForActivityUntilTimeout,
	/** 25: lists KakaoTalk friends matching the ';'-separated names. */
	searchKakaoTalkContacts,
	/** 26: global home. */
	globalActionHome,
	/** 27: global notifications. */
	globalActionNotifications,
	/** 28: performs the action id given as parameter on the accessibility focus. */
	performActionOnAccessibilityFocus,
	/** 29: opens the notification shade. */
	openNotificationBar
}
