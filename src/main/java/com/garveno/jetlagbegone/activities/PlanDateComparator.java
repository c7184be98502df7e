/*
 * Orders plan results by the moment each ends. The date text and the end of the time range are
 * parsed with the app's formats into calendars, and their millisecond values are compared. compare
 * casts both arguments to PlanResult and delegates to comparePlans, so elements of any other type
 * throw ClassCastException.
 */
package com.garveno.jetlagbegone.activities;

import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.crash.CrashHandler;
import com.garveno.jetlagbegone.database.PlanResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

class PlanDateComparator implements Comparator {
	final PlanResultsActivity activity;
	
	PlanDateComparator(PlanResultsActivity activity) {
		this.activity = activity;
	}
	
  public int comparePlans(PlanResult firstPlan, PlanResult secondPlan) {
    String planDate1;
    String planDate2;
    // Both stay 0 until parsing finishes, so if an exception is passed to the crash handler, any
    // value not yet set compares as 0.
    long planTime1 = 0;
    long planTime2 = 0;
    String tempTime1 = "";
    String tempTime2 = "";
    Calendar tempCalendar1 = Calendar.getInstance();
    Calendar tempCalendar2 = Calendar.getInstance();
    SimpleDateFormat tempTimeFormat;
    SimpleDateFormat tempDateFormat;
    int returnValue = 0;
    // GET TIMES
    try {
      // SETUP FORMATS FROM APP RESOURCES
      String timeFormat = activity.getString(R.string.app_time_format);
      String dateFormat = activity.getString(R.string.app_date_format);
      // The formats are rebuilt from string resources on every comparison, with the Canadian
      // locale for parsing.
      tempDateFormat = new SimpleDateFormat(dateFormat, Locale.CANADA);
      tempTimeFormat = new SimpleDateFormat(timeFormat,  Locale.CANADA);
      // SETUP TIMERANGE COMPARISON STRINGS
      tempTime1 = firstPlan.getTime();
      tempTime2 = secondPlan.getTime();
      // A range such as "08:00 - 10:30" splits on the dash into two parts, and the trimmed second
      // part, "10:30", is used; text without a dash is parsed whole.
      String[] rawTime1 = tempTime1.split("-");        
      if(rawTime1.length > 1) {
        tempTime1 = rawTime1[1].trim();
      }
      String[] rawTime2 = tempTime2.split("-"); 
      if(rawTime2.length > 1) {
        tempTime2 = rawTime2[1].trim();
      }
      // GET DATES FOR COMPARISON
      planDate1 = firstPlan.getDate();
      planDate2 = secondPlan.getDate();
      // SETUP COMPARABLE CALENDAR OBJECTS
      tempCalendar1.setTime(tempDateFormat.parse(planDate1));  
      tempCalendar1.set(Calendar.HOUR_OF_DAY,PlanResultsActivity.toCalendar(tempTimeFormat.parse(tempTime1)).get(Calendar.HOUR_OF_DAY));  
      tempCalendar1.set(Calendar.MINUTE,PlanResultsActivity.toCalendar(tempTimeFormat.parse(tempTime1)).get(Calendar.MINUTE));
      tempCalendar2.setTime(tempDateFormat.parse(planDate2));  
      tempCalendar2.set(Calendar.HOUR_OF_DAY,PlanResultsActivity.toCalendar(tempTimeFormat.parse(tempTime2)).get(Calendar.HOUR_OF_DAY));  
      tempCalendar2.set(Calendar.MINUTE,PlanResultsActivity.toCalendar(tempTimeFormat.parse(tempTime2)).get(Calendar.MINUTE));
      // GET MILLISECONDS FOR COMPARISON
      planTime1 = tempCalendar1.getTimeInMillis();
      planTime2 = tempCalendar2.getTimeInMillis();
    }
    catch (Exception ex) {
      CrashHandler bugHandler = new CrashHandler(activity);
      bugHandler.uncaughtException(Thread.currentThread(), ex);
    }
    // Returns -1, 0 or 1 instead of subtracting, which avoids long-to-int overflow.
    if (planTime1 < planTime2) {
      returnValue = -1;
    }
    else  {
      if(planTime1 == planTime2) {
        returnValue = 0;
      }
      else  {
        returnValue = 1;
      }
    }
    return returnValue;
  }

	@Override
	public int compare(Object firstObject, Object secondObject) {
		PlanResult firstPlan = (PlanResult) firstObject;
		PlanResult secondPlan = (PlanResult) secondObject;
		
		return comparePlans(firstPlan, secondPlan);
	}
}
