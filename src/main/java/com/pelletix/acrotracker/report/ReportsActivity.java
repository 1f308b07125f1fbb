/*
 * Shows one week of logged data as a grid: symptom values per day on one tab, or injections by
 * hour and day on the other. The user can page through weeks, switch tabs, or email a PDF report
 * over a chosen span of weeks. The calendar field week acts as a cursor: a week builder moves it,
 * fills the day labels and full day strings, and sets the query bounds. A fetch method then loads
 * data for those bounds, and refreshReportsUI turns it into flat cell strings for the grid
 * adapters, so these three must run in that order. Reports first check the storage permission,
 * then offer week wheels from getDateArray.
 */
package com.pelletix.acrotracker.report;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.authentication.MyActivity;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.entity.Injections;
import com.pelletix.acrotracker.entity.Symptoms;
import com.pelletix.acrotracker.injection.DateUtils;
import com.pelletix.acrotracker.resources.ImportantSafetyInfoActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.acrotracker.utility.GeneratePDFReport;
import com.pelletix.acrotracker.utility.PermissionHandler;
import com.pelletix.acrotracker.utility.PreferenceUtility;
import com.pelletix.acrotracker.utility.QuickAction;
import com.pelletix.us.acrotracker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Implements PermissionHandler. Its setPermissionResult handles results for
 * PERMISSION_REQUEST_EXTERNAL_STORAGE, the request code the parent activity is asked to use when
 * requesting storage access.
 */
public class ReportsActivity extends MyActivity implements PermissionHandler {

    /**
     * Tab ids held in activeTab. Each decides which data set is fetched, which left column and
     * grid are visible, and which branch of refreshReportsUI runs.
     */
    private final int SYMPTOMS_TAB = 0;
    private final int INJECTION_TAB = 1;

    /**
     * Starts on the symptoms tab; the layout rules and initial grid visibility set in onCreate
     * assume this value.
     */
    private int activeTab = SYMPTOMS_TAB;
    private LinearLayout llSymptomLeftColumn;
    private RelativeLayout llInjectionLeftColumn;
    private LinearLayout llTabs;
    private GridView gridViewSymptoms;
    private GridView gridViewInjections;
    private GridView gvWeekDates;
    /**
     * Flat cell values for the active grid, rebuilt on each refreshReportsUI. Injections use 24
     * hour rows by one column per day, symptoms use 5 symptom rows by one column per day, both
     * row-major.
     */
    private List<String> gridArray = new ArrayList<>();
    /**
     * Two-character day-of-month labels for the header grid. The same list object is handed to
     * every ReportsGridViewAdapter, so navigation clears and refills it in place.
     */
    private final ArrayList<String> gridWeekDatesArray = new ArrayList<>();
    /**
     * Full "dd/MM/yyyy HH:mm" strings of the shown days, in order. Its size sets the column count
     * of both grids, and each entry is matched against logged data by its date part.
     */
    private final ArrayList<String> weekDatesTempArray = new ArrayList<>();
    /**
     * Week cursor. After any week builder runs it sits on the last shown day, and the arrow
     * handlers and the injection grid step from there to the neighbouring week or back to the
     * first day.
     */
    private final Calendar week = Calendar.getInstance();
    /**
     * Indexed by Calendar.MONTH, which is zero-based, to label the month of the first shown day.
     */
    private final String[] months = {"January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};
    private ReportsGridViewAdapter adapter;
    private SymptomsGridViewAdapter symptomsGridAdapter;
    private TextView tvWeekName;
    private TextView tvMonth;
    /**
     * Lower and upper query bounds in "dd/MM/yyyy HH:mm", set by the week builders. Both fetch
     * methods use them, the injection query included.
     */
    private String symptomsStartDate;
    private String symptomsEndDate;
    /**
     * Rows loaded by fetchSymptomsData for the current bounds. Every shown date is looked up in
     * this list, so the fetch must have run before the symptoms branch of refreshReportsUI.
     */
    private ArrayList<Symptoms> symptoms;
    /**
     * Rows loaded by fetchInjectionsData; findLoggedInjection scans this list, so it must be
     * fetched before the injections branch of refreshReportsUI.
     */
    private ArrayList<Injections> injections;
    private LinearLayout llSeverity;
    private RelativeLayout rlReportsMessage;
    private RelativeLayout rlTopLay;
    /**
     * Built as a field initializer with this activity; only showAlert uses it, after the user
     * confirms.
     */
    private final GeneratePDFReport generateReport = new GeneratePDFReport(this);

    /**
     * Request code sent with the storage permission request and matched in setPermissionResult.
     */
    private static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 100;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // Records the screen view with both analytics helpers under the same string resource.
        TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.ReportsPortrait));
        AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.ReportsPortrait), null);

        new DataBaseHelper(this);

        // tvWeekName and tvMonth must be found before getCurrentWeeksDates runs further down,
        // since it writes the week and month titles into them.
        tvWeekName = findViewById(R.id.tv_week_name);
        tvMonth = findViewById(R.id.tv_month);
        llTabs = findViewById(R.id.ll_tab);
        llSymptomLeftColumn = findViewById(R.id.ll_symptom_leftColumn);
        llInjectionLeftColumn = findViewById(R.id.ll_injection_leftColumn);
        llSeverity = findViewById(R.id.ll_severity);
        TextView tvInjectionsTitle = findViewById(R.id.tv_injections_title);
        TextView tvSymptomsTitle = findViewById(R.id.tv_symptoms_title);

        ImageView ivLeftArrow = findViewById(R.id.iv_left_arrow);
        ImageView ivRightArrow = findViewById(R.id.iv_right_arrow);

        Button btnCreateReport = findViewById(R.id.btn_create_report);

        ImageView ivWeekMonthSwitch = findViewById(R.id.iv_week_month_switch);
        ImageView ivPopUpMenu = findViewById(R.id.iv_pop_up_menu);
        ImageView ivPopdownMenu = findViewById(R.id.iv_popdown_menu);

        rlReportsMessage = findViewById(R.id.rl_reports_message);
        rlTopLay = findViewById(R.id.rel_week_swiper);

        TextView tvImportantSafetyInfo = findViewById(R.id.tv_important_safety_info);
        TextView tvPrescribingInfo = findViewById(R.id.tv_prescribing_info);

        ImageView ivSettings = findViewById(R.id.reports_iv_settings);
        ivSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings icon opens a QuickAction popup built from the tapped view.
                new QuickAction(view).show();
            }
        });

        // Opens the prescribing information page in whichever app handles ACTION_VIEW for that
        // URL.
        tvPrescribingInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
                startActivity(intent);
            }
        });

        tvImportantSafetyInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ReportsActivity.this, ImportantSafetyInfoActivity.class);
                startActivity(intent);
            }
        });

        // The two arrows swap the help banner and the week header. The up arrow hides the banner
        // and shows the header; the down arrow does the reverse but leaves the header INVISIBLE,
        // so its space in the layout is kept.
        ivPopUpMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                rlReportsMessage.setVisibility(View.GONE);
                rlTopLay.setVisibility(View.VISIBLE);
            }
        });

        ivPopdownMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                rlReportsMessage.setVisibility(View.VISIBLE);
                rlTopLay.setVisibility(View.INVISIBLE);
            }
        });

        // Create Report goes ahead only if getDateArray finds at least one logged week. It then
        // makes sure storage can be written before showing the week picker.
        btnCreateReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                TrackingHelper.trackProp(TrackingHelper.PageName.Reports, TrackingHelper.LinkName.CreateReport);
                TrackingHelper.trackScreenViewInfo(ReportsActivity.this, getResources().getString(R.string.ReportsCreateReport));
                AdobeUtil.getInstance().trackStates(ReportsActivity.this, getResources().getString(R.string.ReportsCreateReport), null);

                HashMap<String, ArrayList<String>> map = getDateArray();

                System.out.println("limits " + map.toString());

                // getDateArray always stores both keys, so requireNonNull does not fire here. The
                // two lists grow in step, so either test alone gives the same answer.
                if (Objects.requireNonNull(map.get("startDates")).size() > 0 || Objects.requireNonNull(map.get("endDates")).size() > 0) {

                    ((MyActivity) getParent()).setChildActivity(ReportsActivity.this);

                    // Below Android 6.0 permissions are granted at install, so the else branch
                    // opens the picker directly. Before this check the activity registers itself
                    // as its parent's child activity, and each request below goes through
                    // getParent().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Rationale is offered after an earlier plain denial. The dialog
                            // explains the need first, and the request is sent again only when the
                            // user taps OK.
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showDenyDialog(ReportsActivity.this, getResources().getString(R.string.permission_storage), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getParent().requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_EXTERNAL_STORAGE);
                                    }
                                });
                            } else if (!shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // A previous denial without rationale means "never ask again" was chosen
                                if (hasUserDenied(ReportsActivity.this)) {
                                    // hasUserDenied tells a first request apart from a denial
                                    // stored by setPermissionResult. For a first request (flag
                                    // false) the permission is requested directly. For a stored
                                    // denial (flag true) only the settings screen can grant it,
                                    // and the null listener leaves that dialog with just the
                                    // settings button.
                                    showNeverAskDialog(ReportsActivity.this, Html.fromHtml(getResources().getString(R.string.permission_storage_setting)), null);
                                } else {
                                    getParent().requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_EXTERNAL_STORAGE);
                                }
                            }
                        } else {
                            // Already granted, so the stored denial flag is cleared and
                            // hasUserDenied reads false next time.
                            setUserDenied(ReportsActivity.this, false);
                            showMonthPicker(map);
                        }
                    } else {
                        showMonthPicker(map);
                    }

                } else {
                    // Shown when no symptom or injection has ever been logged, since no week could
                    // be offered.
                    Toast.makeText(ReportsActivity.this, "Sorry! No data is logged to generate a report", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Both the switch icon and the mode label open the monthly report with CLEAR_TOP and
        // finish this activity. The weekly and monthly screens therefore replace each other
        // instead of stacking.
        ivWeekMonthSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                TrackingHelper.trackProp(TrackingHelper.PageName.Reports, TrackingHelper.LinkName.ViewMonthly);
                Intent intent = new Intent(ReportsActivity.this, ReportsMonthlyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        View tvReportMode = findViewById(R.id.tv_report_mode);
        tvReportMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                TrackingHelper.trackProp(TrackingHelper.PageName.Reports, TrackingHelper.LinkName.ViewMonthly);
                Intent intent = new Intent(ReportsActivity.this, ReportsMonthlyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // Switching to the injections tab re-anchors the header grid to the right of the injection
        // column, then refetches for the week already shown and rebuilds. The week cursor is not
        // moved.
        tvInjectionsTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                LayoutParams layoutParams = (LayoutParams) llInjectionLeftColumn.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_dummy);
                llInjectionLeftColumn.setLayoutParams(layoutParams);

                LayoutParams layoutParams1 = (LayoutParams) gvWeekDates.getLayoutParams();
                layoutParams1.addRule(RelativeLayout.RIGHT_OF, R.id.ll_injection_leftColumn);
                gvWeekDates.setLayoutParams(layoutParams1);

                llTabs.setBackgroundResource(R.drawable.tabs_rightactive);

                activeTab = INJECTION_TAB;

                llSymptomLeftColumn.setVisibility(View.GONE);
                llInjectionLeftColumn.setVisibility(View.VISIBLE);
                llSeverity.setVisibility(View.GONE);

                fetchInjectionsData();
                refreshReportsUI();

            }
        });

        // Mirror of the injections tab handler for symptoms; the severity legend is visible only
        // on this tab.
        tvSymptomsTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                LayoutParams layoutParams = (LayoutParams) llSymptomLeftColumn.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_dummy);
                llSymptomLeftColumn.setLayoutParams(layoutParams);

                LayoutParams layoutParams1 = (LayoutParams) gvWeekDates.getLayoutParams();
                layoutParams1.addRule(RelativeLayout.RIGHT_OF, R.id.ll_symptom_leftColumn);
                gvWeekDates.setLayoutParams(layoutParams1);

                llTabs.setBackgroundResource(R.drawable.tabs_leftactive);

                activeTab = SYMPTOMS_TAB;

                llSymptomLeftColumn.setVisibility(View.VISIBLE);
                llInjectionLeftColumn.setVisibility(View.GONE);
                llSeverity.setVisibility(View.VISIBLE);

                fetchSymptomsData();
                refreshReportsUI();

            }
        });

        // Previous week example: week sits on a Saturday with day of month 14, so calPrev lands on
        // day 7. getPrevWeekDates then steps back six more to day 1, shows days 1 to 7 and leaves
        // week on day 7.
        ivLeftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar calPrev = (Calendar) week.clone();
                calPrev.add(Calendar.DATE, -7);
                ArrayList<String> dayLabels = getPrevWeekDates(calPrev.getTime());
                // Cleared and refilled in place because the header adapters were built on this
                // same list.
                gridWeekDatesArray.clear();

                for (int iCount = 0; iCount < dayLabels.size(); iCount++) {
                    gridWeekDatesArray.add(dayLabels.get(iCount));
                }

                // Only the active tab's data is reloaded. The other list keeps its last fetch
                // until its tab is chosen, which refetches it.
                if (activeTab == INJECTION_TAB) {
                    fetchInjectionsData();
                } else {
                    fetchSymptomsData();
                }

                refreshReportsUI();
            }
        });

        // Next week example: week sits on a Saturday with day of month 14, so one day later is day
        // 15. getNextWeekDates takes that as the first shown day, shows days 15 to 21 and leaves
        // week on day 21.
        ivRightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar calNxt = (Calendar) week.clone();
                calNxt.add(Calendar.DATE, 1);
                ArrayList<String> dayLabels = getNextWeekDates(calNxt.getTime());
                gridWeekDatesArray.clear();

                for (int iCount = 0; iCount < dayLabels.size(); iCount++) {
                    gridWeekDatesArray.add(dayLabels.get(iCount));
                }

                if (activeTab == INJECTION_TAB) {
                    fetchInjectionsData();
                } else {
                    fetchSymptomsData();
                }

                refreshReportsUI();
            }
        });

        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        Calendar weekStart = (Calendar) today.clone();
        // Moves back to the Sunday of this week. DAY_OF_WEEK runs from 1 (Sunday) to 7, so a
        // Wednesday (4) moves by 1 - 4 = -3 days and a Sunday does not move; the time of day is
        // kept.
        weekStart.add(Calendar.DATE, 1 - weekStart.get(Calendar.DAY_OF_WEEK));
        Calendar calendarB = (Calendar) weekStart.clone();
        calendarB.add(Calendar.DAY_OF_WEEK, 6);

        // Builds the first week: it fills weekDatesTempArray and the query bounds and leaves week
        // on the last shown day. The fetch in onResume depends on all three.
        ArrayList<String> dayLabels = getCurrentWeeksDates(weekStart.getTime());
        for (int iCount = 0; iCount < dayLabels.size(); iCount++) {
            gridWeekDatesArray.add(dayLabels.get(iCount));
        }

        gvWeekDates = findViewById(R.id.gv_week_dates);

        // The header adapter shares gridWeekDatesArray. refreshReportsUI creates a new adapter
        // each time but passes the same list.
        adapter = new ReportsGridViewAdapter(ReportsActivity.this, R.layout.row_week_dates_grid, gridWeekDatesArray);
        gvWeekDates.setAdapter(adapter);

        gridViewSymptoms = findViewById(R.id.gv_symptoms);
        gridViewInjections = findViewById(R.id.gv_injection);

        // Initial anchoring matches the symptoms tab, the value activeTab starts with.
        LayoutParams layoutParams = (LayoutParams) llSymptomLeftColumn.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_dummy);
        llSymptomLeftColumn.setLayoutParams(layoutParams);

        LayoutParams layoutParams1 = (LayoutParams) gvWeekDates.getLayoutParams();
        layoutParams1.addRule(RelativeLayout.RIGHT_OF, R.id.ll_symptom_leftColumn);
        gvWeekDates.setLayoutParams(layoutParams1);


        if (activeTab != INJECTION_TAB) {
            gridViewSymptoms.setVisibility(View.VISIBLE);
            gridViewInjections.setVisibility(View.GONE);
        } else {
            gridViewSymptoms.setVisibility(View.GONE);
            gridViewInjections.setVisibility(View.VISIBLE);
        }

        // Starts on the empty gridArray; onResume, which follows onCreate, fetches the week and
        // fills the grid.
        symptomsGridAdapter = new SymptomsGridViewAdapter(ReportsActivity.this, R.layout.row_grid_symptoms, gridArray, weekDatesTempArray.size());
        gridViewSymptoms.setAdapter(symptomsGridAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        // Returning true makes the inflated settings menu show.
        return true;
    }

    /**
     * Each listed item opens its screen and returns true to mark the selection handled; any other
     * id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {


            case R.id.menu_utilities: {
                Intent intent = new Intent(this, UtilitiesActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.menu_alerts: {

                Intent intent = new Intent(this, AlertsActivity.class);
                startActivity(intent);
                return true;
            }

            case R.id.menu_PSI: {
                // Same labeling URL as the prescribing information link set up in onCreate.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
                startActivity(intent);
                return true;
            }
            case R.id.menu_ISI: {
                Intent intent = new Intent(this, ImportantSafetyInfoActivity.class);
                startActivity(intent);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag defaults to false, so the help banner shows only on the first visit. It is
        // stored as true at once, before the timer starts, so leaving the screen early does not
        // bring the banner back.
        Boolean isReportsHelpShown = (Boolean) PreferenceUtility.getPreferenceValue(this, "is_report_help_shown", false);

        if (!isReportsHelpShown) {
            rlReportsMessage.setVisibility(View.VISIBLE);
            rlTopLay.setVisibility(View.GONE);

            PreferenceUtility.updatePreferenceValue(this, "is_report_help_shown", true);

            // After 5000 ms the banner gives way to the week header, but only if the banner is
            // still showing at that moment.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (rlReportsMessage.getVisibility() == View.VISIBLE) {
                        rlReportsMessage.setVisibility(View.GONE);
                        rlTopLay.setVisibility(View.VISIBLE);
                    }
                }
            }, 5000);
        } else {
            rlTopLay.setVisibility(View.VISIBLE);
            rlReportsMessage.setVisibility(View.GONE);
        }

        // Refetches on every resume, so entries logged on other screens appear when the user
        // returns; the shown week is kept.
        if (activeTab == INJECTION_TAB) {
            fetchInjectionsData();
        } else {
            fetchSymptomsData();
        }

        refreshReportsUI();

        TrackingHelper.trackProp(TrackingHelper.PageName.Footer,TrackingHelper.LinkName.Reports);
    }

    /**
     * Rebuilds the active grid from the last fetched list and weekDatesTempArray, then creates
     * fresh header and grid adapters and sets which grid is visible. The matching fetch must
     * already have run for the current week.
     */
    public void refreshReportsUI() {

        if (gridArray != null) {
            gridArray = new ArrayList<>();
        }

        if (activeTab == INJECTION_TAB) {

            System.out.println("---WeekDatesTempArray array dates: " + weekDatesTempArray.toString());
            // One cell per hour per shown day, 168 cells for seven days, each starting at "-1".
            // The index math below uses a fixed stride of 7, so this depends on exactly seven
            // shown days.
            String[] strArray = new String[weekDatesTempArray.size() * 24];
            for (int i = 0; i < strArray.length; i++) {
                strArray[i] = "-1";
            }

            // adapter holds the seven header labels, so this visits each shown day and queries the
            // database once per day by its "dd/MM/yyyy" date.
            for (int iCount = 0; iCount < adapter.getCount(); iCount++) {
                Calendar calendar = (Calendar) week.clone();
                // This moves from "week" to the Sunday of that week, where the shown week starts
                // whatever the locale's first day, and then forward iCount days. With "week" on
                // Saturday (7), the step is 1 - 7 = -6.
                calendar.add(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
                calendar.add(Calendar.DAY_OF_MONTH, iCount);

                ArrayList<Injections> injectionsArrayList = new DataBaseHelper(this).fetchInjectionsDataForDay(DateUtils.getDateInString(calendar.getTime(), "dd/MM/yyyy"));

                if (injectionsArrayList != null && injectionsArrayList.size() > 0) {
                    // Only the first injection returned for the day is compared. Its date, cut to
                    // "dd/MM/yyyy", picks which shown column is filled.
                    for (int iColumn = 0; iColumn < weekDatesTempArray.size(); iColumn++) {

                        String dateToCheck = DateUtils.convertDateFormat(injectionsArrayList.get(0).getInjectionsDate(), "dd/MM/yyyy HH:mm", "dd/MM/yyyy");
                        String dateToCompare = DateUtils.convertDateFormat(weekDatesTempArray.get(iColumn), "dd/MM/yyyy HH:mm", "dd/MM/yyyy");

                        if (dateToCheck.equalsIgnoreCase(dateToCompare)) {
                            // Any injection on a day fills that day's whole column with "2". The
                            // loop below then overwrites one cell with "1", so it must run after
                            // this one for the hour marker to survive.
                            for (int iRow = 0; iRow < 24; iRow++) {
                                int index = iRow * 7 + iColumn;
                                strArray[index] = "2";
                            }
                        }
                    }
                }
            }

            // Second pass over the week list from fetchInjectionsData. Each shown day gets at most
            // one hour marker, from the first injection findLoggedInjection finds on that day.
            for (int i = 0; i < weekDatesTempArray.size(); i++) {
                Injections mInjections = findLoggedInjection(weekDatesTempArray.get(i), i);

                if (mInjections != null) {
                    // The row and column come from findLoggedInjection, which stores them on the
                    // Injections object it returns. The same 7-wide stride is used here, e.g. row
                    // 9, column 2 gives 65.
                    int arrayIndex = mInjections.getInjection_Row_Index() * 7 + mInjections.getInjection_Col_Index();
                    System.out.println(" arrayIndex : " + arrayIndex);

                    // The else branch is reached only for index 0, an injection in hour 0 of the
                    // first shown day. Rows 0 to 23 and columns 0 to 6 never give a negative
                    // index, and both branches write the same cell.
                    if (arrayIndex > 0) {
                        strArray[arrayIndex] = "1";
                    } else {
                        strArray[0] = "1";
                    }
                }

            }

            // Arrays.asList wraps strArray as a fixed-size list. The header adapter is rebuilt
            // here too, so new day labels appear after navigation.
            gridArray = Arrays.asList(strArray);
            adapter = new ReportsGridViewAdapter(ReportsActivity.this, R.layout.row_week_dates_grid, gridWeekDatesArray);
            gvWeekDates.setAdapter(adapter);

            gridArray = Arrays.asList(strArray);
            InjectionsGridViewAdapter injectionsGridAdapter = new InjectionsGridViewAdapter(ReportsActivity.this, R.layout.row_grid, gridArray);
            gridViewInjections.setAdapter(injectionsGridAdapter);

        } else {

            System.out.println("---WeekDatesTempArray array dates: " + weekDatesTempArray.toString());

            List<int[]> listOfArraySymptoms = new ArrayList<>();
            for (int i = 0; i < weekDatesTempArray.size(); i++) {
                // The result is used with no null check, so findLoggedSymptoms must return an object
                // for every shown date, including days with nothing logged.
                Symptoms mSymptoms = AppUtils.findLoggedSymptoms(weekDatesTempArray.get(i), symptoms);

                // Fixed symptom order: swelling, sweating, headache, fatigue, joint pain. Each
                // position becomes that symptom's row in the grid.
                int[] intArray = {mSymptoms.getSwelling(), mSymptoms.getSweating(), mSymptoms.getHeadAche(), mSymptoms.getFatigue(),
                        mSymptoms.getJointPain()};

                listOfArraySymptoms.add(intArray);
            }
            int daysPerWeek = weekDatesTempArray.size();
            String[] strArray = new String[weekDatesTempArray.size() * 5];

            // Transposes per-day values into symptom rows. Here row is the day index and col is
            // the symptom, so index = symptom * daysPerWeek + day; sweating (1) on the fifth day
            // (4) of seven lands at 1 * 7 + 4 = 11.
            for (int row = 0; row < listOfArraySymptoms.size(); row++) {
                final int[] intArray = listOfArraySymptoms.get(row);
                for (int col = 0; col < intArray.length; col++) {
                    int arrrayIndex = col * daysPerWeek + row;
                    strArray[arrrayIndex] = "" + intArray[col];

                }
            }

            gridArray = Arrays.asList(strArray);

            adapter = new ReportsGridViewAdapter(ReportsActivity.this, R.layout.row_week_dates_grid, gridWeekDatesArray);
            gvWeekDates.setAdapter(adapter);

            // Given the day count, the same stride used to build strArray above.
            symptomsGridAdapter = new SymptomsGridViewAdapter(ReportsActivity.this, R.layout.row_grid_symptoms, gridArray, weekDatesTempArray.size());
            gridViewSymptoms.setAdapter(symptomsGridAdapter);

        }

        // Set after the adapters so that only the active tab's grid is shown.
        if (activeTab != INJECTION_TAB) {
            gridViewSymptoms.setVisibility(View.VISIBLE);
            gridViewInjections.setVisibility(View.GONE);
        } else {
            gridViewSymptoms.setVisibility(View.GONE);
            gridViewInjections.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Method checks if an injection has been taken on the given day
     * if yes then returns the Injections object
     * otherwise returns null
     */
    private Injections findLoggedInjection(String date, int position) {
        // Scans the whole week list and returns the first injection on the given day. Before
        // returning, it writes the passed position as the column and the hour as the row onto that
        // object for refreshReportsUI to read. It needs fetchInjectionsData to have run, since
        // injections starts null.
        for (int i = 0; i < injections.size(); i++) {

            Injections injection = injections.get(i);
            if (injection != null) {

                // date is a full "dd/MM/yyyy HH:mm" string; parse reads the leading day part,
                // ignores the rest and gives midnight of that day. A parse failure leaves
                // currentDate null, which skips the comparison.
                SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date currentDate = null;

                try {
                    currentDate = dayFormat.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                Date injectionDate;
                if (!TextUtils.isEmpty(injection.getInjectionsDate())) {

                    try {
                        injectionDate = dateTimeFormat.parse(injection.getInjectionsDate());

                        // Copying the injection's hour and minute onto the shown day makes the two
                        // dates equal exactly when they fall on the same calendar day. Neither
                        // pattern carries seconds, so those are zero on both.
                        if (currentDate != null && injectionDate != null) {
                            currentDate.setHours(injectionDate.getHours());
                            currentDate.setMinutes(injectionDate.getMinutes());

                            if (injectionDate.compareTo(currentDate) == 0) {
                                injection.setInjection_Col_Index(position);
                                // The row is the hour of day, 0 to 23, taken from the same string.
                                injection.setInjection_Row_Index(getHourFromDate(injection.getInjectionsDate()));
                                return injection;
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns HOUR_OF_DAY (0 to 23) of a "dd/MM/yyyy HH:mm" string, so a time of 14:30 gives 14. A
     * parse failure returns 0, which puts the marker in the first row.
     */
    private int getHourFromDate(String injectionsDate) {
        int hourOfDay = 0;

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        try {
            calendar.setTime(Objects.requireNonNull(sdf.parse(injectionsDate)));
            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return hourOfDay;
    }


    /**
     * Starts the shown week at nDate and returns its seven day labels. It also sets the month and
     * week titles, appends the seven full strings to weekDatesTempArray and sets both query
     * bounds, ending with week on the seventh day. It appends without clearing, which fits its
     * only call, from onCreate on an empty list.
     */
    private ArrayList<String> getCurrentWeeksDates(Date nDate) {
        ArrayList<String> dayLabels = new ArrayList<>();

        week.setTime(nDate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMonth.setText(Html.fromHtml("<i>" + months[week.get(Calendar.MONTH)] + "</i>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvMonth.setText(Html.fromHtml("<i>" + months[week.get(Calendar.MONTH)] + "</i>"));
        }

        Date weekStart = week.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        SimpleDateFormat sdfDateS = new SimpleDateFormat("MMMM dd, yyyy");
        tvWeekName.setText("Week of " + sdfDateS.format(weekStart));

        // The lower bound is taken from the day before the first shown day, so after its hour,
        // minute and second are reset it still falls before any entry on that first day.
        Calendar rangeStart = (Calendar) week.clone();
        rangeStart.add(Calendar.DAY_OF_WEEK, -1);
        rangeStart.set(Calendar.HOUR, 00);
        rangeStart.set(Calendar.MINUTE, 00);
        rangeStart.set(Calendar.SECOND, 1);

        symptomsStartDate = sdf.format(rangeStart.getTime());

        String firstDate = sdf.format(nDate);

        weekDatesTempArray.add(firstDate);
        if (!TextUtils.isEmpty(firstDate)) {

            // The first two characters of "dd/MM/yyyy HH:mm" are the zero-padded day of the month,
            // used as the header label.
            firstDate = firstDate.substring(0, 2);
        }
        dayLabels.add(firstDate);

        // Six more steps give seven days in all and leave week on the last one.
        for (int iCount = 0; iCount < 6; iCount++) {
            String date;
            week.add(Calendar.DAY_OF_WEEK, 1);
            date = sdf.format(week.getTime());
            weekDatesTempArray.add(date);
            if (!TextUtils.isEmpty(date)) {
                date = date.substring(0, 2);
            }
            dayLabels.add(date);
        }

        Calendar rangeEnd = (Calendar) week.clone();
        rangeEnd.set(Calendar.HOUR, 23);
        rangeEnd.set(Calendar.MINUTE, 59);
        rangeEnd.set(Calendar.SECOND, 00);

        symptomsEndDate = sdf.format(rangeEnd.getTime());
        return dayLabels;
    }

    /**
     * Takes the last day of the wanted week and steps back six days to its first. After that it
     * does the same work as getNextWeekDates, and it clears weekDatesTempArray first so the list
     * again holds exactly seven entries.
     */
    private ArrayList<String> getPrevWeekDates(Date nDate) {
        ArrayList<String> dayLabels = new ArrayList<>();

        weekDatesTempArray.clear();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        week.setTime(nDate);
        week.add(Calendar.DATE, -6);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMonth.setText(Html.fromHtml("<i>" + months[week.get(Calendar.MONTH)] + "</i>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvMonth.setText(Html.fromHtml("<i>" + months[week.get(Calendar.MONTH)] + "</i>"));
        }

        Date weekStart = week.getTime();
        SimpleDateFormat sdfDateS = new SimpleDateFormat("MMMM dd, yyyy");

        tvWeekName.setText("Week of " + sdfDateS.format(weekStart));

        Calendar rangeStart = (Calendar) week.clone();
        rangeStart.add(Calendar.DAY_OF_WEEK, -1);
        rangeStart.set(Calendar.HOUR, 00);
        rangeStart.set(Calendar.MINUTE, 00);
        rangeStart.set(Calendar.SECOND, 1);

        symptomsStartDate = sdf.format(rangeStart.getTime());

        for (int iCount = 0; iCount < 7; iCount++) {
            String date;

            date = sdf.format(week.getTime());

            weekDatesTempArray.add(date);
            if (!TextUtils.isEmpty(date)) {
                date = date.substring(0, 2);
            }
            dayLabels.add(date);
            // Steps forward only between entries, so week stays on the seventh day rather than the
            // one after; both arrow handlers step from that day.
            if (iCount != 6) {
                week.add(Calendar.DAY_OF_WEEK, 1);
            }
        }

        Calendar rangeEnd = (Calendar) week.clone();
        rangeEnd.set(Calendar.HOUR, 23);
        rangeEnd.set(Calendar.MINUTE, 59);
        rangeEnd.set(Calendar.SECOND, 00);

        symptomsEndDate = sdf.format(rangeEnd.getTime());

        return dayLabels;
    }

    /**
     * Takes the first day of the wanted week directly. The month title comes from that first day,
     * so a week spanning two months shows the earlier month.
     */
    private ArrayList<String> getNextWeekDates(Date nDate) {
        ArrayList<String> dayLabels = new ArrayList<>();

        weekDatesTempArray.clear();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        week.setTime(nDate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMonth.setText(Html.fromHtml("<i>" + months[week.get(Calendar.MONTH)] + "</i>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvMonth.setText(Html.fromHtml("<i>" + months[week.get(Calendar.MONTH)] + "</i>"));
        }

        Date weekStart = week.getTime();
        SimpleDateFormat sdfDateS = new SimpleDateFormat("MMMM dd, yyyy");

        tvWeekName.setText("Week of " + sdfDateS.format(weekStart));

        Calendar rangeStart = (Calendar) week.clone();
        rangeStart.add(Calendar.DAY_OF_WEEK, -1);
        rangeStart.set(Calendar.HOUR, 00);
        rangeStart.set(Calendar.MINUTE, 00);
        rangeStart.set(Calendar.SECOND, 1);

        symptomsStartDate = sdf.format(rangeStart.getTime());

        for (int iCount = 0; iCount < 7; iCount++) {
            String date;

            date = sdf.format(week.getTime());

            weekDatesTempArray.add(date);
            if (!TextUtils.isEmpty(date)) {
                date = date.substring(0, 2);
            }
            dayLabels.add(date);
            if (iCount != 6) {
                week.add(Calendar.DAY_OF_WEEK, 1);
            }
        }

        Calendar rangeEnd = (Calendar) week.clone();
        rangeEnd.set(Calendar.HOUR, 23);
        rangeEnd.set(Calendar.MINUTE, 59);
        rangeEnd.set(Calendar.SECOND, 00);

        symptomsEndDate = sdf.format(rangeEnd.getTime());

        return dayLabels;
    }

    /**
     * fetches the symptoms data
     */
    private void fetchSymptomsData() {
        // A new helper is created for each call, and the result replaces symptoms entirely for the
        // current bounds. size() is called on the result right away, so the query must return a
        // list rather than null.
        DataBaseHelper dataBase = new DataBaseHelper(ReportsActivity.this);
        System.out.println("symptomsStartDate : symptomsEndDate => " + symptomsStartDate + " : " + symptomsEndDate);
        symptoms = dataBase.fetchSymptomsDataForWeek(symptomsStartDate, symptomsEndDate);

        for (int i = 0; i < symptoms.size(); i++) {
            System.out.println("symptoms Values: " + symptoms.toString());
        }
    }

    /**
     * Fetches the injections data
     */
    private void fetchInjectionsData() {
        // Uses the same bounds as the symptom query. The list replaces injections and is what
        // findLoggedInjection scans.
        DataBaseHelper dataBase = new DataBaseHelper(ReportsActivity.this);
        System.out.println("symptomsStartDate : symptomsEndDate => " + symptomsStartDate + " : " + symptomsEndDate);
        injections = dataBase.fetchInjectionsDataForWeekByLongDate(symptomsStartDate, symptomsEndDate);

        System.out.println("Injection Values: " + injections.toString());

    }

    /**
     * Shows a dialog with two wheels: the from wheel lists week starts and the to wheel lists week
     * ends, both from getDateArray. The choose button is enabled only while the end is not before
     * the start. Choosing turns the pair into a "MMM dd, yyyy HH:mm" range and asks for
     * confirmation in showAlert.
     */
    private void showMonthPicker(HashMap<String, ArrayList<String>> map) {


        final Dialog dialog = new Dialog(this);
        // The no-title feature must be requested before setContentView; Android rejects window
        // features requested after content is set.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);


        dialog.setContentView(R.layout.week_month_layout);
        //noinspection ConstantConditions
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);

        final WheelView fromWeek = dialog.findViewById(R.id.week);
        // Entries at the same index in the two lists describe the same week, since getDateArray
        // adds them in pairs. A missing key would give an empty wheel, because the adapter turns
        // null into an empty list.
        final WeekArrayAdapter fromWeekAdapter = new WeekArrayAdapter(ReportsActivity.this, map.get("startDates"));
        fromWeek.setViewAdapter(fromWeekAdapter);

        final WheelView toWeek = dialog.findViewById(R.id.year);
        final WeekArrayAdapter toWeekAdapter = new WeekArrayAdapter(ReportsActivity.this, map.get("endDates"));
        toWeek.setViewAdapter(toWeekAdapter);

        final View btnEmailReport = dialog.findViewById(R.id.bn_choose);

        // Both change listeners run the same check. They parse the labels of the two current items
        // with "MMM dd, yyyy", the pattern getDateArray wrote them in, and disable the button when
        // the end date comes before the start.
        OnWheelChangedListener fromWeekListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                Calendar calFrom = Calendar.getInstance(Locale.US);
                Calendar calTo = Calendar.getInstance(Locale.US);

                String currentFromWEek = "" + fromWeekAdapter.getItemText(fromWeek.getCurrentItem());
                String currentToWEek = "" + toWeekAdapter.getItemText(toWeek.getCurrentItem());

                calFrom.setTime(DateUtils.getDateFromString(currentFromWEek, "MMM dd, yyyy"));
                calTo.setTime(DateUtils.getDateFromString(currentToWEek, "MMM dd, yyyy"));

                if (calTo.before(calFrom)) {
                    btnEmailReport.setEnabled(false);
                } else {
                    btnEmailReport.setEnabled(true);
                }
            }

        };

        OnWheelChangedListener toWeekListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                Calendar calFrom = Calendar.getInstance(Locale.US);
                Calendar calTo = Calendar.getInstance(Locale.US);

                String currentFromWEek = "" + fromWeekAdapter.getItemText(fromWeek.getCurrentItem());
                String currentToWEek = "" + toWeekAdapter.getItemText(toWeek.getCurrentItem());

                calFrom.setTime(DateUtils.getDateFromString(currentFromWEek, "MMM dd, yyyy"));
                calTo.setTime(DateUtils.getDateFromString(currentToWEek, "MMM dd, yyyy"));

                if (calTo.before(calFrom)) {
                    btnEmailReport.setEnabled(false);
                } else {
                    btnEmailReport.setEnabled(true);
                }
            }

        };

        // The listeners fire only when a wheel changes, so the button's first state comes from the
        // layout.
        fromWeek.addChangingListener(fromWeekListener);
        toWeek.addChangingListener(toWeekListener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Calendar calFrom = Calendar.getInstance(Locale.US);
                calFrom.setTime(new Date());
                System.out.println("" + calFrom.getTime().toString());
            }
        });

        dialog.show();
        // The up arrows stop at the first item; the down arrows pass the next index straight to
        // the wheel.
        dialog.findViewById(R.id.iv_up_week).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromWeek.getCurrentItem() > 0) {
                    fromWeek.setCurrentItem(fromWeek.getCurrentItem() - 1, true);
                }
            }
        });


        dialog.findViewById(R.id.iv_up_year).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toWeek.getCurrentItem() > 0) {
                    toWeek.setCurrentItem(toWeek.getCurrentItem() - 1, true);
                }
            }
        });

        dialog.findViewById(R.id.iv_down_week).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fromWeek.setCurrentItem(fromWeek.getCurrentItem() + 1, true);
            }
        });

        dialog.findViewById(R.id.iv_down_year).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toWeek.setCurrentItem(toWeek.getCurrentItem() + 1, true);
            }
        });

        OnClickListener iconClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calFrom = Calendar.getInstance(Locale.US);
                Calendar calTo = Calendar.getInstance(Locale.US);

                String currentFromWEek = "" + fromWeekAdapter.getItemText(fromWeek.getCurrentItem());
                System.out.println("---- selected from Week " + currentFromWEek);

                String currentToWEek = "" + toWeekAdapter.getItemText(toWeek.getCurrentItem());

                calFrom.setTime(DateUtils.getDateFromString(currentFromWEek, "MMM dd, yyyy"));
                System.out.println("---- " + calFrom.getTime().toString());

                calTo.setTime(DateUtils.getDateFromString(currentToWEek, "MMM dd, yyyy"));
                System.out.println("---- " + calTo.getTime().toString());

                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm");


                // From a date-only label the time starts at 00:00. Setting hour 0 keeps the start
                // at the top of its day, and hour 23 with minute 59 moves the end to 23:59, so the
                // range covers both end days in full.
                calFrom.set(Calendar.HOUR, 00);
                calFrom.set(Calendar.MINUTE, 00);

                String fDate = sdf.format(calFrom.getTime());

                calTo.set(Calendar.HOUR, 23);
                calTo.set(Calendar.MINUTE, 59);

                String tDate = sdf.format(calTo.getTime());

                System.out.println("---- From week date to PDF => " + fDate);
                System.out.println("---- To date week to PDF => " + tDate);

                // The picker closes before the confirmation appears, and cancelling the
                // confirmation does not reopen it.
                dialog.dismiss();
                showAlert(fDate, tDate);
            }
        };

        btnEmailReport.setOnClickListener(iconClickListener);

    }

    /**
     * Adapter for the week wheels
     */
    private class WeekArrayAdapter extends AbstractWheelTextAdapter {


        private int day = 0;

        private ArrayList<String> dates;

        /**
         * A null list is replaced by an empty one, so the count and the lookups never touch null.
         */
        WeekArrayAdapter(Context context, ArrayList<String> dates) {

            super(context, R.layout.week_month_year, NO_RESOURCE);
            this.dates = dates;

            if (this.dates == null) {
                this.dates = new ArrayList<>();
            }
            // The item text goes into picker_year, while getItem writes the same date into
            // picker_month and colours it.
            setItemTextResource(R.id.picker_year);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView text = view.findViewById(R.id.picker_month);

            // Every item other than the selected one is drawn light grey.
            if (index != getSelectedPosition()) {
                text.setTextColor(Color.LTGRAY);
            } else {
                text.setTextColor(ContextCompat.getColor(context, R.color.date_picker_color));
            }

            text.setText(dates.get(index));
            return view;
        }

        @Override
        public int getItemsCount() {
            return dates.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return dates.get(index);
        }
    }

    /**
     * Builds the start and end dates of the weeks that have logged data
     */
    private HashMap<String, ArrayList<String>> getDateArray() {
        // Collects every injection and symptom timestamp in time order and reduces them to
        // distinct weeks. Each week is stored as its Sunday and the end from DateUtils.addDays,
        // both formatted as "MMM dd, yyyy". The two lists are filled together, so index i of each
        // describes the same week, and weeks come out oldest first.
        DataBaseHelper db = new DataBaseHelper(this);

        ArrayList<String> allInjectionDates = db.fetchOrderedInjectionData();
        ArrayList<String> allSymptomDates = db.fetchOrderedSymptomsData();
        ArrayList<String> allDates = mergeAndSort(allInjectionDates, allSymptomDates);

        Date sunday;
        Date saturday;
        Date incrementedDate = null;

        ArrayList<String> sundayWeekListStr = new ArrayList<>();
        ArrayList<String> saturdayWeekListStr = new ArrayList<>();

        for (String dateString : allDates) {

            // Entries earlier than the end of the last added week are skipped without computing
            // their week again. incrementedDate stays null until the first week is added.
            if (incrementedDate != null && DateUtils.getDateFromString(dateString, "dd/MM/yyyy HH:mm").before(incrementedDate)) {
                continue;
            }

            sunday = getSundayOfTheWeek(dateString);

            saturday = DateUtils.addDays(sunday);

            String sundayString = DateUtils.getDateInString(sunday, "MMM dd, yyyy");
            String saturdayString = DateUtils.getDateInString(saturday, "MMM dd, yyyy");

            // Drops any week already listed, so each pair appears once even when the skip above
            // lets an entry of that week through.
            if (sundayWeekListStr.contains(sundayString) || saturdayWeekListStr.contains(saturdayString)) {
                continue;
            }

            sundayWeekListStr.add(sundayString);
            saturdayWeekListStr.add(saturdayString);

            incrementedDate = saturday;

        }
        HashMap<String, ArrayList<String>> hashMap = new HashMap<>();
        hashMap.put("startDates", sundayWeekListStr);
        hashMap.put("endDates", saturdayWeekListStr);
        return hashMap;
    }

    /**
     * Merges both timestamp lists into one ascending "dd/MM/yyyy HH:mm" list. Strings in this
     * pattern put the day first and do not sort by time as text, so each is parsed to epoch
     * milliseconds, sorted as numbers and formatted back at the same minute precision.
     */
    private ArrayList<String> mergeAndSort(ArrayList<String> allInjectionDates, ArrayList<String> allSymptomDates) {

        ArrayList<String> allSortedDates = new ArrayList<>();
        if (allInjectionDates != null || allSymptomDates == null) {
            ArrayList<Long> sortAllDates = new ArrayList<>();
            for (String s : Objects.requireNonNull(allSymptomDates)) {
                sortAllDates.add(DateUtils.getDateFromString(s, "dd/MM/yyyy HH:mm").getTime());
            }
            for (String s : Objects.requireNonNull(allInjectionDates)) {
                sortAllDates.add(DateUtils.getDateFromString(s, "dd/MM/yyyy HH:mm").getTime());
            }

            Collections.sort(sortAllDates);

            for (Long l : sortAllDates) {
                allSortedDates.add(DateUtils.getDateInString(new Date(l), "dd/MM/yyyy HH:mm"));
            }

            return allSortedDates;

        }
        // Reached when the injection list is null and the symptom list is not; the symptom list is
        // returned as fetched.
        return allSymptomDates;
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so adding 1 minus it goes back 0 to 6
     * days; a Friday (6) moves by -5. The entry's time of day is kept.
     */
    private Date getSundayOfTheWeek(String dateStr) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(DateUtils.getDateFromString(dateStr, "dd/MM/yyyy HH:mm"));

        calendar.add(Calendar.DATE, 1 - calendar.get(Calendar.DAY_OF_WEEK));

        return calendar.getTime();
    }

    /**
     * Asks for confirmation before building and emailing the report; setCancelable(false) means
     * one of the buttons must be tapped. The positive button is labelled "Cancel" and only records
     * tracking, while the negative button, labelled "OK", does the work.
     */
    private void showAlert(final String fromDateText, final String toDateText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        builder.setMessage(getResources().getString(R.string.report_email_pop_up_text))
                .setCancelable(false)
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrackingHelper.trackProp(TrackingHelper.PageName.Reports, TrackingHelper.LinkName.Cancel);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        dialog.cancel();

                        // Parsed with the same pattern showMonthPicker used to format these
                        // bounds.
                        Date fromDate = DateUtils.getDateFromString(fromDateText, "MMM dd, yyyy HH:mm");
                        Date toDate = DateUtils.getDateFromString(toDateText, "MMM dd, yyyy HH:mm");

                        // The PDF is created before sendAsEmail, which sends the report just
                        // generated, and only when it was written. The week count comes from the parsed bounds.
                        if (generateReport.createPDF(fromDateText, toDateText, false, DateUtils.findWeeksDiff(fromDate, toDate)))
                            generateReport.sendAsEmail(ReportsActivity.this);

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Handles only the storage request code; any other code is ignored. It reads grantResults[0],
     * so it expects a non-empty result for that code.
     */
    @Override
    public void setPermissionResult(int requestCode, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_EXTERNAL_STORAGE: {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Builds the week list afresh, since the map from the button handler is not
                    // available here.
                    HashMap<String, ArrayList<String>> map = getDateArray();

                    // Both lists are filled in pairs, so this is the exact inverse of the button
                    // handler's check.
                    if (map.get("startDates").size() <= 0 && map.get("endDates").size() <= 0) {
                        Toast.makeText(ReportsActivity.this, "Sorry! No data is logged to generate a report", Toast.LENGTH_LONG).show();
                    } else {
                        showMonthPicker(map);
                    }

                    setUserDenied(ReportsActivity.this, false);
                } else {
                    // Remembers the denial, so a later tap that gets no rationale shows the
                    // settings dialog instead of a request the system would no longer display.
                    setUserDenied(ReportsActivity.this, true);
                }
                break;
            }
        }
    }

    /**
     * Used when the permission was permanently denied: its button opens this app's details page in
     * system settings, addressed by a package: URI. A Cancel button is added only when a listener
     * is given.
     */
    private static void showNeverAskDialog(final Context context, CharSequence message, DialogInterface.OnClickListener closeClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + context.getPackageName());
                intent.setData(uri);
                context.startActivity(intent);
            }
        });

        if (closeClickListener != null) {
            builder.setNegativeButton("Cancel", closeClickListener);
        }
        builder.create().show();
    }

    /**
     * Explains why the permission is needed. Its single OK button runs the given listener, which
     * in the Create Report handler issues the request.
     */
    private static void showDenyDialog(Context context, String message, DialogInterface.OnClickListener mOkOnclicklistener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(android.R.string.ok), mOkOnclicklistener);
        builder.create().show();
    }

    /**
     * The denial flag lives in a private SharedPreferences file named after the package, keyed by
     * the permission name. apply saves it without blocking the UI thread.
     */
    private static void setUserDenied(Context context, boolean hasDenied) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, hasDenied);
        editor.apply();
    }

    /**
     * Defaults to false, so a fresh install goes straight to the permission request.
     */
    private static boolean hasUserDenied(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        return prefs.getBoolean(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
    }


}
