/*
 * Shows one chosen injection site on a zoomable body-map image and records an injection for it at
 * a time the user can pick. The site arrives as a serializable SelectedPartInfo in the "area"
 * extra; init reads it, initBodyMap picks the image and the container alignment, and the current
 * date and time are shown. The static date field holds the injection time: init sets it to now,
 * the dialog's choose button replaces it, and the save button reads it when it inserts a row
 * through InjectionBL. Other clicks and menu items open safety info, labeling, alerts or a tab
 * screen, and the page loaded in the WebView can open alerts through a JavaScript bridge.
 */
package com.pelletix.acrotracker.injection;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelletix.acrotracker.TabNavigationActivity;
import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.authentication.MyActivity;
import com.pelletix.acrotracker.resources.ImportantSafetyInfoActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.acrotracker.utility.QuickAction;
import com.pelletix.us.acrotracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Serves as the click listener for every button and text link wired in init, so onClick dispatches
 * on the view id; the OnTimeChangedListener callback does nothing.
 */
public class SelectedPartActivity extends MyActivity implements OnClickListener,
        OnTimeChangedListener {

    /**
     * Number of days before today offered on the day wheel; index 30 of that wheel is today, and
     * the same constant converts a wheel index back into a date.
     */
    private static final int PAST_DAYS_TO_BE_DISPLAYED = 30;
    /**
     * With no future days, the day wheel has 30 + 0 + 1 = 31 items and today is always the last
     * one.
     */
    private static final int FUTURE_DAYS_TO_BE_DISPLAYED = 0;

    /**
     * Starts as FRONT but init replaces it with the position carried in the intent before any map
     * is built.
     */
    private BodyPosition bodyPosition = BodyPosition.FRONT;
    /**
     * The map view added to the container; it stays null when the intent has no usable part, so
     * the save handler checks it before use.
     */
    private BodyMap selectedBodyPart;
    private InjectionBL injectionBL;

    /**
     * Part passed in through the "area" extra; its name picks the map image and is stored as the
     * injection location.
     */
    private SelectedPartInfo selectedPart;

    /**
     * Reassigned each time the date dialog opens, so it always refers to the wheel in the most
     * recently opened dialog.
     */
    private WheelView day_wheel;
    /**
     * Shows the chosen injection time; init fills it with the current time and the dialog's choose
     * button overwrites it.
     */
    private TextView tvCurrentDateTime;

    // Default Date Time
    public static Date date;


    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, since init looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selected_part_screen);
        // Records the screen view with both analytics helpers, under the same screen name string.
        TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.InjectionTrackerInput));
        AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.InjectionTrackerInput), null);
        // Performs all setup; it may call finish when the intent carries no usable part.
        init();
    }

    /**
     * Initializes the views and the selected body part.
     */
    private void init() {

        // The page needs JavaScript enabled so it can call the bridge object registered below.
        WebView webView = findViewById(R.id.wv_selected_part);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // Exposes callFromJS to the page as the global "interface", which lets the page open the
        // alerts screen.
        webView.addJavascriptInterface(new AlertsJavaScriptInterface(), "interface");
        webView.loadUrl("file:///android_asset/selected_part.html");
        // Business-layer object used only by the save handler to insert the injection row.
        injectionBL = new InjectionBL(this);

        // Resets the shared static injection time to now on every launch, so a save without
        // opening the dialog records the moment the screen was built.
        date = new Date();

        Button btnTrackSymptoms, btnViewReports;
        btnTrackSymptoms = findViewById(R.id.btn_track_symptoms);
        btnViewReports = findViewById(R.id.btn_view_reports);
        btnTrackSymptoms.setOnClickListener(this);
        btnViewReports.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.selected_part_iv_settings).setOnClickListener(this);

        TextView tvPrescribingInfo, tvImportantSafetyInfo;
        tvPrescribingInfo = findViewById(R.id.tv_prescribing_info);
        tvImportantSafetyInfo = findViewById(R.id.tv_important_safety_info);
        tvCurrentDateTime = findViewById(R.id.tv_current_date_time);
        findViewById(R.id.tv_set_alert).setOnClickListener(this);
        tvPrescribingInfo.setOnClickListener(this);
        tvImportantSafetyInfo.setOnClickListener(this);
        findViewById(R.id.rel_datePicker).setOnClickListener(this);
        // A missing extra or one of a different type gives null here and leads to the else branch
        // below.
        selectedPart = (SelectedPartInfo) getIntent().getSerializableExtra("area");

        // Both a non-null part and a non-empty name are needed; otherwise no map is built and the
        // activity closes after a short toast.
        if (selectedPart != null && !TextUtils.isEmpty(selectedPart.getName())) {
            System.out.println("Selected part info: " + selectedPart.toString());
            bodyPosition = selectedPart.getBodyPosition();
            selectedBodyPart = new BodyMap(this);
            // The position taken from the part, not the FRONT default, decides which set of parts
            // initBodyMap matches against.
            initBodyMap(selectedBodyPart, bodyPosition, selectedPart.getName());
            String strCurrentDate = DateUtils.getDateInString(new Date(), "EEE, MMM dd");
            String strCurrentTime = DateUtils.getDateInString(new Date(), "h:mm a");
            // Same text layout the choose button writes later: the "EEE, MMM dd" date, " at ",
            // then the "h:mm a" time.
            tvCurrentDateTime.setText(strCurrentDate + " at " + strCurrentTime);
        } else {
            Toast.makeText(this, "Could not load Selected part", Toast.LENGTH_SHORT).show();
            // Ends the screen at once, so later handlers never run with selectedBodyPart still
            // null.
            finish();
        }
    }

    /**
     * On create options menu.
     *
     * @param menu the menu
     * @return true, if successful
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the settings menu whose item ids are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.settings_menu, menu);
        return true;
    }

    /**
     * On options item selected.
     *
     * @param item the item
     * @return true, if successful
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_ISI:
                // Opens the same safety-info screen as the tv_important_safety_info link in
                // onClick.
                Intent intent = new Intent(this,
                        ImportantSafetyInfoActivity.class);
                startActivity(intent);

                return true;
            case R.id.menu_PSI:
                // Logs the tap as a footer prescribing-information link before the browser opens
                // the labeling page.
                TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://labeling.example/ShowLabeling.aspx?id=643")));
                return true;
            case R.id.menu_alerts:
                startActivity(new Intent(this,
                        AlertsActivity.class));
                return true;
            case R.id.menu_utilities:
                startActivity(new Intent(this,
                        UtilitiesActivity.class));
                return true;

            default:
                // Ids not listed above fall through to the base class handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Inits the body map.
     *
     * @param bodyMap      the body map
     * @param bodyPosition the body position
     * @param bodyPart     the body part
     */
    private void initBodyMap(BodyMap bodyMap, BodyPosition bodyPosition, String bodyPart) {
        // The rule changes below are made to the container's own LayoutParams object, and that
        // same object is then given to the map view.
        RelativeLayout rlSelectedPartContainer = findViewById(R.id.rl_selected_part_container);
        LayoutParams params = (LayoutParams) rlSelectedPartContainer
                .getLayoutParams();

        // The position selects which part names count: FRONT matches arms, abdomen and legs, BACK
        // matches only the two buttocks.
        switch (bodyPosition) {
            case FRONT:
                // Names that resolve to a part not listed for this position hit default, so the
                // map is still added but gets no image and no extra alignment rule.
                switch (BodyPart.getBodyPart(bodyPart)) {
                    case LEFT_ARM:
                        TrackingHelper.trackProp(TrackingHelper.PageName.IT_Front, TrackingHelper.LinkName.LeftArm);
                        // Each front case logs the part, aligns the view to the side that matches
                        // the part's side, loads the map by a lowercase key, and sets that part's
                        // image.
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        bodyMap.loadMap("left_arm");
                        setBodyMap(bodyMap, R.drawable.injectiontracker_leftarm);
                        break;

                    case RIGHT_ARM:
                        TrackingHelper.trackProp(TrackingHelper.PageName.IT_Front, TrackingHelper.LinkName.RightArm);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        bodyMap.loadMap("right_arm");
                        setBodyMap(bodyMap, R.drawable.injectiontracker_rightarm);
                        break;

                    case LEFT_ABDOMEN:
                        TrackingHelper.trackProp(TrackingHelper.PageName.IT_Front, TrackingHelper.LinkName.LeftAbdomen);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        bodyMap.loadMap("left_abdomen");
                        setBodyMap(bodyMap, R.drawable.injectiontracker_leftab);
                        break;

                    case RIGHT_ABDOMEN:
                        TrackingHelper.trackProp(TrackingHelper.PageName.IT_Front, TrackingHelper.LinkName.RightAbdomen);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        bodyMap.loadMap("right_abdomen");
                        setBodyMap(bodyMap, R.drawable.injectiontracker_rightab);
                        break;

                    case LEFT_LEG:
                        TrackingHelper.trackProp(TrackingHelper.PageName.IT_Front, TrackingHelper.LinkName.LeftLeg);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        bodyMap.loadMap("left_leg");
                        setBodyMap(bodyMap, R.drawable.injectiontracker_leftleg);
                        break;

                    case RIGHT_LEG:
                        TrackingHelper.trackProp(TrackingHelper.PageName.IT_Front, TrackingHelper.LinkName.RightLeg);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        bodyMap.loadMap("right_leg");
                        setBodyMap(bodyMap, R.drawable.injectiontracker_rightleg);
                        break;

                    default:
                        break;
                }
                break;

            case BACK:
                switch (BodyPart.getBodyPart(bodyPart)) {
                    case LEFT_BUTTOCK:
                        TrackingHelper.trackProp(TrackingHelper.PageName.IT_Back, TrackingHelper.LinkName.LeftButtock);
                        // On the back view the side rules are the reverse of the front ones: the
                        // left buttock is aligned to the parent's right and the right buttock to
                        // its left.
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        bodyMap.loadMap("left_buttock");
                        setBodyMap(bodyMap, R.drawable.injectiontracker_leftbuttock_back);
                        break;

                    case RIGHT_BUTTOCK:
                        TrackingHelper.trackProp(TrackingHelper.PageName.IT_Back, TrackingHelper.LinkName.RightButtock);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        bodyMap.loadMap("right_buttock");
                        setBodyMap(bodyMap, R.drawable.injectiontracker_rightbuttock_back);
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }

        // Applied in every case, so even a part with no match is centred vertically and fills its
        // parent.
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.height = LayoutParams.MATCH_PARENT;
        params.width = LayoutParams.MATCH_PARENT;
        bodyMap.setLayoutParams(params);
        // The map is added once per init; init runs from onCreate, so a new activity instance
        // builds its own map view.
        rlSelectedPartContainer.addView(bodyMap);
    }

    /**
     * Sets the body map.
     *
     * @param bodyMap  the body map
     * @param drawableId the body part's drawable
     */
    private void setBodyMap(BodyMap bodyMap, int drawableId) {
        try {
            // The drawable set here is replaced by the decoded bitmap two steps later.
            bodyMap.setImageDrawable(ContextCompat.getDrawable(this,
                    drawableId));

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888, which
            // halves the bitmap's memory.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;

            bodyMap.setImageBitmap(BitmapFactory.decodeResource(
                    this.getResources(), drawableId, opts));
            // Zoom limits are set only after the bitmap is in place, so they can take its size
            // into account.
            bodyMap.setMaxZoom();
            bodyMap.setVisibility(View.VISIBLE);
            // Clearing both listeners leaves the map for display only; the site can no longer be
            // picked again here.
            bodyMap.setOnClickListener(null);
            bodyMap.setOnTouchListener(null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not load view. Please try after some time.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether decoding worked or failed and asks the runtime to reclaim the memory of
            // the large decode.
            System.gc();
        }
    }

    /**
     * On click.
     *
     * @param v the v
     * @see OnClickListener#onClick(View)
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Marks the map as selected so it shows as chosen once the save panel is swapped
                // out.
                if (selectedBodyPart != null) {
                    selectedBodyPart.setSelected(true);
                }

                // The save panel is hidden and the follow-up panel shown even when nothing is
                // inserted below, so a second save cannot be tapped.
                findViewById(R.id.ll_save).setVisibility(View.GONE);
                findViewById(R.id.ll_after_save_click).setVisibility(View.VISIBLE);

                // Inserts only when both the part and its map exist; after a successful init both
                // are set.
                if (selectedPart != null && selectedBodyPart != null) {
                    ContentValues values = new ContentValues();
                    // Uses the shared static date, which is either the launch time or the time
                    // picked in the dialog, formatted to minute precision.
                    values.put("Date", DateUtils.getDateInString(date, "dd/MM/yyyy HH:mm"));
                    // Stores the full weekday name in the default locale, for example "Monday".
                    values.put("Day", DateUtils.getDateInString(date, "EEEE"));
                    values.put("location", selectedPart.getName());
                    // Stores the position converted by BodyPosition.getBodyPosition rather than
                    // the enum itself.
                    values.put("position", BodyPosition.getBodyPosition(bodyPosition));

                    // Built from the same dd/MM/yyyy HH:mm string as the Date column, so the
                    // numeric value cannot carry seconds or milliseconds.
                    long dateLong = AppUtils.convertDateStringToLong(DateUtils.getDateInString(date, "dd/MM/yyyy HH:mm"));
                    values.put("dateLong", dateLong);
                    injectionBL.insertInjection(values);
                    TrackingHelper.trackProp(TrackingHelper.PageName.InjectionTracker, TrackingHelper.LinkName.Save);
                }
                break;

            case R.id.btn_track_symptoms:
                TrackingHelper.trackProp(TrackingHelper.PageName.InjectionTracker, TrackingHelper.LinkName.TrackInjections);
                // Both navigation buttons open the same tab screen and pick its tab through the
                // "launch" extra; CLEAR_TOP reuses an existing instance in the task.
                Intent intent = new Intent(this, TabNavigationActivity.class);
                intent.putExtra("launch", "SymptomsTracker");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.btn_view_reports:
                TrackingHelper.trackProp(TrackingHelper.PageName.InjectionTracker, TrackingHelper.LinkName.ViewReports);
                intent = new Intent(this, TabNavigationActivity.class);
                intent.putExtra("launch", "ReportMonth");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.rel_datePicker:
                final Dialog dialog = new Dialog(this);

                // The title bar must be removed before setContentView; requireNonNull throws at
                // once if the dialog has no window.
                Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.time2_layout);
                dialog.setCancelable(true);

                final WheelView hours = dialog.findViewById(R.id.hour);
                // Hour wheel items are 1 to 12, two digits wide, so item index = hour - 1; for
                // example, index 8 shows "09".
                final NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 1, 12, "%02d");
                hourAdapter.setItemResource(R.layout.wheel_text_item);
                hourAdapter.setItemTextResource(R.id.text);
                hours.setViewAdapter(hourAdapter);
                hours.setCyclic(true);

                final WheelView mins = dialog.findViewById(R.id.mins);
                // Minute wheel items are 0 to 59, so the index equals the minute value.
                NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
                minAdapter.setItemResource(R.layout.wheel_text_item);
                minAdapter.setItemTextResource(R.id.text);
                mins.setViewAdapter(minAdapter);
                mins.setCyclic(true);

                final WheelView ampm = dialog.findViewById(R.id.ampm);
                // Index 0 is AM and 1 is PM, which lines up with Calendar.AM (0) and Calendar.PM
                // (1) when the wheel is preset below.
                ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(this, new String[]{"AM", "PM"});
                ampmAdapter.setItemResource(R.layout.wheel_text_item);
                ampmAdapter.setItemTextResource(R.id.text);
                ampm.setViewAdapter(ampmAdapter);

                // day
                day_wheel = dialog.findViewById(R.id.day);
                // The wheels start at the current time, not at the previously chosen date.
                Calendar calendar = Calendar.getInstance(Locale.US);

                // Calendar.HOUR runs 0 to 11; subtracting one maps it onto the 1-to-12 item index,
                // so 9 o'clock gives index 8.
                hours.setCurrentItem(calendar.get(Calendar.HOUR) - 1);
                mins.setCurrentItem((calendar.get(Calendar.MINUTE)));
                ampm.setCurrentItem(calendar.get(Calendar.AM_PM));

                // The day adapter gets a copy moved back 30 days, so the calendar used for the
                // hour presets above is left unchanged.
                Calendar tmpCal = (Calendar) calendar.clone();
                tmpCal.add(Calendar.DAY_OF_MONTH, -PAST_DAYS_TO_BE_DISPLAYED);

                final DayArrayAdapter dayAdapter = new DayArrayAdapter(this, tmpCal);
                day_wheel.setViewAdapter(dayAdapter);
                // Preselects index 30, which is today.
                day_wheel.setCurrentItem(PAST_DAYS_TO_BE_DISPLAYED);
                // This listener and the two after it only print the wheel position; they change no
                // state.
                OnWheelChangedListener listener = new OnWheelChangedListener() {


                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        System.out.println("item scroll  id  " + dayAdapter.getItemId(newValue));

                    }
                };

                OnWheelChangedListener hrsListener = new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        System.out.println("HRS current  in scroll item   " + hours.getCurrentItem());
                    }
                };

                OnWheelChangedListener minsListener = new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        System.out.println("minutes item  in scroll item   " + mins.getCurrentItem());
                    }
                };
                day_wheel.addChangingListener(listener);
                hours.addChangingListener(hrsListener);
                mins.addChangingListener(minsListener);

                // Closing the dialog by any means leaves date and the text view unchanged; only
                // the choose button updates them.
                dialog.setOnDismissListener(dialogInterface -> {
                    Calendar chosenDay = Calendar.getInstance(Locale.US);
                    chosenDay.add(Calendar.DAY_OF_YEAR, -PAST_DAYS_TO_BE_DISPLAYED);
                    chosenDay.add(Calendar.DAY_OF_MONTH, day_wheel.getCurrentItem());
                });

                dialog.show();

                // The up arrows move to the previous item and stop at index 0; the down arrows
                // move to the next item with no bound check here.
                dialog.findViewById(R.id.iv_hour_up)
                        .setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                if (hours.getCurrentItem() > 0) {
                                    hours.setCurrentItem(
                                            hours.getCurrentItem() - 1, true);
                                }
                            }
                        });
                dialog.findViewById(R.id.iv_mins_up)
                        .setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                if (mins.getCurrentItem() > 0) {
                                    mins.setCurrentItem(
                                            mins.getCurrentItem() - 1, true);
                                }
                            }
                        });
                dialog.findViewById(R.id.iv_ampm_up)
                        .setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                if (ampm.getCurrentItem() > 0) {
                                    ampm.setCurrentItem(
                                            ampm.getCurrentItem() - 1, true);
                                }
                            }
                        });
                dialog.findViewById(R.id.iv_hour_down)
                        .setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                hours.setCurrentItem(hours.getCurrentItem() + 1,
                                        true);
                            }
                        });
                dialog.findViewById(R.id.iv_mins_down)
                        .setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                mins.setCurrentItem(mins.getCurrentItem() + 1,
                                        true);
                            }
                        });
                dialog.findViewById(R.id.iv_ampm_down)
                        .setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                ampm.setCurrentItem(ampm.getCurrentItem() + 1,
                                        true);
                            }
                        });
                dialog.findViewById(R.id.bn_close)
                        .setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.findViewById(R.id.bn_choose).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Rebuilds the chosen day the same way the adapter lays out its items:
                        // today minus 30 days plus the wheel index, so index 30 is today and index
                        // 0 is 30 days ago.
                        Calendar calendar = Calendar.getInstance(Locale.US);
                        calendar.add(Calendar.DAY_OF_YEAR, -PAST_DAYS_TO_BE_DISPLAYED);
                        calendar.add(Calendar.DAY_OF_MONTH, day_wheel.getCurrentItem());
                        SimpleDateFormat sformat = new SimpleDateFormat("HH:mm");
                        SimpleDateFormat displayFormat = new SimpleDateFormat("EEE, MMM dd");

                        // Reads the hour back from the adapter's text, giving the shown value 1 to
                        // 12 rather than the index.
                        int hr = Integer.parseInt("" + hourAdapter.getItemText(hours.getCurrentItem()));

                        // The copy is used only for the label text: forced to AM with HOUR set to
                        // the shown hour, it formats as that hour in "HH:mm", for example 9 gives
                        // "09:00".
                        Calendar tempCal = (Calendar) calendar.clone();
                        tempCal.set(Calendar.AM_PM, Calendar.AM);
                        // The stored time starts from the PM half of the chosen day; the branches
                        // below shift it into the right half.
                        calendar.set(Calendar.AM_PM, Calendar.PM);
                        boolean isAm = ampmAdapter.getItemText(ampm.getCurrentItem())
                                .toString().equalsIgnoreCase("AM");

                        // AM hours are stored as negative offsets from the PM half of the day
                        int hour = hr;
                        // With the default lenient Calendar, an AM hour h other than 12 becomes
                        // HOUR = h - 12 under PM; for example, 9 AM gives 12 + (-3) = 09:00.
                        if (isAm) {
                            if (hour != 12) {
                                hour = hour - 12;
                            }
                            // For 12 AM, hour is 12 here, becomes 0, and the half is switched to
                            // AM, which gives 00:00 (midnight).
                            if (hour == 12) {
                                hour = hour - 12;
                                calendar.set(Calendar.AM_PM, Calendar.AM);
                            }

                        } else if (hr == 12) {
                            calendar.set(Calendar.AM_PM, Calendar.AM);
                        }
                        calendar.set(Calendar.HOUR, hour);
                        // Only the hour and minute are set, so seconds and milliseconds keep their
                        // values from the current time; the saved strings drop them anyway.
                        calendar.set(Calendar.MINUTE, Integer.parseInt(""
                                + minAdapter.getItemText(mins.getCurrentItem())));

                        tempCal.set(Calendar.HOUR, hr);
                        tempCal.set(Calendar.MINUTE, Integer.parseInt("" + minAdapter.getItemText(mins.getCurrentItem())));

                        String strDate = displayFormat.format(tempCal.getTime());
                        // The label shows the hour as picked, padded to two digits, then the
                        // picked AM or PM, for example "09:05 AM" after the date.
                        strDate = strDate + " at " + sformat.format(tempCal.getTime()) + (isAm ? " AM" : " PM");
                        tvCurrentDateTime.setText(strDate);

                        // Replaces the shared injection time that the save button writes to the
                        // database.
                        date = calendar.getTime();
                        dialog.dismiss();
                    }
                });
                break;

            case R.id.selected_part_iv_settings:
                // Opens the quick-action popup anchored to the settings icon.
                new QuickAction(v).show();
                break;

            case R.id.tv_important_safety_info:
                Intent isiIntent = new Intent(this,
                        ImportantSafetyInfoActivity.class);
                startActivity(isiIntent);
                break;

            case R.id.tv_prescribing_info:
                TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);
                // Same labeling link and analytics call as the menu_PSI menu item.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://labeling.example/ShowLabeling.aspx?id=643")));
                break;

            case R.id.tv_set_alert:
                startActivity(new Intent(this,
                        AlertsActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * On time changed.
     *
     * @param view      the view
     * @param hourOfDay the hour of day
     * @param minute    the minute
     * @see OnTimeChangedListener#onTimeChanged(TimePicker, int, int)
     */
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
    }

    /**
     * The Class DayArrayAdapter.
     */
    private class DayArrayAdapter extends AbstractWheelTextAdapter {

        /**
         * The calendar.
         */
        private final Calendar calendar;

        /**
         * The day.
         */
        private int day = 0;

        /**
         * Instantiates a new day array adapter.
         *
         * @param context  the context
         * @param calendar the calendar
         */
        DayArrayAdapter(Context context, Calendar calendar) {
            // Each day item uses the time2_day layout; the monthday text view is registered as the
            // adapter's text view.
            super(context, R.layout.time2_day, NO_RESOURCE);
            this.calendar = calendar;
            setItemTextResource(R.id.time2_monthday);
        }

        /* (non-Javadoc)
         * @see kankan.wheel.widget.adapters.AbstractWheelTextAdapter#getItem(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The day field is only a scratch copy of the index being built; getItemText
            // overwrites it as well.
            this.day = index;
            // Works on a clone so the adapter's start date, 30 days before the dialog opened,
            // never moves; item index i is that start plus i days.
            Calendar item_date = (Calendar) calendar.clone();
            item_date.add(Calendar.DAY_OF_MONTH, this.day);
            // The base class supplies the item view; the weekday and monthday texts are then set
            // here from the computed date.
            View view = super.getItem(index, cachedView, parent);
            TextView weekday = view.findViewById(R.id.time2_weekday);
            SimpleDateFormat sformat = new SimpleDateFormat("EEE");
            String strDay = sformat.format(item_date.getTime());
            weekday.setText(strDay);
            TextView monthday = (TextView) view
                    .findViewById(R.id.time2_monthday);
            // The last item, index 30, reads "today" in fixed blue whatever the selection; every
            // other item shows a short month and day such as "Mar 5".
            if (this.day == PAST_DAYS_TO_BE_DISPLAYED) {
                monthday.setText(R.string.today);
                monthday.setTextColor(0xFF0000F0);
            } else {
                sformat = new SimpleDateFormat("MMM d");
                monthday.setText(sformat.format(item_date.getTime()));
                // Only the selected item's month and day get the picker colour; the others are
                // greyed.
                if (index != getSelectedPosition()) {
                    monthday.setTextColor(Color.LTGRAY);
                } else {
                    monthday.setTextColor(ContextCompat.getColor(context, R.color.date_picker_color));
                }
            }
            // The weekday label follows the same selected-versus-grey rule, and applies to the
            // today item too.
            if (index != getSelectedPosition())
                weekday.setTextColor(Color.LTGRAY);
            else
                weekday.setTextColor(ContextCompat.getColor(context, R.color.date_picker_color));

            return view;
        }

        /* (non-Javadoc)
         * @see kankan.wheel.widget.adapters.AbstractWheelTextAdapter#getItemText(int)
         */
        @Override
        protected CharSequence getItemText(int index) {
            // Computes the same start-plus-index date as getItem and returns it as a GMT string.
            this.day = index;
            Calendar item_date = (Calendar) calendar.clone();
            item_date.add(Calendar.DAY_OF_MONTH, this.day);
            return item_date.getTime().toGMTString();
        }

        /**
         * Returns the position unchanged; the day wheel's change listener only prints it.
         */
        int getItemId(int index) {
            return index;
        }

        /* (non-Javadoc)
         * @see kankan.wheel.widget.adapters.WheelViewAdapter#getItemsCount()
         */
        @Override
        public int getItemsCount() {
            // 30 past days + 0 future days + today = 31 items, so valid indexes are 0 to 30.
            return PAST_DAYS_TO_BE_DISPLAYED + FUTURE_DAYS_TO_BE_DISPLAYED + 1;
        }
    }

    /**
     * The Class AlertsJavaScriptInterface.
     */
    final class AlertsJavaScriptInterface {

        /**
         * Instantiates a new alerts java script interface.
         */
        AlertsJavaScriptInterface() {
        }

        /**
         * Call from js.
         */
        @JavascriptInterface
        public void callFromJS() {
            // Called from the page script through the "interface" bridge; the outer activity
            // starts the alerts screen.
            Intent intent = new Intent(SelectedPartActivity.this, AlertsActivity.class);
            startActivity(intent);
        }
    }
}
