/*
 * Holds one row of the plan_results table: an action with its date and time text, linked to a plan
 * through planId and to its own row through resultId; PlanStore builds these from cursor rows.
 */
package com.garveno.jetlagbegone.database;

public class PlanResult {
	private long planId;
	private long resultId;
	private String date;
	private String time;
	private String action;
	private int actionId;
	
	public int getActionId() {
		return actionId;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
	public void setResultId(long resultId) {
		this.resultId = resultId;
	}
	public long getPlanId() {
		return planId;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setPlanId(long planId) {
		this.planId = planId;
	}
	public String getDate() {
		return date;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getTime() {
		return time;
	}
	public String getAction() {
		return action;
	}
	
	@Override
	public String toString() {
		// Date, time and action are joined with no separator, so planId 3, date "d", time "t" and
		// action "a" give "3 - dta".
		return Long.toString(this.planId) + " - " + date + time + action;
	}
}
