/*
 * Shows one month of logged symptoms or injections as a grid with one column per day, and lets the
 * user pick a month range to build a PDF report and send it by email. A shared Calendar cursor is
 * moved by the current, previous and next month builders. These builders fill the day labels, the
 * full per-day date strings, the column count and the start and end dates. The fetch methods then
 * load database rows for that span, and refreshReportsUI turns them into flat cell lists for the
 * grid adapters. The active tab decides whether symptoms (five severity rows) or injections (24
 * hour rows) are fetched and drawn. Report creation first gathers the months that hold data and
 * checks the storage permission on Android 6.0 and later, then runs the wheel month picker, a
 * confirmation alert and GeneratePDFReport.
 */
package com.pelletix.acrotracker.report;

import android.Manifest;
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
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelletix.acrotracker.TabNavigationActivity;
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
 * Implements PermissionHandler so the storage permission answer arrives in setPermissionResult,
 * which opens the month picker when the permission is granted.
 */
public class ReportsMonthlyActivity extends MyActivity implements PermissionHandler {

    /**
     * Request code passed to requestPermissions and matched in setPermissionResult; any other code
     * is ignored there.
     */
    private static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 200;
    /**
     * Values for activeTab: 0 draws the symptom severity grid and 1 draws the hourly injection
     * grid, and every fetch and redraw branches on it.
     */
    private final int SYMPTOMS_TAB = 0;
    private final int INJECTION_TAB = 1;
    private int activeTab = SYMPTOMS_TAB;
    private LinearLayout llTabs, llSymptomLeftColumn, llSeverity;
    private TextView tvMonthName;
    private RelativeLayout llInjectionLeftColumn;
    private GridView gridViewSymptoms, gridViewInjections;
    private SymptomsGridViewAdapter symptomsGridAdapter;
    /**
     * Flat cell values for the visible grid, row after row, each row monthSize cells wide;
     * refreshReportsUI replaces it with a fixed-size list from Arrays.asList.
     */
    private List<String> gridArray = new ArrayList<>();
    /**
     * Two-digit day labels of the shown month; this same list instance is handed to
     * ReportsGridViewAdapter, so it is cleared and refilled in place rather than replaced.
     */
    private final ArrayList<String> gridMonthDatesArray = new ArrayList<>();
    /**
     * Rows loaded for the shown month by fetchSymptomsData and fetchInjectionsData;
     * findLoggedInjection also writes grid indexes into the injection objects.
     */
    private ArrayList<Symptoms> symptoms;
    private ArrayList<Injections> injections;

    private ReportsGridViewAdapter adapter;
    private GridView gvWeekDates;
    private TextView tvMonth;
    /**
     * Days in the shown month, 28 to 31, set by each month builder; it is the column count of all
     * three grids and the row width in the cell index math.
     */
    private int monthSize;

    /**
     * One "dd/MM/yyyy HH:mm" string per day of the shown month, in order, carrying whatever time
     * of day the cursor had. getCurrentMonthsDates replaces this list, while the previous and next
     * builders append to it, so their callers clear it first.
     */
    private ArrayList<String> monthsDatesTempArray = new ArrayList<>();

    /**
     * Cursor shared by the month builders: it starts at the current time, and after each builder
     * it rests on the last day of the shown month, which the next and previous builders rely on.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * First and last day of the shown month, formatted "dd/MM/yyyy HH:mm" with the cursor's time
     * of day; both the symptom and the injection queries use them.
     */
    private String symptomsStartDate;
    private String symptomsEndDate;
    /**
     * Indexed by Calendar.MONTH, 0 for January to 11 for December, to show the italic month name.
     */
    private final String [] months = {"January","February","March","April","May","June","July","August","September","October","November","December"};
    /**
     * Builds and emails the PDF; assigned once in the constructor with this activity as its
     * argument.
     */
    private final GeneratePDFReport generateReport;

    public ReportsMonthlyActivity() {
        this.generateReport = new GeneratePDFReport(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_month);
        TrackingHelper.trackScreenViewInfo(ReportsMonthlyActivity.this,
                getResources().getString(R.string.ReportsLandscape));
        AdobeUtil.getInstance().trackStates(ReportsMonthlyActivity.this,
                getResources().getString(R.string.ReportsLandscape), null);

        new DataBaseHelper(this);
        ImageView ivSettings = findViewById(R.id.report_month_iv_settings);
        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            //CREATE QUICK ACTION MENU INFORMATION FROM QUICK ACTION CLASS
                new QuickAction(v).show();
            }
        });

        tvMonthName = findViewById(R.id.tv_month_name);
        tvMonth = findViewById(R.id.tv_month);

        llTabs = findViewById(R.id.ll_tab);
        llSymptomLeftColumn = findViewById(R.id.ll_symptom_leftColumn);
        llInjectionLeftColumn = findViewById(R.id.ll_injection_leftColumn);
        llSeverity = findViewById(R.id.ll_severity);

        TextView tvInjections = findViewById(R.id.tv_injections_title);
        TextView tvSymptoms = findViewById(R.id.tv_symptoms_title);

        ImageView ivLeftArrow = findViewById(R.id.iv_left_arrow);
        ImageView ivRightArrow = findViewById(R.id.iv_right_arrow);
        Button btnCreateMonthReport = findViewById(R.id.btn_create_month_report);
        ImageView ivWeekMonthSwitch = findViewById(R.id.iv_week_month_switch);
        TextView tvISI = findViewById(R.id.tv_important_safety_info);
        TextView tvPSI = findViewById(R.id.tv_prescribing_info);

        tvPSI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the prescribing information page in whichever app handles ACTION_VIEW for
                // that address; the options menu item does the same.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
                startActivity(browserIntent);
            }
        });
        tvISI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ReportsMonthlyActivity.this,ImportantSafetyInfoActivity.class);
                startActivity(intent);

            }
        });

        // Report button: gathers the months that hold data, then shows the month picker either
        // directly or once the storage permission is settled.
        btnCreateMonthReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TrackingHelper.trackProp(TrackingHelper.PageName.Reports,TrackingHelper.LinkName.CreateReport);
                HashMap<String, ArrayList<String>> monthArray = getMonthArray();
                // getMonthArray fills both lists in step, so they are empty together;
                // requireNonNull only guards that both keys are present.
                if(Objects.requireNonNull(monthArray.get("startMonths")).size() <=0 && Objects.requireNonNull(monthArray.get("endMonths")).size()<=0){
                    Toast.makeText(ReportsMonthlyActivity.this,"Sorry! No data is logged to generate a report",Toast.LENGTH_LONG).show();
                }else{
                    setChildActivity(ReportsMonthlyActivity.this);
                    // Below Android 6.0 (API 23) the permission is granted at install time, so the
                    // picker opens at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            // A grant clears the stored denial flag, so a later denial starts the
                            // dialog sequence afresh.
                            setUserDenied(ReportsMonthlyActivity.this, false);
                            showMonthPicker(monthArray);
                        } else {
                            // The system wants a rationale after an earlier plain denial; the
                            // dialog's OK button then sends the real request.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                //Show information about why you need the permission
                                showDenyDialog(ReportsMonthlyActivity.this, getResources()
                                                .getString(R.string.permission_storage),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        PERMISSION_REQUEST_EXTERNAL_STORAGE);
                                            }
                                        });

                            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    && hasUserDenied(ReportsMonthlyActivity.this)) {
                                // No rationale plus a stored denial flag is treated as a permanent
                                // denial, so the user is sent toward the app settings screen
                                // instead of being asked again.
                                showNeverAskDialog(ReportsMonthlyActivity.this, Html.fromHtml(getResources()
                                        .getString(R.string.permission_storage_setting)), null);
                            } else {
                                // First request: no rationale is due and no denial is stored; the
                                // answer comes back through setPermissionResult.
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        PERMISSION_REQUEST_EXTERNAL_STORAGE);
                            }
                        }

                    } else {
                        showMonthPicker(monthArray);
                    }
                }

            }
        });

        // The switch icon and the mode label both open TabNavigationActivity with the
        // "ReportMonth" extra and finish this screen, so back does not return here.
        ivWeekMonthSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent destActivity = new Intent(ReportsMonthlyActivity.this, TabNavigationActivity.class);
                destActivity.putExtra("launch", "ReportMonth");
                startActivity(destActivity);
                finish();
            }
        });

        findViewById(R.id.tv_report_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent destActivity = new Intent(ReportsMonthlyActivity.this, TabNavigationActivity.class);
                destActivity.putExtra("launch", "ReportMonth");
                startActivity(destActivity);
                finish();
            }
        });

        // Injection tab: re-anchors the left column and the date header so the header spans the
        // injection grid, swaps visibility, then loads and redraws.
        tvInjections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llInjectionLeftColumn.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_dummy);
                llInjectionLeftColumn.setLayoutParams(params);

                // Aligning both edges of the header grid to the data grid keeps each day label
                // above its own column.
                RelativeLayout.LayoutParams gridLayoutParams = (RelativeLayout.LayoutParams) gvWeekDates.getLayoutParams();
                gridLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.gv_injection);
                gridLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.gv_injection);
                gvWeekDates.setLayoutParams(gridLayoutParams);

                llTabs.setBackgroundResource(R.drawable.tabs_rightactive);
                activeTab = INJECTION_TAB;
                llSymptomLeftColumn.setVisibility(View.GONE);
                llInjectionLeftColumn.setVisibility(View.VISIBLE);
                llSeverity.setVisibility(View.GONE);

                fetchInjectionsData();
                refreshReportsUI();
            }
        });
        // The symptom tab mirrors the injection tab, aligning the header with the symptom grid and
        // showing the severity legend again.
        tvSymptoms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llSymptomLeftColumn.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_dummy);
                llSymptomLeftColumn.setLayoutParams(params);


                RelativeLayout.LayoutParams gridLayoutParams = (RelativeLayout.LayoutParams) gvWeekDates.getLayoutParams();
                gridLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.gv_symptoms);
                gridLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.gv_symptoms);
                gvWeekDates.setLayoutParams(gridLayoutParams);


                llTabs.setBackgroundResource(R.drawable.tabs_leftactive);
                activeTab = SYMPTOMS_TAB;

                llSymptomLeftColumn.setVisibility(View.VISIBLE);
                llInjectionLeftColumn.setVisibility(View.GONE);
                llSeverity.setVisibility(View.VISIBLE);
                fetchSymptomsData();
                refreshReportsUI();
            }
        });

        // Previous month: the builder appends to monthsDatesTempArray, so it is cleared first. The
        // labels are copied into the list the header adapter holds, and the active tab's data for
        // the new span is fetched before the redraw.
        ivLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthsDatesTempArray.clear();
                ArrayList<String> dayLabels = getPrevMonthsDates();
                gridMonthDatesArray.clear();
                for (int i = 0; i < dayLabels.size(); i++) {
                    gridMonthDatesArray.add(dayLabels.get(i));
                }
                if (activeTab == INJECTION_TAB) {
                    fetchInjectionsData();
                } else {
                    fetchSymptomsData();
                }
                refreshReportsUI();
            }
        });

        // Next month works the same way; the builder relies on the cursor resting on the last day
        // of the shown month.
        ivRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthsDatesTempArray.clear();
                ArrayList<String> dayLabels = getNextMonthsDates();
                gridMonthDatesArray.clear();
                for (int i = 0; i < dayLabels.size(); i++) {
                    gridMonthDatesArray.add(dayLabels.get(i));
                }
                if (activeTab == INJECTION_TAB) {
                    fetchInjectionsData();
                } else {
                    fetchSymptomsData();
                }
                refreshReportsUI();
            }
        });

        // Builds the initial month. It must run after tvMonth and tvMonthName are found, because
        // it writes to them. It also sets the start and end dates that the fetch in onResume
        // needs.
        ArrayList<String> dayLabels = getCurrentMonthsDates();
        for (int i = 0; i < dayLabels.size(); i++) {
            gridMonthDatesArray.add(dayLabels.get(i));
        }
        gvWeekDates = findViewById(R.id.gv_week_dates);

        adapter = new ReportsGridViewAdapter(ReportsMonthlyActivity.this, R.layout.row_week_dates_grid_month, gridMonthDatesArray);
        // Header columns equal the number of days, so each label sits above one day column.
        gvWeekDates.setNumColumns(monthSize);
        gvWeekDates.setAdapter(adapter);


        gridViewSymptoms = findViewById(R.id.gv_symptoms);
        gridViewInjections = findViewById(R.id.gv_injection);
        // gridSettings needs gvWeekDates, assigned just above, and hides the grid of the inactive
        // tab.
        gridSettings();
        // This first symptom adapter gets an empty gridArray; onResume, which follows onCreate,
        // fetches the rows and builds the filled grid.
        symptomsGridAdapter = new SymptomsGridViewAdapter(ReportsMonthlyActivity.this, R.layout.row_grid_symptoms_month, gridArray, monthSize);
        System.out.println("-- monthSize " + monthSize);
        gridViewSymptoms.setNumColumns(monthSize);
        gridViewSymptoms.setAdapter(symptomsGridAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.settings_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item starts its screen and returns true to consume the event; any other item
        // goes to the superclass.
        switch (item.getItemId()) {

            case R.id.menu_alerts:
                Intent alertsIntent=new Intent(this,AlertsActivity.class);
                startActivity(alertsIntent);
                return (true);

            case R.id.menu_utilities:
                Intent utilitiesIntent=new Intent(this,UtilitiesActivity.class);
                startActivity(utilitiesIntent);
                return (true);

            case R.id.menu_ISI:
                Intent isiIntent=new Intent(this, ImportantSafetyInfoActivity.class);
                startActivity(isiIntent);
                return (true);

            case R.id.menu_PSI:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
                startActivity(browserIntent);
                return (true);

            default:
                return (super.onOptionsItemSelected(item));
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, reloading the active tab's rows
        // for the current span before redrawing.
        if (activeTab == INJECTION_TAB) {
            fetchInjectionsData();
        } else {
            fetchSymptomsData();
        }
        refreshReportsUI();
    }

    /**
     * Rebuilds the active tab's grid from the fetched rows, so the matching fetch method must
     * already have run for the current span.
     */
    public void refreshReportsUI() {
        System.out.println("=======monthSize : " + monthSize);
        System.out.println("=======monthsDatesTempArray: " + monthsDatesTempArray);
        if (gridArray != null) gridArray = new ArrayList<>();
        if (activeTab == INJECTION_TAB) {

            // The injection grid has 24 rows, one per hour, and one column per day; the cell index
            // is hour * monthSize + day, so a 30-day month gives 720 cells, each starting as "-1".
            final String[] array = new String[monthsDatesTempArray.size() * 24];
            for (int i = 0; i < array.length; i++) {
                array[i] = "-1";
            }
            // Rebuilds the dates from the cursor. Because the cursor rests on the last day of the
            // shown month, setting day 1 yields the same month, and monthsDatesTempArray and the
            // header labels are refilled.
            ArrayList<String> dayLabels = getCurrentMonthsDates();
            gridMonthDatesArray.clear();
            for (int i = 0; i < dayLabels.size(); i++) {
                gridMonthDatesArray.add(dayLabels.get(i));
            }
            // For each header position, that day's injections are loaded by date; when any exist,
            // the day column whose date equals the first row's date gets "2" in all 24 hours.
            for (int gridPosition = 0; gridPosition < adapter.getCount(); gridPosition++) {
                DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
                ArrayList<Injections> alInjections = dataBaseHelper.fetchInjectionsDataForDay(
                        DateUtils.convertDateFormat(monthsDatesTempArray.get(gridPosition),
                                "dd/MM/yyyy HH:mm", "dd/MM/yyyy"));
                if (alInjections != null && !alInjections.isEmpty()) {
                    for (int j = 0; j < monthsDatesTempArray.size(); j++) {
                        // Both sides are cut to "dd/MM/yyyy" before the case-insensitive string
                        // comparison, so only the calendar day matters.
                        if (DateUtils.convertDateFormat(alInjections.get(0).getInjectionsDate(), "dd/MM/yyyy HH:mm","dd/MM/yyyy")
                                .equalsIgnoreCase(DateUtils.convertDateFormat(monthsDatesTempArray.get(j), "dd/MM/yyyy HH:mm", "dd/MM/yyyy"))) {
                            for (int injectionIndex = 0; injectionIndex<24; injectionIndex++){
                                // Example: day index 4 in a 30-day month marks cells 4, 34, 64 and
                                // so on up to 694.
                                array[(injectionIndex*monthSize) + j] = "2";
                            }
                        }
                    }
                }
            }

            // Then each day's logged injection, if any, gets "1" at its hour row and day column,
            // overwriting the "2". For an injection at 14:30 on day index 4 of a 30-day month, i =
            // 14 * 30 + 4 = 424.
            for (int j = 0; j < monthsDatesTempArray.size(); j++) {
                Injections injectionsLogged = findLoggedInjection(monthsDatesTempArray.get(j), j);
                if (injectionsLogged != null) {
                    int i = (injectionsLogged.getInjection_Row_Index() * monthSize) + injectionsLogged.getInjection_Col_Index();
                    System.out.println(" arrayIndex : " + i);
                    if(i > 0) {
                        array[i] = "1";
                    }else {
                        array[0] = "1";
                    }
                }
            }
            for (int i = 0; i < array.length; i++) {
                System.out.println("+++++ grid position : Value => "+i +" : "+ array[i]);
            }
            gridArray = Arrays.asList(array);

            // A fresh header adapter is built on every redraw, over the refilled label list.
            adapter = new ReportsGridViewAdapter(ReportsMonthlyActivity.this, R.layout.row_week_dates_grid_month, gridMonthDatesArray);
            gvWeekDates.setNumColumns(monthSize);
            gvWeekDates.setAdapter(adapter);

            InjectionsGridViewAdapter injectionsGridViewAdapter = new InjectionsGridViewAdapter(ReportsMonthlyActivity.this, R.layout.row_grid_month, gridArray);
            System.out.println("-- monthSize " + monthSize);
            gridViewInjections.setNumColumns(monthSize);
            gridViewInjections.setAdapter(injectionsGridViewAdapter);
        } else {
            // Symptom grid: each day gives five severity values, in the order swelling, sweating,
            // headache, fatigue, joint pain, and these become the five rows.
            List<int[]> severity = new ArrayList<>();
            for (int i = 0; i < monthsDatesTempArray.size(); i++) {
                Symptoms symptomsLogged = AppUtils.findLoggedSymptoms(monthsDatesTempArray.get(i), symptoms);
                severity.add(new int[]{symptomsLogged.getSwelling(), symptomsLogged.getSweating(), symptomsLogged.getHeadAche(),
                        symptomsLogged.getFatigue(), symptomsLogged.getJointPain()});
            }
            int colSize = monthsDatesTempArray.size();

            // Five rows by colSize columns: the value of symptom j on day i goes to i + j *
            // colSize, so fatigue (j = 3) on day index 2 of a 31-day month lands at 2 + 93 = 95.
            final String[] array = new String[monthsDatesTempArray.size() * 5];
            for (int i = 0; i < severity.size(); i++) {
                int[] rowValue = severity.get(i);
                for (int j = 0; j < rowValue.length; j++) {
                    array[i + (j * colSize)] = "" + rowValue[j];
                }
            }
            gridArray = Arrays.asList(array);

            adapter = new ReportsGridViewAdapter(ReportsMonthlyActivity.this, R.layout.row_week_dates_grid_month, gridMonthDatesArray);
            gvWeekDates.setNumColumns(monthSize);
            gvWeekDates.setAdapter(adapter);

            // Same anchoring as the symptom tab click, repeated here so the first draw from
            // onResume also lines the header up with the symptom grid.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llSymptomLeftColumn.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_dummy);
            llSymptomLeftColumn.setLayoutParams(params);


            RelativeLayout.LayoutParams gridLayoutParams = (RelativeLayout.LayoutParams) gvWeekDates.getLayoutParams();
            gridLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.gv_symptoms);
            gridLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.gv_symptoms);
            gvWeekDates.setLayoutParams(gridLayoutParams);

            symptomsGridAdapter = new SymptomsGridViewAdapter(ReportsMonthlyActivity.this, R.layout.row_grid_symptoms_month, gridArray, monthSize);
            System.out.println("-- monthSize " + monthSize);
            gridViewSymptoms.setNumColumns(monthSize);
            gridViewSymptoms.setAdapter(symptomsGridAdapter);
        }
        // Applied last so the visible grid matches activeTab after the adapters are swapped.
        gridSettings();
    }

    /**
     * Shows only the grid of the active tab; the header spacing is 1 pixel in both cases.
     */
    private void gridSettings() {
        if (activeTab == INJECTION_TAB) {
            gvWeekDates.setHorizontalSpacing(1);
            gridViewSymptoms.setVisibility(View.GONE);
            gridViewInjections.setVisibility(View.VISIBLE);
        } else {
            gvWeekDates.setHorizontalSpacing(1);
            gridViewSymptoms.setVisibility(View.VISIBLE);
            gridViewInjections.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first injection in the fetched list that falls on the given day, or null when
     * none does.
     */
    private Injections findLoggedInjection(String updatedDateStr, int arrayIndex) {
        Injections injection;
        for (int i = 0; i < injections.size(); i++) {
            injection = injections.get(i);
            if (injection != null) {
                // Parsing stops after the date part, so gridDate is midnight of that day; an
                // unparsable string leaves it null, and then no row can match.
                SimpleDateFormat gridDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date gridDate = null;
                try {
                    gridDate = gridDateFormat.parse(updatedDateStr);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                Date date = null;
                if (!TextUtils.isEmpty(injection.getInjectionsDate())) {
                    try {
                        date = dateformat.parse(injection.getInjectionsDate());
                        if (gridDate != null && date != null) {
                            // Copying the injection's hour and minute onto the day makes the
                            // comparison below equal exactly when the injection is on that day;
                            // seconds and milliseconds are zero on both sides, since neither
                            // format has them.
                            gridDate.setHours(date.getHours());
                            gridDate.setMinutes(date.getMinutes());

                            if (date.compareTo(gridDate) == 0) {
                                // Stores the day column and hour row on the injection itself for
                                // refreshReportsUI; because the first match returns, at most one
                                // injection per day is marked.
                                injection.setInjection_Col_Index(arrayIndex);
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
     * Gives the hour of day, 0 to 23, from a "dd/MM/yyyy HH:mm" string as the injection grid row;
     * a parse failure yields row 0.
     */
    private int getHourFromDate(String injectionsDate) {
        int index = 0;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date date = null;
        try {
            date = sdf.parse(injectionsDate);
            calendar.setTime(Objects.requireNonNull(date));
            index = calendar.get(Calendar.HOUR_OF_DAY);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return index;
    }

    private ArrayList<String> getCurrentMonthsDates() {
        // Unlike the previous and next builders, this one starts a new list, so callers need not
        // clear it.
        monthsDatesTempArray = new ArrayList<>();
        final ArrayList<String> dayLabels = new ArrayList<String>();
        // Only the day changes, so the cursor's time of day stays and appears in every date string
        // and in symptomsStartDate.
        month.set(Calendar.DATE, 1);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            tvMonth.setText( Html.fromHtml("<i>" +months[month.get(Calendar.MONTH)] + "</i>", Html.FROM_HTML_MODE_LEGACY));
        } else{
            tvMonth.setText( Html.fromHtml("<i>" +months[month.get(Calendar.MONTH)] + "</i>"));
        }
        Date date = month.getTime();
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("MMMM yyyy");
        SimpleDateFormat symptomsDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        symptomsStartDate = symptomsDateFormat.format(date);
        tvMonthName.setText("Month of " + simpleFormatter.format(date));

        // getActualMaximum gives the real month length, e.g. 29 for February 2024.
        monthSize = month.getActualMaximum(Calendar.DATE);

        for (int i = 0; i < monthSize; i++) {
            String currentDate = symptomsDateFormat.format(month.getTime());
            monthsDatesTempArray.add(currentDate);

            if (!TextUtils.isEmpty(currentDate)) {
                // The "dd/MM/yyyy HH:mm" text starts with the two-digit day, so "07/03/2024 09:15"
                // gives the label "07".
                currentDate = currentDate.substring(0, 2);
            }
            System.out.println("------- getCurrentWeeksDates updatedDateStr : " + currentDate );
            dayLabels.add(currentDate);
            month.add(Calendar.DATE, 1);
        }
        // Undoes the last loop step so the cursor rests on the last day of the month; the previous
        // and next builders start from there.
        month.add(Calendar.DATE, -1);

        symptomsEndDate = symptomsDateFormat.format(month.getTime());
        System.out.println("-------getCurrentMonthsDates symptomsStartDate : symptomsEndDate => " + symptomsStartDate +" : "+ symptomsEndDate );

        return dayLabels;
    }

    private ArrayList<String> getPrevMonthsDates() {
        final ArrayList<String> dayLabels = new ArrayList<String>();
        // Moving to day 1 before subtracting a month avoids day clamping: from March 31, one month
        // back would give the end of February, while from March 1 it gives February 1.
        month.set(Calendar.DATE, 1);
        month.add(Calendar.MONTH, -1);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            tvMonth.setText( Html.fromHtml("<i>" +months[month.get(Calendar.MONTH)] + "</i>", Html.FROM_HTML_MODE_LEGACY));
        } else{
            tvMonth.setText( Html.fromHtml("<i>" +months[month.get(Calendar.MONTH)] + "</i>"));
        }
        Date date = month.getTime();
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("MMMM yyyy");
        SimpleDateFormat symptomsDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        symptomsStartDate = symptomsDateFormat.format(date);
        tvMonthName.setText("Month of " + simpleFormatter.format(date));

        monthSize = month.getActualMaximum(Calendar.DATE);
        for (int i = 0; i < monthSize; i++) {
            String currentDate = symptomsDateFormat.format(month.getTime());
            monthsDatesTempArray.add(currentDate);

            if (!TextUtils.isEmpty(currentDate)) {
                currentDate = currentDate.substring(0, 2);
            }
            System.out.println("------- getPrevWeekDates updatedDateStr : " + currentDate );
            dayLabels.add(currentDate);
            month.add(Calendar.DATE, 1);
        }
        month.add(Calendar.DATE, -1);

        symptomsEndDate = symptomsDateFormat.format(month.getTime());
        System.out.println("-------getPrevWeekDates symptomsStartDate : symptomsEndDate => " + symptomsStartDate +" : "+ symptomsEndDate );
        return dayLabels;
    }

    private ArrayList<String> getNextMonthsDates() {
        final ArrayList<String> dayLabels = new ArrayList<String>();
        // From the last day of the shown month, one day forward is the 1st of the next month;
        // setting day 1 then keeps that date.
        month.add(Calendar.DATE, 1);
        month.set(Calendar.DATE, 1);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            tvMonth.setText( Html.fromHtml("<i>" +months[month.get(Calendar.MONTH)] + "</i>", Html.FROM_HTML_MODE_LEGACY));
        } else{
            tvMonth.setText( Html.fromHtml("<i>" +months[month.get(Calendar.MONTH)] + "</i>"));
        }
        Date date = month.getTime();
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("MMMM yyyy");
        SimpleDateFormat symptomsDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        symptomsStartDate = symptomsDateFormat.format(date);
        tvMonthName.setText("Month of " + simpleFormatter.format(date));

        monthSize = month.getActualMaximum(Calendar.DATE);
        System.out.println("-----monthSize : " + monthSize);
        for (int i = 0; i < monthSize; i++) {
            String currentDate = symptomsDateFormat.format(month.getTime());
            monthsDatesTempArray.add(currentDate);

            if (!TextUtils.isEmpty(currentDate)) {
                currentDate = currentDate.substring(0, 2);
            }
            System.out.println("------- getNextWeekDates updatedDateStr : " + currentDate);
            dayLabels.add(currentDate);
            month.add(Calendar.DATE, 1);
        }
        month.add(Calendar.DATE, -1);

        symptomsEndDate = symptomsDateFormat.format(month.getTime());
        System.out.println("-------getNextMonthsDates symptomsStartDate : symptomsEndDate => " + symptomsStartDate +" : "+ symptomsEndDate );
        return dayLabels;
    }

    /**
     * Must run after a month builder has set symptomsStartDate and symptomsEndDate. Only their days
     * are used, from 00:00 to 23:59, so the first and last day count at any hour.
     */
    private void fetchSymptomsData() {
        symptoms = new DataBaseHelper(this).fetchSymptomsDataForWeek(symptomsStartDate.substring(0, 10) + " 00:00", symptomsEndDate.substring(0, 10) + " 23:59");
    }

    /**
     * Uses the same start and end dates as the symptom query, so both tabs cover the same month.
     */
    private void fetchInjectionsData() {
        injections = new DataBaseHelper(this).fetchInjectionsDataForWeekByLongDate(symptomsStartDate.substring(0, 10) + " 00:00", symptomsEndDate.substring(0, 10) + " 23:59");
    }

    /**
     * The left wheel lists the months with data as start choices, and the right wheel lists the
     * matching end choices from getMonthArray; the confirm button stays enabled only while the end
     * is not before the start.
     */
    public void showMonthPicker(final HashMap<String, ArrayList<String>> monthArray) {
        final Dialog dialog = new Dialog(ReportsMonthlyActivity.this);
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.month_layout);

        // The dialog width is set to the display height, and its height wraps the content.
        dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getHeight(), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        final WheelView fromMonth = dialog.findViewById(R.id.month);
        final MonthArrayAdapter fromMonthAdapter = new MonthArrayAdapter(ReportsMonthlyActivity.this, monthArray.get("startMonths"));
        fromMonth.setViewAdapter(fromMonthAdapter);


        final WheelView toMonth = dialog.findViewById(R.id.year);
        final MonthArrayAdapter toMonthAdapter = new MonthArrayAdapter(ReportsMonthlyActivity.this, monthArray.get("endMonths"));
        toMonth.setViewAdapter(toMonthAdapter);


        final View btnEmailReport = dialog.findViewById(R.id.bn_choose);
        // Both listeners do the same check: they parse the two current items as "MMM, yyyy" and
        // disable the button when the end is earlier, e.g. start "Mar, 2024" with end "Jan, 2024".
        final OnWheelChangedListener fromMonthListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String startMonthText;
                String endMonthText;


                Calendar cal1 = Calendar.getInstance(Locale.US);
                Calendar cal2 = Calendar.getInstance(Locale.US);


                //SELECT MONTH STRING
                startMonthText = "" + fromMonthAdapter.getItemText(fromMonth.getCurrentItem());
                endMonthText = "" + toMonthAdapter.getItemText(toMonth.getCurrentItem());


                cal1.setTime(DateUtils.getDateFromString(startMonthText, "MMM, yyyy"));

                cal2.setTime(DateUtils.getDateFromString(endMonthText, "MMM, yyyy"));
                if(cal2.before(cal1)){
                    btnEmailReport.setEnabled(false);
                }else{
                    btnEmailReport.setEnabled(true);
                }
            }
        };

        final OnWheelChangedListener toMonthListener  = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String startMonthText;
                String endMonthText;


                Calendar cal1 = Calendar.getInstance(Locale.US);
                Calendar cal2 = Calendar.getInstance(Locale.US);


                //SELECT MONTH STRING
                startMonthText = "" + fromMonthAdapter.getItemText(fromMonth.getCurrentItem());
                endMonthText = "" + toMonthAdapter.getItemText(toMonth.getCurrentItem());


                cal1.setTime(DateUtils.getDateFromString(startMonthText, "MMM, yyyy"));

                cal2.setTime(DateUtils.getDateFromString(endMonthText, "MMM, yyyy"));
                if(cal2.before(cal1)){
                    btnEmailReport.setEnabled(false);
                }else{
                    btnEmailReport.setEnabled(true);
                }
            }
        };
        // Registering on both wheels reruns the check whenever either wheel's item changes.
        fromMonth.addChangingListener(fromMonthListener);
        toMonth.addChangingListener(toMonthListener);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Calendar cal = Calendar.getInstance(Locale.US);
                cal.setTime(new Date());
            }
        });
        dialog.show();
        btnEmailReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Widens the chosen months to a full span: the start is day 1 of its month and the
                // end is the last day of its month (e.g. 30 for April). Both are formatted "MMM
                // dd, yyyy HH:mm" for showAlert.
                Calendar cal1 = Calendar.getInstance(Locale.US);
                Calendar cal2 = Calendar.getInstance(Locale.US);
                String startMonthText = "" + fromMonthAdapter.getItemText(fromMonth.getCurrentItem());
                String endMonthText = "" + toMonthAdapter.getItemText(toMonth.getCurrentItem());
                cal1.setTime(DateUtils.getDateFromString(startMonthText, "MMM, yyyy"));

                cal2.setTime(DateUtils.getDateFromString(endMonthText, "MMM, yyyy"));

                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy HH:mm");

                cal1.set(Calendar.DATE, 1);
                cal1.set(Calendar.HOUR, 0);
                cal1.set(Calendar.MINUTE, 0);
                String startDateString = formatter.format(cal1.getTime());
                int endDate = cal2.getActualMaximum(Calendar.DATE);
                cal2.set(Calendar.DATE, endDate);
                cal2.set(Calendar.HOUR, 23);
                cal2.set(Calendar.MINUTE, 59);
                String endDateString = formatter.format(cal2.getTime());

                dialog.dismiss();
                // isLast is true when the chosen end month is the final entry of endMonths, with
                // indexOf finding its first occurrence; it is passed on to createPDF.
                String chosenEndMonth = (String) toMonthAdapter.getItemText(toMonth.getCurrentItem());
                boolean isLast = Objects.requireNonNull(monthArray.get("endMonths")).indexOf(chosenEndMonth)
                        == Objects.requireNonNull(monthArray.get("endMonths")).size() -1;
                showAlert(startDateString,endDateString, isLast);
            }
        });

        View upMonth = dialog.findViewById(R.id.iv_up_week);
        upMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up buttons step back one item, animated, only while the wheel is above item
                // 0.
                if (fromMonth.getCurrentItem() > 0) {
                    fromMonth.setCurrentItem(fromMonth.getCurrentItem() - 1, true);
                }
            }
        });

        View upYear = dialog.findViewById(R.id.iv_up_year);
        upYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toMonth.getCurrentItem() > 0) {
                    toMonth.setCurrentItem(toMonth.getCurrentItem() - 1, true);
                }
            }
        });


        View downMonth = dialog.findViewById(R.id.iv_down_week);
        downMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    fromMonth.setCurrentItem(fromMonth.getCurrentItem() + 1, true);

            }
        });

        View downYear = dialog.findViewById(R.id.iv_down_year);
        downYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMonth.setCurrentItem(toMonth.getCurrentItem() + 1, true);
            }
        });

    }

    /**
     * Wheel adapter over a list of "MMM, yyyy" strings; the list passed in is stored as is, not
     * copied.
     */
    private class MonthArrayAdapter extends AbstractWheelTextAdapter {
        private ArrayList<String> monthsArray;


        MonthArrayAdapter(Context context, ArrayList<String> monthArray) {

            // The base class fills picker_year with getItemText, and getItem also writes the same
            // text into picker_month and colors it.
            super(context, R.layout.month_year, NO_RESOURCE);
            this.monthsArray = monthArray;
            setItemTextResource(R.id.picker_year);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);


            TextView nameMonth = view.findViewById(R.id.picker_month);

            nameMonth.setText(monthsArray.get(index));

            // The item at the selected position is drawn in date_picker_color, and every other
            // item is drawn in light gray.
            if (index != getSelectedPosition()) {
                nameMonth.setTextColor(Color.LTGRAY);

            } else {
                nameMonth.setTextColor(ContextCompat.getColor(context,R.color.date_picker_color));
            }
            return view;
        }

        @Override
        public int getItemsCount() {

            return monthsArray.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return monthsArray.get(index);
        }

        public int getItemId(int position) {
            return position;
        }
    }

    /**
     * Confirms before building the report. The positive slot holds "Cancel", which only tracks the
     * tap and closes the dialog; the negative slot holds "OK", which builds and sends the report.
     */
    private void showAlert(final String fromMonth, final String toMonth, final boolean isLast) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        builder.setMessage(getResources().getString(R.string.report_email_pop_up_text)).setCancelable(false)
                .setPositiveButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,final int id) {

                                TrackingHelper.trackProp(TrackingHelper.PageName.Reports,TrackingHelper.LinkName.Cancel);

                                dialog.cancel();

                            }
                        })
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,final int id) {
                                dialog.cancel();
                                // One is added to the month difference, so if findMonthDiff
                                // returns 2 for a January to March span, createPDF gets 3.
                                int monthCount = DateUtils.findMonthDiff(fromMonth,toMonth, "MMM dd, yyyy HH:mm");
                                monthCount=monthCount+1;
                                System.out.println("-- no is last: "+isLast);
                                // The PDF is created before sendAsEmail is called, which runs only when it was written.
                                if (generateReport.createPDF(fromMonth,toMonth, true,monthCount, isLast))
                                    generateReport.sendAsEmail(ReportsMonthlyActivity.this);
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void setPermissionResult(final int requestCode, final int[] grantResults) {
        // Only the storage request code is handled, and it reads grantResults[0], so the array
        // must have at least one entry.
        switch (requestCode) {
            case PERMISSION_REQUEST_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant, this follows the report button's flow: a toast when no month
                    // has data, otherwise the picker.
                    HashMap<String, ArrayList<String>> monthArray = getMonthArray();
                    if(monthArray.get("startMonths").size() <=0 && monthArray.get("endMonths").size()<=0){
                        Toast.makeText(ReportsMonthlyActivity.this,"Sorry! No data is logged to generate a report",Toast.LENGTH_LONG).show();
                    }else{
                        showMonthPicker(monthArray);
                    }
                    setUserDenied(ReportsMonthlyActivity.this, false);
                } else {
                    // A stored denial makes the next report tap show the settings dialog when no
                    // rationale is due.
                    setUserDenied(ReportsMonthlyActivity.this, true);
                }
                break;
        }
    }

    /**
     * Returns "startMonths" and "endMonths", parallel lists in which entry i of each belongs to
     * the same month with data, oldest first.
     */
    private HashMap<String,ArrayList<String>> getMonthArray(){
        //ARRAY LIST TO STORE FETCHED DATES
        ArrayList<String> injectionsArray;
        // Two date lists from the database, each entry formatted "dd/MM/yyyy HH:mm", merged and
        // sorted below.
        ArrayList<String> symptomsArray;
        ArrayList<String> finalArray;
        // This local list shadows the months field of the activity.
        ArrayList<String> months = new ArrayList<>();
        ArrayList<String> endMonths = new ArrayList<>();
        // DB HANDLER
        DataBaseHelper mdb = new DataBaseHelper(ReportsMonthlyActivity.this);

        //FETCH INJECTIONS AND SYMPTOMS DATA
        injectionsArray = mdb.fetchOrderedInjectionData();
        symptomsArray = mdb.fetchOrderedSymptomsData();

        //MERGE THE ARRAY LISTS AND SORT THE DATE
        finalArray = mergeAndSort(injectionsArray,symptomsArray);

        // -1 means no month has been kept yet; real keys are larger for any date after 1900, e.g.
        // getYear gives 124 for 2024, so January 2024 becomes 124 * 12 + 0 = 1488.
        int lastMonth = -1;
        for(String inputDateString : finalArray){
            Date startDate = DateUtils.getDateFromString(inputDateString,"dd/MM/yyyy HH:mm");
            // Month and year are compared, as year * 12 + month, and only against the previous
            // kept entry.
            int month = startDate.getYear() * 12 + startDate.getMonth();
            // Because the list is sorted, equal months are adjacent, so each month is kept once;
            // e.g. 03/01/2024, 20/01/2024 and 02/02/2024 yield "Jan, 2024" and "Feb, 2024".
            if (lastMonth > -1 && month == lastMonth){
                continue;
            }

            // The end entry is DateUtils.addMonths applied to the first dated entry of that month,
            // formatted the same way as the start entry.
            Date endDate = DateUtils.addMonths(startDate);
            months.add(DateUtils.getDateInString(startDate,"MMM, yyyy"));
            endMonths.add(DateUtils.getDateInString(endDate,"MMM, yyyy" ));
            lastMonth = month;

        }
        HashMap<String,ArrayList<String>> monthMap = new HashMap<>();
        monthMap.put("startMonths",months);
        monthMap.put("endMonths",endMonths);

        return monthMap;
    }

    /**
     * Combines two lists of "dd/MM/yyyy HH:mm" strings into one ascending list by converting each
     * entry to milliseconds, sorting, and formatting back.
     */
    private ArrayList<String> mergeAndSort(ArrayList<String> injections,ArrayList<String> symptoms){
        ArrayList<String> dateArray = new ArrayList<>();
        ArrayList<Long> dateTimeArray = new ArrayList<>();

        // When injections is null and symptoms is not, symptoms is returned as fetched; when
        // symptoms is null, requireNonNull throws a NullPointerException.
        if(injections!=null || symptoms ==null){
            for(String inputDateString : Objects.requireNonNull(symptoms)){
                dateTimeArray.add(DateUtils.getDateFromString(inputDateString,"dd/MM/yyyy HH:mm").getTime());
            }

            for(String inputDateString : Objects.requireNonNull(injections)){
                dateTimeArray.add(DateUtils.getDateFromString(inputDateString,"dd/MM/yyyy HH:mm").getTime());

            }
            // Equal timestamps stay as duplicates here; getMonthArray later collapses them by
            // month.
            Collections.sort(dateTimeArray);

            for(Long millis : dateTimeArray){
                dateArray.add(DateUtils.getDateInString(new Date(millis),"dd/MM/yyyy HH:mm"));
            }

            symptoms = dateArray;
        }
        return symptoms;

    }

    /**
     * The settings button opens this app's details screen through a "package:" URI, where the
     * permission can be granted by hand. A Cancel button appears only when a listener is given,
     * and the report button passes null.
     */
    private static void showNeverAskDialog(final Context context, final CharSequence message, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context,
                android.R.style.Theme_DeviceDefault_Light_Dialog));
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(context.getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + context.getPackageName());
                intent.setData(uri);
                context.startActivity(intent);
            }
        });
        if (cancelListener != null) {
            alertDialog.setNegativeButton("Cancel", cancelListener);
        }
        alertDialog.create().show();
    }

    /**
     * A single OK button runs clickListener, which the report button uses to send the permission
     * request.
     */
    private static void showDenyDialog(final Context context, final String message,
                                       DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context,
                android.R.style.Theme_DeviceDefault_Light_Dialog));
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(context.getString(android.R.string.ok), clickListener);
        alertDialog.create().show();
    }

    /**
     * The denial flag lives in the preferences file named after the package, keyed by the
     * permission string, and apply writes it asynchronously.
     */
    private static void setUserDenied(Context context, boolean isDenied) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, isDenied);
        editor.apply();
    }

    /**
     * Returns false until a denial has been stored.
     */
    private static boolean hasUserDenied(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
    }
}
