/*
 * Holds one saved plan as a plain record of text and number fields. PlanStore fills it from a row
 * of its plans table and hands it back to callers, and it does no checking or conversion of its
 * own.
 */
package com.garveno.jetlagbegone.database;

public class Plan {
	/**
	 * Row key read from the planID column; a fresh Plan holds 0 until setId is called.
	 */
	private long id;
	private String name;
	private String departureCity;
	private String destinationCity;
	/**
	 * Dates and times are kept as text in whatever format the caller stored, and nothing here
	 * parses them.
	 */
	private String departureDate;
	private String arrivalDate;
	private String usualSleepTime;
	private String usualWakeTime;
	private String startDate;
	/**
	 * Saved from insertPlan's numDays and hours arguments and rewritten later by
	 * PlanStore.updateAdjustment.
	 */
	private int numDaysToAdjust;
	private double hoursToAdjustSleep;

	public String getStartDate() {
		return startDate;
	}

	public void setHoursToAdjustSleep(double hoursToAdjustSleep) {
		this.hoursToAdjustSleep = hoursToAdjustSleep;
	}

	public void setNumDaysToAdjust(int numDaysToAdjust) {
		this.numDaysToAdjust = numDaysToAdjust;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public int getNumDaysToAdjust() {
		return numDaysToAdjust;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getHoursToAdjustSleep() {
		return hoursToAdjustSleep;
	}

	public void setDepartureCity(String departureCity) {
		this.departureCity = departureCity;
	}

	public long getId() {
		return id;
	}

	public void setDestinationCity(String destinationCity) {
		this.destinationCity = destinationCity;
	}

	public String getName() {
		return name;
	}

	public void setDepartureDate(String departureDate) {
		this.departureDate = departureDate;
	}

	public String getDepartureCity() {
		return departureCity;
	}

	public void setArrivalDate(String arrivalDate) {
		this.arrivalDate = arrivalDate;
	}

	public String getDestinationCity() {
		return destinationCity;
	}

	public void setUsualSleepTime(String usualSleepTime) {
		this.usualSleepTime = usualSleepTime;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public void setUsualWakeTime(String usualWakeTime) {
		this.usualWakeTime = usualWakeTime;
	}

	public String getArrivalDate() {
		return arrivalDate;
	}

	public String getUsualSleepTime() {
		return usualSleepTime;
	}

	public String getUsualWakeTime() {
		return usualWakeTime;
	}
}
