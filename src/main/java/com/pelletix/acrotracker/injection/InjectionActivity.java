/*
 * Screen that shows a front and a back body image map, switches between them with a toggle, and
 * opens the part-detail screen for a tapped area. init wires the views and fills bodyMaps under
 * the keys "Front" and "Back". onResume resets to the front map, re-highlights the parts read
 * through InjectionBL and shows the help message once. The toggle and onImageMapClicked share the
 * bodyPosition field, so a tap is tagged with the side the toggle last chose.
 */
package com.pelletix.acrotracker.injection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.authentication.MyActivity;
import com.pelletix.acrotracker.resources.ImportantSafetyInfoActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.CustomToggleButton;
import com.pelletix.acrotracker.utility.PreferenceUtility;
import com.pelletix.acrotracker.utility.QuickAction;
import com.pelletix.acrotracker.utility.ToggleListener;
import com.pelletix.us.acrotracker.R;

import java.util.LinkedHashMap;
import java.util.List;

public class InjectionActivity extends MyActivity implements OnImageMapClickedHandler, View.OnClickListener,
        ToggleListener {

    private CustomToggleButton toggleInjection;

    private SeekBar sbBodyMapPositionSelector;

    private ImageView ivPopUpMenu, ivPopDownMenu;
    private ImageView ivSettings;

    private TextView tvPrescribingInformation, tvImportantSafetyInfo;

    private View tvClose;

    private RelativeLayout rlInjectionMessage;

    /**
     * Keys come from BodyPosition.getBodyPosition, and LinkedHashMap iterates them in insertion
     * order, front before back.
     */
    private LinkedHashMap<String, BodyMap> bodyMaps;
    /**
     * Side currently shown; onImageMapClicked reads it to tag the tapped part.
     */
    private BodyPosition bodyPosition = BodyPosition.FRONT;

    private InjectionBL injectionBL = null;
    private RelativeLayout rlTopLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        init();

        // Track screen view
        TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.InjectionTrackerSelection));

        // Track page in Adobe Analytics
        AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.InjectionTrackerSelection), null);
    }

    /**
     * Must run after setContentView, since every view here is looked up in that layout.
     */
    private void init() {

        toggleInjection = findViewById(R.id.ctb_injection);
        toggleInjection.inflateLayout(this, R.string.front, R.string.back);
        // Created here so it is ready when onResume loads the saved parts.
        injectionBL = new InjectionBL(this);

        BodyMap mapFront = findViewById(R.id.map_front);
        BodyMap mapBack = findViewById(R.id.map_back);

        tvPrescribingInformation = findViewById(R.id.tv_prescribing_info);
        tvImportantSafetyInfo = findViewById(R.id.tv_important_safety_info);
        tvPrescribingInformation.setOnClickListener(this);
        tvImportantSafetyInfo.setOnClickListener(this);
        ivPopDownMenu = findViewById(R.id.iv_popdown_menu);
        ivPopUpMenu = findViewById(R.id.iv_pop_up_menu);
        ivPopDownMenu.setOnClickListener(this);
        tvClose = findViewById(R.id.tv_close);
        tvClose.setOnClickListener(this);
        ivPopUpMenu.setOnClickListener(this);

        rlInjectionMessage = findViewById(R.id.rl_injection_message);
        rlTopLay = findViewById(R.id.rl_top_lay);

        ivSettings = findViewById(R.id.activity_main_iv_settings);
        ivSettings.setOnClickListener(this);

        // Fills the map only when it is empty, so a second init call keeps the existing entries.
        if (bodyMaps == null || bodyMaps.size() == 0) {
            bodyMaps = new LinkedHashMap<>();
            bodyMaps.put(BodyPosition.getBodyPosition(BodyPosition.FRONT), mapFront);
            bodyMaps.put(BodyPosition.getBodyPosition(BodyPosition.BACK), mapBack);
        }

        // Each map gets its image, zoom and tap handler here; a map whose setup fails gets no tap
        // handler.
        setBodyMap(mapFront, R.drawable.body_front);
        setBodyMap(mapBack, R.drawable.body_back);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not handled here fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_alerts:
                startActivity(new Intent(this, AlertsActivity.class));
                return true;
            case R.id.menu_utilities:
                startActivity(new Intent(this, UtilitiesActivity.class));
                return true;

            case R.id.menu_PSI:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643")));
                return true;

            case R.id.menu_ISI:
                startActivity(new Intent(this, ImportantSafetyInfoActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every return to the screen, so the front side is shown each time instead of the side
     * last viewed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Show Front BodyMap on first load by defaults
        bodyPosition = BodyPosition.FRONT;
        // toString gives "FRONT", which still matches the "Front" key because showSelectedBodyMap
        // compares ignoring case.
        showSelectedBodyMap(bodyPosition.toString());

        // Reset toggle button to front
        toggleInjection.toggle(true);

        // Reloads the saved parts on every resume, so parts recorded on the detail screen show up
        // when the user comes back.
        showPreviouslySelectedParts();


        // The flag is stored as true right away, so the help appears by itself only on the first
        // resume after it is unset.
        final boolean isInjectionHelpShown = (boolean) PreferenceUtility.getPreferenceValue(this,
                "is_injection_help_shown", false);
        if (!isInjectionHelpShown) {
            rlInjectionMessage.setVisibility(View.VISIBLE);
            rlTopLay.setVisibility(View.GONE);

            PreferenceUtility.updatePreferenceValue(this, "is_injection_help_shown", true);

            // After 5000 ms the message is hidden only if it is still visible, so a message the
            // user already closed stays closed and the top bar is left alone.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (rlInjectionMessage.getVisibility() == View.VISIBLE) {
                        rlInjectionMessage.setVisibility(View.GONE);
                        rlTopLay.setVisibility(View.VISIBLE);

                    }
                }
            }, 5000);

        } else {
            rlTopLay.setVisibility(View.VISIBLE);
            rlInjectionMessage.setVisibility(View.GONE);

        }

        // Track Prop
        TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.Injections);

    }

    /**
     * Clears the selection on each map, then asks each map to highlight every saved part by name;
     * both maps receive the full list, whichever side a part belongs to.
     */
    private void showPreviouslySelectedParts() {


        List<SelectedPartInfo> injectionList = injectionBL.getPreviouslySelectedParts();
        if (bodyMaps != null) {
            for (String bodyPositionTag : bodyMaps.keySet()) {

                BodyMap bodyMap = bodyMaps.get(bodyPositionTag);

                if (bodyMap != null) {
                    bodyMap.setSelected(false);
                    if (injectionList != null && injectionList.size() > 0) {
                        for (SelectedPartInfo selectedPartInfo : injectionList) {
                            bodyMap.highlightArea(selectedPartInfo.getName());
                        }
                    }

                }
            }
        }
    }

    /**
     * Shows the map whose key equals bodyPosition ignoring case and hides the rest; a string that
     * matches no key hides both maps.
     */
    private void showSelectedBodyMap(String bodyPosition) {

        for (String bodyPositionTag : bodyMaps.keySet()) {

            BodyMap bodyMap = bodyMaps.get(bodyPositionTag);

            if (bodyMap != null) {
                // Show or Hide BopyMaps
                if (bodyPosition.equalsIgnoreCase(bodyPositionTag)) {
                    bodyMap.setVisibility(View.VISIBLE);
                } else {
                    bodyMap.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets the drawable first, then replaces it with a bitmap decoded as RGB_565, which takes two
     * bytes per pixel instead of the four used by ARGB_8888.
     */
    private void setBodyMap(BodyMap bodyMap, int mapId) {
        try {
            bodyMap.setImageDrawable(getResources().getDrawable(mapId));

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), mapId, options);

            bodyMap.setImageBitmap(bmp);
            bodyMap.setMaxZoom();
            bodyMap.addOnImageMapClickedHandler(this);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Sorry. Please try after some time.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success and failure alike and asks for a garbage collection.
            System.gc();
        }
    }

    @Override
    public void onImageMapClicked(ImageView view, int id) {

        BodyMap bodyMap = (BodyMap) view;
        // The id is the one the map passed to this handler, so it is looked up on that same map.
        Area area = bodyMap.getAreaInfo(id);
        System.out.println(area.getName());

        // The part is tagged with the side shown at tap time, for example BACK after the toggle is
        // switched off.
        SelectedPartInfo selectedPartInfo = new SelectedPartInfo(bodyPosition, area.getName());

        Intent intentToSelectedPartInfoActivity = new Intent(this,
                SelectedPartActivity.class);

        // SelectedPartActivity reads the part from the extra stored under the key "area".
        intentToSelectedPartInfoActivity.putExtra("area", selectedPartInfo);

        startActivity(intentToSelectedPartInfoActivity);
    }

    @Override
    public void onClick(View v) {
        // The pop-down button hides the top bar with INVISIBLE, so the bar keeps its space; the
        // close buttons swap back with GONE and VISIBLE.
        if (v.equals(ivPopDownMenu)) {
            rlInjectionMessage.setVisibility(View.VISIBLE);
            rlTopLay.setVisibility(View.INVISIBLE);
        } else if (v.equals(ivPopUpMenu) || v.equals(tvClose)) {
            rlInjectionMessage.setVisibility(View.GONE);
            rlTopLay.setVisibility(View.VISIBLE);
        } else if (v.equals(ivSettings)) {
            // The settings menu is a popup anchored to the tapped view.
            QuickAction quickAction = new QuickAction(v);
            quickAction.show();
        } else if (v.equals(tvPrescribingInformation)) {

            // Track link 'Prescribing Information'
            TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);

            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643")));

        } else if (v.equals(tvImportantSafetyInfo)) {

            // Track link 'Important Safety Info'
            TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.ImportantSafetyInfo);


            startActivity(new Intent(this,
                    ImportantSafetyInfoActivity.class));
        }
    }

    /**
     * isChecked true means front and false means back; both branches turn the enum into its
     * "Front" or "Back" key before choosing the map.
     */
    @Override
    public void toggleListener(View view, boolean isChecked) {
        // Show the body map matching the toggle state
        if (!isChecked) {
            // Set BodyMap position back
            bodyPosition = BodyPosition.BACK;
            showSelectedBodyMap(BodyPosition.getBodyPosition(bodyPosition));
        } else {
            // Set BodyMap position to front
            bodyPosition = BodyPosition.FRONT;
            showSelectedBodyMap(BodyPosition.getBodyPosition(bodyPosition));
        }
    }

}
