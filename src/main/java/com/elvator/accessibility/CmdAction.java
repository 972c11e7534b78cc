/*
 * Plain holder with a no-argument constructor and setters, so it can be filled from JSON. An
 * action built with the type constructor has both parameter fields null.
 */
package com.elvator.accessibility;

/**
 * An action to perform on a matched node. parameter holds a single value (an index, or the text of
 * setText); parameters holds a JSON array of numbers (child indexes, or the points of a swipe).
 */
public class CmdAction {

	private ActionType type;
	private String parameter;
	/**
	 * Stored as unparsed text; nothing in this class reads the numbers.
	 */
	private String parameters;

	public CmdAction() {
	}

	public CmdAction(ActionType type) {
		this.type = type;
	}

	public ActionType getType() {
		return type;
	}

	public void setType(ActionType type) {
		this.type = type;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}
}
