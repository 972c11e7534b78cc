/*
 * The action kinds a CmdAction can carry; a CmdIfThen holds them in its then- and else-lists.
 */
package com.elvator.accessibility;

/**
 * Actions that a {@link CmdAction} performs on a matched node.
 */
public enum ActionType {
	/** Ends the action list without doing anything more. */
	quitOk,
	clickAction,
	selectAction,
	/** Moves accessibility focus to the node. */
	focusAction,
	/** Sets the node's text to the action's parameter. */
	setText,
	/** Swipes over the node; the parameters give the gesture. */
	swipeAction,
	longpressAction
}
