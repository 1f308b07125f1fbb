/*
 * Shows the resources menu screen: a list of entries built from a string array, with a bundled
 * safety-information page in a web view behind it. Each tap is first reported through
 * TrackingHelper, then opens another activity or an external web page, and the list position
 * decides which. The safety header hides or shows the list to uncover the web view. onResume puts
 * both the list and the web view back at their top each time the screen returns. The options menu
 * and the bottom panel give a second route to the same safety, label, alerts and utilities
 * screens.
 */
package com.pelletix.acrotracker.resources;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.authentication.MyActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.QuickAction;
import com.pelletix.us.acrotracker.R;

/**
 * Acts as its own click listener for the header views and its own item listener for the list, so
 * onClick switches on which view fired and onItemClick switches on the tapped position.
 */
public class ResourceHomeActivity extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView lvResources;
    private WebView wvSafetyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the platform rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resources_list_home);
        // Records the screen view with both tracking helpers under the same string resource.
        TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.ResourcesList));
        AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.ResourcesList), null);

        // init must run before the adapter is set, because it is what assigns lvResources.
        init();

        // Rows come from R.array.resources, and onItemClick maps positions 0 to 7 to destinations,
        // so the array's order has to match that switch.
        lvResources.setAdapter(new ResourcesListAdapter(this, getResources().getStringArray(R.array.resources)));

        // The safety header toggles the list and the bottom panel opens the labeling page; onClick
        // handles both.
        findViewById(R.id.ll_important_safety_info).setOnClickListener(this);
        findViewById(R.id.ll_bottom_panel).setOnClickListener(this);
    }

    private void init() {
        // These lookups need the layout that onCreate has already set.
        lvResources = findViewById(R.id.listView1);
        wvSafetyInfo = findViewById(R.id.webView1);
        lvResources.setOnItemClickListener(this);


        // The transparent background lets the layout behind the web view show through the HTML
        // page loaded from the app's assets folder.
        wvSafetyInfo.setBackgroundColor(Color.TRANSPARENT);
        wvSafetyInfo.loadUrl("file:///android_asset/isi_without_header.html");

        findViewById(R.id.resource_list_iv_settings).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns the list to its first row and the safety text to its top, so the screen starts
        // fresh after the user comes back from a child screen.
        lvResources.setSelection(0);
        wvSafetyInfo.scrollTo(0, 0);

        // Logs the footer Resources link on every resume, including the first one after onCreate.
        TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.Resources);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shared settings menu, whose four items onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids not matched below fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_ISI:
                TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.ImportantSafetyInfo);
                startActivity(new Intent(ResourceHomeActivity.this, ImportantSafetyInfoActivity.class));
                return true;
            case R.id.menu_PSI:
                TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);
                // Opens the labeling page in whichever app handles web links, outside this app.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://labels.example/ShowLabeling.aspx?id=643")));

                return true;
            case R.id.menu_alerts:
                startActivity(new Intent(this, AlertsActivity.class));
                return true;
            case R.id.menu_utilities:

                startActivity(new Intent(ResourceHomeActivity.this, UtilitiesActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each case logs a Resources link before starting its screen, and a position with no case
        // does nothing.
        switch (position) {
            case 0:
                TrackingHelper.trackProp(TrackingHelper.PageName.Resources, TrackingHelper.LinkName.ISI);
                startActivity(new Intent(ResourceHomeActivity.this, ImportantSafetyInfoActivity.class));
                break;
            case 1:
                TrackingHelper.trackProp(TrackingHelper.PageName.Resources, TrackingHelper.LinkName.AboutSomavert);
                startActivity(new Intent(ResourceHomeActivity.this, AboutSomavertActivity.class));
                break;

            case 2:
                TrackingHelper.trackProp(TrackingHelper.PageName.Resources, TrackingHelper.LinkName.TreatingwithSomavert);
                startActivity(new Intent(ResourceHomeActivity.this, TreatingWithSomavertActivity.class));
                break;

            case 3:
                TrackingHelper.trackProp(TrackingHelper.PageName.Resources, TrackingHelper.LinkName.PfizerBridgeProgram);
                startActivity(new Intent(ResourceHomeActivity.this, PfizerBridgeProgramActivity.class));
                break;
            case 4:
                TrackingHelper.trackProp(TrackingHelper.PageName.Resources, TrackingHelper.LinkName.UsingtheApp);
                startActivity(new Intent(ResourceHomeActivity.this, UsingAcroTrackerActivity.class));
                break;
            case 5:
                TrackingHelper.trackProp(TrackingHelper.PageName.Resources, TrackingHelper.LinkName.PrescribingInformation);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://labels.example/ShowLabeling.aspx?id=643")));
                break;
            case 6:
                TrackingHelper.trackProp(TrackingHelper.PageName.Resources, TrackingHelper.LinkName.Terms);
                Intent terms = new Intent(ResourceHomeActivity.this, TermsAndPrivacyActivity.class);
                // TermsAndPrivacyActivity reads fromActivity to choose which page and tab to show
                // first, so cases 6 and 7 open the same activity and differ only in this extra.
                terms.putExtra("fromActivity", "terms");
                startActivity(terms);
                break;
            case 7:
                TrackingHelper.trackProp(TrackingHelper.PageName.Resources, TrackingHelper.LinkName.PI);
                Intent privacy = new Intent(ResourceHomeActivity.this, TermsAndPrivacyActivity.class);
                privacy.putExtra("fromActivity", "privacy");
                startActivity(privacy);
                break;

        }
    }

    /**
     * Inflates each row itself, so the layout id handed to ArrayAdapter is 0, and it keeps the
     * array in arr for the count, the item and the text lookups.
     */
    private class ResourcesListAdapter extends ArrayAdapter<String> {
        private final LayoutInflater mInflater;
        private final String[] arr;

        ResourcesListAdapter(Context context, String[] array) {
            super(context, 0, array);
            arr = array;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arr.length;
        }

        @Override
        public String getItem(int position) {
            return arr[position];
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position, which is also what onItemClick receives.
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when no recycled view is offered, and the ViewHolder stored
            // in its tag lets later reuses skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.resourcelistitem, null);
                holder.textResourceItem = convertView.findViewById(R.id.resourceitem_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Entries may carry HTML markup. API 24 and later take the mode flag, and older
            // versions use the one-argument form, which is why the deprecation warning is
            // suppressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.textResourceItem.setText(Html.fromHtml(arr[position], Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.textResourceItem.setText(Html.fromHtml(arr[position]));
            }

            return convertView;
        }
    }

    /**
     * Holds a row's text view between recycles, with one instance per inflated row.
     */
    private class ViewHolder {
        TextView textResourceItem;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The settings icon logs its own screen name, then shows a QuickAction popup built on
            // the tapped view.
            case R.id.resource_list_iv_settings:
                TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.ResourcesSettings));
                AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.ResourcesSettings), null);

                QuickAction quickAction = new QuickAction(view);
                quickAction.show();
                break;
            case R.id.ll_important_safety_info:
                // Toggles the list to reveal or hide the safety information underneath
                if (lvResources.getVisibility() == View.VISIBLE) {
                    // Tracking fires only when the list is hidden, that is when the safety text is
                    // uncovered, and not when the list comes back.
                    TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.SafetyInformationPopup));
                    AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.SafetyInformationPopup), null);
                    lvResources.setVisibility(View.GONE);
                } else
                    lvResources.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_bottom_panel:
                // The bottom panel opens the same external labeling page as the menu item and list
                // entry 5.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://labels.example/ShowLabeling.aspx?id=643")));
                break;
        }
    }
}
