/*
 * Builds selector chains through the child link. AddChild and click both walk to the key node
 * first, so root.AddChild(a).AddChild(b).click(null) makes b a grandchild of root that carries a
 * click rule. scrollNode walks the same chain from the top. Fields default to values that compare
 * nothing: null strings, childCount 0, index -1 and false flags.
 */
package com.elvator.accessibility;

import java.util.Map;

/**
 * Selector for a node of the screen, written and read as JSON. Only the set fields are compared:
 * className exactly, text/desc by substring (or exactly with matcheWithEquals; text1/desc1 are
 * alternatives), childCount when above 0 (Integer.MAX_VALUE: any non-zero count), index as the
 * position under the parent when 0 or more, viewId exactly, and visibleToUser when true.
 *
 * A selector can hold a child selector: the chain goes from an outer node (such as the list that
 * is scrolled to bring matches into view, marked with needTryScroll) down to the key node, the last
 * one of the chain, which is the node searched for and which carries the cmdIfThen to apply.
 * msTimeout is the time to wait for the node, or the pause after a scroll.
 */
public class CmdNode {

	private String className;
	private int childCount;
	/** -1: any position. */
	private int index = -1;
	private String text;
	private String text1;
	private String desc;
	private String desc1;
	private String viewId;
	private boolean matcheWithEquals;
	private boolean visibleToUser;
	private boolean needTryScroll;
	private int msTimeout;
	private CmdIfThen cmdIfThen;
	private CmdNode child;

	public CmdNode() {
	}

	/**
	 * Leaves the other fields at their defaults. Passing index -1 and childCount 0 keeps those two
	 * unchecked.
	 */
	public CmdNode(String className, int childCount, int index, String text, String desc) {
		this.className = className;
		this.childCount = childCount;
		this.index = index;
		this.text = text;
		this.desc = desc;
	}

	/**
	 * The last selector of the chain: the node that is searched for.
	 */
	public CmdNode keyNode() {
		CmdNode node = this;
		// The chain must end in a null child; the loop runs until it finds one.
		while (node.child != null) {
			node = node.child;
		}
		return node;
	}

	/**
	 * The first selector of the chain marked with needTryScroll, or null: the container scrolled
	 * when the key node is not on screen.
	 */
	public CmdNode scrollNode() {
		// Starts at this node, so a one-node chain can be its own scroll container.
		for (CmdNode node = this; node != null; node = node.child) {
			if (node.needTryScroll) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Appends a selector at the end of the chain; it becomes the key node.
	 */
	public CmdNode AddChild(CmdNode node) {
		// Attaches to the last node, not to this one, so repeated calls build a line rather than
		// siblings. A node passed with its own child brings that tail along, and the next AddChild
		// goes after the tail.
		keyNode().child = node;
		// Returns the head of the chain, not the appended node.
		return this;
	}

	/**
	 * Makes the key node's rule a click, under the given conditions (null: none). Returns this
	 * chain.
	 */
	public CmdNode click(Map<IfCluster, String> clusters) {
		CmdIfThen ifThen = new CmdIfThen();
		// The clusters map is used as is, not copied.
		if (clusters != null) {
			ifThen.setIfClusters(clusters);
		}
		ifThen.AddThenAction(new CmdAction(ActionType.clickAction));
		// Replaces any rule already on the key node; rules on nodes higher up the chain stay.
		keyNode().cmdIfThen = ifThen;
		return this;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public boolean isMatcheWithEquals() {
		return matcheWithEquals;
	}

	public void setMatcheWithEquals(boolean matcheWithEquals) {
		this.matcheWithEquals = matcheWithEquals;
	}

	public boolean isVisibleToUser() {
		return visibleToUser;
	}

	public void setVisibleToUser(boolean visibleToUser) {
		this.visibleToUser = visibleToUser;
	}

	public boolean isNeedTryScroll() {
		return needTryScroll;
	}

	public void setNeedTryScroll(boolean needTryScroll) {
		this.needTryScroll = needTryScroll;
	}

	public int getMsTimeout() {
		return msTimeout;
	}

	public void setMsTimeout(int msTimeout) {
		this.msTimeout = msTimeout;
	}

	public CmdIfThen getCmdIfThen() {
		return cmdIfThen;
	}

	/**
	 * Returns this node, so a rule can be attached while building a task.
	 */
	public CmdNode setCmdIfThen(CmdIfThen cmdIfThen) {
		this.cmdIfThen = cmdIfThen;
		return this;
	}

	public CmdNode getChild() {
		return child;
	}

	public void setChild(CmdNode child) {
		// Replaces the whole tail below this node, unlike AddChild, which appends at the end.
		this.child = child;
	}
}
