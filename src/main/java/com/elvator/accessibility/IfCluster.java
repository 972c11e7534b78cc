/*
 * Used as map keys in CmdIfThen, so each kind appears at most once per rule.
 */
package com.elvator.accessibility;

/**
 * Conditions of a {@link CmdIfThen}, each tested on the node the index path leads to. The map
 * value is the operand: the text or description to look for, or the child count as a number;
 * isChecked needs none.
 */
public enum IfCluster {
	textContains,
	textNotContains,
	descContains,
	descNotContains,
	isChecked,
	isChildCountEqual
}
