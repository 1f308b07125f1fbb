/*
 * Sends usage analytics through two libraries. Google Analytics gets an app launch event and
 * screen views, each call building a new Tracker from R.xml.global_tracker. Adobe Mobile Analytics
 * gets actions through trackProp, which uses the enum strings as the action name and as a
 * "pagename" context value. The enums decouple constant names from the exact text reported.
 */
package com.pelletix.acrotracker;

import android.content.Context;

import com.adobe.mobile.Analytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelletix.us.acrotracker.R;

import java.util.Collections;

public class TrackingHelper {

	private static final boolean D = false;
	private static final String TAG = TrackingHelper.class.getName();
	private static final String TRACKING_SERVER = "analytics.example";
	private static final String TRACKING_PROD =  "REPORT_SUITE_ID_PLACEHOLDER";

    private static final String TRACKING_RSID = "REPORT_SUITE_ID_PLACEHOLDER";

	/**
	 * Each constant holds the literal text sent as the action name, so editing a string changes
	 * what reports show, while renaming a constant does not.
	 */
	public enum LinkName {

		Refresh("Refresh"), 
		Tools("Tools"), 
		ImportantSafetyInfo("Important Safety Info"), 
		PrescribingInformation("Prescribing Information"), 
		Resources(" Resources"),
		Accept("Accept"), 
		Reject("Reject"), 
		SendEmail("Send Email"),

		/**Link names for Symptoms **/
	
		Zero("Zero"), 
		One("One"), 
		Two("Two"), 
		Three("Three"), 
		Four("Four"), 
		Five("Five"), 

		/**Link names for Injections **/
	  
		RightAbdomen("Right Abdomen"), 
		LeftAbdomen("Left Abdomen"), 
		RightLeg("Right Leg"), 
		LeftLeg("Left Leg"), 
		LeftArm("Left Arm"), 
		RightArm("Right Arm"), 
		LeftButtock("Left Buttock"), 
		RightButtock("Right Buttock"), 

		Save("Save"), 
		TrackInjections("Track Injections"),

		ViewReports("View Reports"), 
		EmailReport("Email Report"), 
		CreateReport("Create Report"), 
		ViewMonthly("View Monthly"), 
		Cancel("Cancel"), 

		ISI("ISI"), 
		AboutSomavert("About Somavert"), 
		TreatingwithSomavert("Treating with Somavert"), 
		PfizerBridgeProgram("Pfizer Bridge Program"), 
		UsingtheApp("Using the App"), 
		PI("PI"), 
		Terms("Terms"), 
		Step1("Step 1"), 
		Step2("Step 2"), 
		Step3("Step 3"), 
		Step4("Step 4"), 
		Step5("Step 5"), 
		Step6("Step 6"), 
		Symptoms("Symptoms"), 
		Injections("Injections"), 
		SetAlerts("Set Alerts"), 
		Reports("Reports");

		final String linkName;

		private LinkName(String name) {
			this.linkName = name;
		}
	}
	
	/*****************Pagename**************************/
	public enum PageName {
		
		TellAFriend("Tell A Friend"), 
		Header("Header"), Footer("Footer"), EndUserAgreement("End User Agreement"), 
		ST_Swelling("ST_Swelling"), 
		ST_Sweating("ST_Sweating"), 
		ST_Headache("ST_Headache"), 
		ST_Fatigue("ST_Fatigue"), 
		ST_JointPain("ST_Joint Pain"), 
		SymptomTracker("Symptom Tracker"), 
		IT_Front("IT_Front"), 
		IT_Back("IT_Back"), 
		InjectionTracker("InjectionTracker"), 
		Reports("Reports"), 
		Resources("Resources"), 
		
		Privacy("Privacy"), 
		
		UsingAcroTracker("Using Acro Tracker"), 
		TreatingWSomavert("Treating W Somavert");

		/**
		 * Sent under the "pagename" key of the context data.
		 */
		final String pageName;

		private PageName(String name) {
			this.pageName = name;
		}
	}

	

	/**
	 * Category, action and label all carry the same text. SplashActivity calls this once in
	 * onCreate.
	 */
	public static void trackLaunchApplication(Context context) {
		Tracker tracker = GoogleAnalytics.getInstance(context).
    			newTracker(R.xml.global_tracker);
		tracker.send(new HitBuilders.EventBuilder()
    			.setCategory("Application launched")
    			.setAction("Application launched")
    			.setLabel("Application launched")
    			.build());
		
	}
	
	/**
	 * The screen name must be set before send, since the hit takes it from the tracker. The
	 * tracker is new on each call, so the name does not carry over to later hits.
	 */
	public static void trackScreenViewInfo(Context context, String screenName){
		Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
		tracker.setScreenName(screenName);
   	 	tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	
	/**
	 * The number itself becomes the action name: trackProp(PageName.ST_Headache, 3) sends action
	 * "3" with pagename "ST_Headache".
	 */
	public static void trackProp(PageName pagename, int symptomValue) {
		Analytics.trackAction(String.valueOf(symptomValue), Collections.singletonMap("pagename", pagename.pageName));
	}

	
	
	/**
	 * For example, (PageName.InjectionTracker, LinkName.LeftArm) sends action "Left Arm" with
	 * pagename "InjectionTracker".
	 */
	public static void trackProp(PageName pagename, LinkName linkName){
		Analytics.trackAction(linkName.linkName, Collections.singletonMap("pagename", pagename.pageName));
	}


}
