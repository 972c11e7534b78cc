/*
 * Data holder for one task: its type, its text parameter and its delay. Setters and a no-argument
 * constructor allow it to be read from JSON. The shorter constructors leave parameter null and
 * delayAfterRun 0.
 */
package com.elvator.accessibility;

/**
 * One step of an automation sequence, sent to the accessibility service as JSON. The parameter is
 * free text whose meaning depends on the type (often a CmdNode in JSON); delayAfterRun is the
 * pause after the step, or the wait limit of the waiting types, in milliseconds.
 */
public class SingleTask {

	private TaskType type;
	private String parameter;
	/**
	 * 0 unless set through setDelayAfterRun.
	 */
	private int delayAfterRun;

	public SingleTask() {
	}

	public SingleTask(TaskType type) {
		this.type = type;
	}

	public SingleTask(TaskType type, String parameter) {
		this.type = type;
		this.parameter = parameter;
	}

	public TaskType getType() {
		return type;
	}

	public void setType(TaskType type) {
		this.type = type;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public int getDelayAfterRun() {
		return delayAfterRun;
	}

	public void setDelayAfterRun(int delayAfterRun) {
		this.delayAfterRun = delayAfterRun;
	}
}
