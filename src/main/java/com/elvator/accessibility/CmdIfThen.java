/*
 * Holds one rule for a CmdNode: the condition map, the path to the node that the conditions look
 * at, and the two action lists. The Add methods return this, so a rule can be built in one chained
 * expression. The setters replace whole collections.
 */
package com.elvator.accessibility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Condition and actions attached to a {@link CmdNode}. The conditions (ifClusters) are tested on
 * the node reached from the match through indexPath; when they all hold, the then-actions run on
 * the match, otherwise the else-actions. Index path steps: a child index, Integer.MAX_VALUE for the
 * last child, a negative value for the parent.
 */
public class CmdIfThen {

	/**
	 * LinkedHashMap keeps the conditions in insertion order. Adding the same IfCluster twice
	 * replaces the earlier operand, so each condition kind holds one value.
	 */
	private Map<IfCluster, String> ifClusters = new LinkedHashMap<IfCluster, String>();
	/**
	 * Null until set. For example, the path {0, Integer.MAX_VALUE} leads to the first child, then
	 * to that child's last child.
	 */
	private int[] indexPath;
	private List<CmdAction> thenActions = new ArrayList<CmdAction>();
	private List<CmdAction> elseActions = new ArrayList<CmdAction>();

	public CmdIfThen() {
	}

	public CmdIfThen AddIfCluster(IfCluster cluster, String value) {
		ifClusters.put(cluster, value);
		return this;
	}

	public CmdIfThen AddThenAction(CmdAction action) {
		thenActions.add(action);
		return this;
	}

	public CmdIfThen AddElseAction(CmdAction action) {
		elseActions.add(action);
		return this;
	}

	public Map<IfCluster, String> getIfClusters() {
		return ifClusters;
	}

	public void setIfClusters(Map<IfCluster, String> ifClusters) {
		// Takes the caller's map itself, so later AddIfCluster calls write into that map.
		this.ifClusters = ifClusters;
	}

	public int[] getIndexPath() {
		return indexPath;
	}

	public void setIndexPath(int[] indexPath) {
		this.indexPath = indexPath;
	}

	public List<CmdAction> getThenActions() {
		return thenActions;
	}

	public void setThenActions(List<CmdAction> thenActions) {
		this.thenActions = thenActions;
	}

	public List<CmdAction> getElseActions() {
		return elseActions;
	}

	public void setElseActions(List<CmdAction> elseActions) {
		this.elseActions = elseActions;
	}
}
