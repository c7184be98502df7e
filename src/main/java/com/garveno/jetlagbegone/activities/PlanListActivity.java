/*
 * Shows the saved plans as a list. Each time the screen resumes, it reloads every plan from
 * PlanStore, builds four parallel string lists (name, departure, arrival and sleep lines) and
 * hands them to a new PlanListAdapter. The plans list keeps the same order, so the item-click and
 * context-menu handlers map a row position straight to a Plan. Long-pressing a row offers view,
 * edit or delete, and delete goes through a confirmation dialog. The action bar opens settings,
 * about and new-plan screens. Database failures are reported to CrashHandler instead of being
 * thrown.
 */
package com.garveno.jetlagbegone.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.garveno.jetlagbegone.R;
import com.garveno.jetlagbegone.adapter.PlanListAdapter;
import com.garveno.jetlagbegone.crash.CrashHandler;
import com.garveno.jetlagbegone.database.Plan;
import com.garveno.jetlagbegone.database.PlanStore;
import com.garveno.jetlagbegone.util.AppLog;
import com.garveno.jetlagbegone.util.DialogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PlanListActivity extends Activity {
	
	// Class Components
  private ListView listView;
  private TextView noPlansView;
  /**
   * These four lists are parallel: index i of each describes the same plan. They are cleared and
   * rebuilt together on every refresh.
   */
  private List planNames = new ArrayList();
	private List departureLines = new ArrayList();
	private List arrivalLines = new ArrayList();
	private List sleepLines = new ArrayList();
	PlanStore database;
  /**
   * PlanListItemClickListener reads this list by row position, so its order must match the
   * adapter's rows.
   */
  List plans = new ArrayList();  

  // UTILITY FUNCTION FOR ACQUIRING FORMATTED CITY-CODE
  private String formatCityCode(String cityInfo) {
    // Used when no country row matches; the first matching row's code replaces it.
    String cityAirportCode = "XX";
    String[] tempCityInfo;
    String cityName = "";
    String cityCountry = "";
    String formattedCity;
    Cursor dbCursor;
    try {
      // Text before the first comma is the city and the second part is the country, with all
      // spaces removed. For example, "Paris, France" gives city "Paris" and country "France". With
      // no comma, the country stays empty.
      tempCityInfo = cityInfo.split(",");
      cityName = tempCityInfo[0];
      if(tempCityInfo.length > 1) {
        cityCountry = tempCityInfo[1].replace(" ", "");
      }
      // Apostrophes are removed because the country text is placed inside a single-quoted SQL
      // literal below.
      cityCountry = cityCountry.replace("'", "");
			
      // FIND THE CODE OF THE CITY'S COUNTRY
      database = new PlanStore(PlanListActivity.this);
      database.openDatabase();
      // LIKE with % on both sides matches the country anywhere in the name, and only the first
      // returned row is read.
      dbCursor = database.rawQuery("SELECT code FROM countries WHERE name LIKE '%"+cityCountry.trim()+"%';", null);
      if(dbCursor != null && dbCursor.moveToFirst()) {
        cityAirportCode = dbCursor.getString(0);
      }
      // For example, "Paris, France" with a matching row becomes "Paris, " followed by that row's
      // code.
      formattedCity = cityName+", "+cityAirportCode;
    }
    catch (Exception ex) {
      CrashHandler bugHandler = new CrashHandler(PlanListActivity.this);
      bugHandler.uncaughtException(Thread.currentThread(), ex);
      if (database != null) database.closeDatabase();
      // On any failure, the input text is shown unchanged instead of the formatted form.
      return cityInfo;
    }
    // Closing is in its own try, so a close failure is reported and the formatted text is still
    // returned.
    try {
      if (dbCursor != null) dbCursor.close();
      database.closeDatabase();
    }
    catch (Exception ex) {
      CrashHandler bugHandler = new CrashHandler(PlanListActivity.this);
      bugHandler.uncaughtException(Thread.currentThread(), ex);
    }
    return formattedCity;
  }

  // Other ListView Listeners
  private AdapterView.OnItemClickListener itemClickListener = new PlanListItemClickListener(this);

  // AdMob Integration Function
  private void loadAds() {
    // Show ads only when the check allows it.
    if(DialogHelper.shouldShowAds(PlanListActivity.this))   {
      AdView adView = (AdView) this.findViewById(R.id.adView);
      adView.loadAd(new AdRequest.Builder().build());     
    }
  }

  // UTILITY FUNCTION FOR CONFIRMING PLAN DELETION
  private void confirmDeletePlan(Plan plan) {
    // The dialog is not cancelable, so it closes only through its buttons. "No" just closes it,
    // and "Yes" hands the plan to DeletePlanConfirmListener.
    String alertTitle = getString(R.string.planresults_confirm_plan_delete_title);
    String alertMessage = getString(R.string.planresults_confirm_plan_delete_msg);
    AlertDialog.Builder generateDialog = new AlertDialog.Builder(PlanListActivity.this);
    generateDialog.setTitle(alertTitle);
    generateDialog.setMessage(alertMessage);
    generateDialog.setCancelable(false);
    generateDialog.setNegativeButton(getString(R.string.dialog_option_no), null);
    generateDialog.setPositiveButton(getString(R.string.dialog_option_yes), new DeletePlanConfirmListener(this, plan));
    AlertDialog deleteTag = generateDialog.create();
    deleteTag.show();
  }

  // CLASS SPECIFIC AFTER ACTIVITY CHECKS
  private void forceOverflowMenu()  {
    // SETUP CLASS COMPONENTS
    noPlansView = (TextView) this.findViewById(R.id.noPlans);
    // FORCE SHOWING OVERFLOW ACTION DIALOG IF NEEDED
    try  {
      ViewConfiguration config = ViewConfiguration.get(this);
      // Through reflection, clears ViewConfiguration's private permanent-menu-key flag so the
      // action bar shows an overflow button. If the field does not exist, the exception is
      // ignored.
      Field flagField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if(flagField != null) {
        flagField.setAccessible(true);
        flagField.setBoolean(config,false);
      }
    }
    catch (Exception notUsed) {
      // Ignored when the field is not available.
    }
  }
  
  
  private void showTutorial()  {  
    String strTitle = getString(R.string.welcome_tutorial_planlist_title);
    String strMessage = getString(R.string.welcome_tutorial_planlist_message);
    // Points the tutorial popup at the new-plan action item, which only exists once the options
    // menu is inflated.
    DialogHelper.showTutorialPopup(PlanListActivity.this,null,R.id.action_plan_new,"ACTIONITEM",strTitle,strMessage);
  }
  
  
  /**
   * refreshPlanList
   * Refreshes the plans used in this activity.
   */
  final void refreshPlanList() {  
    // If opening fails, the failure is reported and execution continues with the same database
    // object.
    try {
      database = new PlanStore(PlanListActivity.this);
      database.openDatabase();    
    }
    catch(Exception ex)  {
      CrashHandler bugHandler = new CrashHandler(PlanListActivity.this);
      bugHandler.uncaughtException(Thread.currentThread(), ex);
    }
    
    // The old list is cleared before getAllPlans replaces it. A null result leaves all display
    // lists empty through the null check below.
    plans.clear();
    plans = database.getAllPlans();
    
    database.closeDatabase();

		// GENERATE PLAN LIST
		planNames.clear();
		departureLines.clear();
		arrivalLines.clear();
		sleepLines.clear();
    if (plans != null) {
      for(Plan plan: (List<Plan>) plans){
        String planName = plan.getName();
        // Each formatCityCode call opens and closes the database itself, so each plan costs two
        // lookups.
        String departureLine = getString(R.string.planlist_deptline_prefix) + formatCityCode(plan.getDepartureCity()) +" - " + plan.getDepartureDate();
        String arrivalLine = getString(R.string.planlist_arrvline_prefix) + formatCityCode(plan.getDestinationCity()) +" - " + plan.getArrivalDate();
        String sleepLine = getString(R.string.planlist_sleepline_prefix)+plan.getUsualSleepTime()+" - "+plan.getUsualWakeTime();

        planNames.add(planName);
        departureLines.add(departureLine);
        arrivalLines.add(arrivalLine);
        sleepLines.add(sleepLine);
      }
    }
    // A new adapter is built on each refresh from the rebuilt lists, replacing the one set on the
    // ListView before.
    PlanListAdapter planListAdapter = new PlanListAdapter(this,planNames,departureLines,arrivalLines,sleepLines);
    planListAdapter.notifyDataSetChanged();
    
    // With zero rows, the empty-list message is shown; otherwise it is hidden.
    if(planListAdapter.getCount() == 0) {
      noPlansView.setVisibility(View.VISIBLE);
    }
    else  {
      noPlansView.setVisibility(View.GONE);
    }
    listView = (ListView) findViewById(R.id.planListView);
    listView.setAdapter(planListAdapter);
    // Registering here lets onCreateContextMenu run on long presses of rows.
    registerForContextMenu(listView);
    listView.setOnItemClickListener(itemClickListener);  
    
    AppLog.log("PlanList - Refreshed plan list.");
  }

  
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int selectedOption = item.getItemId();
    // The group id carries the row position that onCreateContextMenu stored. Item ids 1, 2 and 3
    // mean view, edit and delete.
    int selectedPosition = item.getGroupId();    
    Plan plan = (Plan) plans.get(selectedPosition);
    final long planID = plan.getId();   
    switch (selectedOption) {
      case 1:
        Intent viewIntent = new Intent(PlanListActivity.this, PlanResultsActivity.class);
        // The plan id is narrowed to int to match the extra the receiving screens read.
        viewIntent.putExtra(getString(R.string.db_plan_colname_planid),(int)planID);
        PlanListActivity.this.startActivity(viewIntent);
        break;
      case 2:
        Intent editIntent = new Intent(PlanListActivity.this, EditPlanActivity.class);
        editIntent.putExtra(getString(R.string.db_plan_colname_planid),(int)planID);
        PlanListActivity.this.startActivity(editIntent);
        break; 
      case 3:
        confirmDeletePlan(plan);
        break; 
      default:
        Log.v("OTHER","Nothing selected for press and hold!");
        break;
    }
    return super.onContextItemSelected(item);
  }

  
  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);
    setContentView(R.layout.activity_plan_list);
    // Installs CrashHandler as the default handler for uncaught exceptions on every thread.
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(PlanListActivity.this)); 
    // PERFORM CLASS SPECIFIC STUFF
    forceOverflowMenu();
    // DISPLAY ADVERTISING IF ALLOWED
    loadAds();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {    
    super.onCreateContextMenu(menu, view, menuInfo);
    if (view == listView) {
      AdapterView.AdapterContextMenuInfo menuData = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // The row position becomes the group id of all three items. For example, long-pressing the
      // third row adds items in group 2, so onContextItemSelected reads plans.get(2).
      int position = menuData.position;    
      menu.add(position,1,1,getString(R.string.planlist_contextmenu_view));
      menu.add(position,2,1,getString(R.string.planlist_contextmenu_edit));
      menu.add(position,3,1,getString(R.string.planlist_contextmenu_delete));
    } 
  }
 
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.plan_list, menu);
    // Runs every time the options menu is created, after inflation, so the anchor item exists.
    showTutorial();
    return super.onCreateOptionsMenu(menu);
  }
  
  
  /**
   * Forces the display of action bar dialog icons.
   */
  @Override
  public boolean onMenuOpened(int featureID, Menu menu) {
    if (featureID == Window.FEATURE_ACTION_BAR && menu != null) {
      // The check is by simple class name. Reflection then calls setOptionalIconsVisible(true) so
      // icons appear in the action bar menu, and a missing method is ignored.
      if (menu.getClass().getSimpleName().equals("MenuBuilder")){
        try{
          Method showOptionalIcons = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
          showOptionalIcons.setAccessible(true);
          showOptionalIcons.invoke(menu, true);
        }  
        catch (NoSuchMethodException e)  {
          // Icons are optional; the menu is shown without them.
        }
        catch (Exception ex)  {
          CrashHandler bugHandler = new CrashHandler(PlanListActivity.this);
          bugHandler.uncaughtException(Thread.currentThread(), ex);
        }
      }
    }
    return super.onMenuOpened(featureID, menu);
  }

  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here.
    Intent nextScreen;
    int id = item.getItemId();

    // Each known action starts its screen and returns true. Other items go to the default
    // handling.
    switch (id)  {
      case R.id.action_settings:
        nextScreen = new Intent(PlanListActivity.this, SettingsActivity.class);
        this.startActivity(nextScreen);
        return true;
      case R.id.action_about:
        nextScreen = new Intent(PlanListActivity.this, AboutActivity.class);
        this.startActivity(nextScreen);
        return true;
      case R.id.action_plan_new:
        nextScreen = new Intent(PlanListActivity.this, NewPlanActivity.class);
        this.startActivity(nextScreen);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
  

  @Override
  protected void onResume() {
    super.onResume();
    // RELOAD PLAN LIST
    refreshPlanList();
  }
  
}
