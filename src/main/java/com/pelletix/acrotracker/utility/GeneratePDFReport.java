/*
 * Builds a multi-page A4 PDF of logged symptoms and injections for a date range, saves it as a
 * file and can hand that file to an email app. createPDF loads both data sets through
 * DataBaseHelper and sets up the PDFBox document, page metrics and a reusable TextView. Then
 * createTable splits the range into weeks or months and, for each one, draws a symptoms page
 * followed by an injections page. Drawing runs top-down through a static cursor, currentY: each
 * helper lowers it with addNewLine and then draws a band upward from it, while text and icons are
 * rendered to Android bitmaps and embedded as JPEG images. sendAsEmail reads the file name that
 * createPDF stores, so it needs an earlier createPDF call on the same instance.
 */
package com.pelletix.acrotracker.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.authentication.ProjectConstants;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.entity.Injections;
import com.pelletix.acrotracker.entity.Symptoms;
import com.pelletix.acrotracker.injection.DateUtils;
import com.pelletix.us.acrotracker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.awt.AWTColor;

/**
 * Class for creating PDF reports
 */
public class GeneratePDFReport implements ProjectConstants {

    /**
     * Left and right inset in PDF points; every full-width banner spans PAGE_WIDTH minus twice
     * this, about 525.3 points on A4 (595.3 − 70).
     */
    private static final float LEFT_MARGIN = 35f;
    /**
     * Gap between the top edge of each page and the starting cursor; each new page sets currentY
     * to PAGE_HEIGHT minus this.
     */
    private static final float TOP_BOTTOM_MARGIN = 30f;

    /**
     * Text sizes passed both to TextView.setTextSize when rendering text and to the shared Paint
     * when measuring it; the matching *_FONT_HEIGHT fields hold the measured heights.
     */
    private static final float TITLE_FONT = 25f;
    private static final float BIGGER_FONT = 20f;
    private static final float MAIN_FONT = 16f;
    private static final float SMALL_FONT = 10f;

    /**
     * Colours are Android ARGB ints; drawBanner and drawLine wrap them in AWTColor for PDFBox,
     * while text rendering hands them straight to the TextView.
     */
    private static final int pdfBasicColor = Color.BLACK;
    private static final int pdfBasicColorLight = Color.argb(255, 160, 160, 160);
    private static final int pdfBackgroundColor = Color.WHITE;
    private static final int pdfTableHeaderColor = Color.rgb(38, 155, 201);

    /**
     * Row fills for the five symptom rows, in the order swelling, sweating, headache, fatigue,
     * joint pain.
     */
    private static final int symptomsColor1 = Color.rgb(54, 192, 235);
    private static final int symptomsColor2 = Color.rgb(85, 99, 166);
    private static final int symptomsColor3 = Color.rgb(152, 120, 176);
    private static final int symptomsColor4 = Color.rgb(122, 181, 76);
    private static final int symptomsColor5 = Color.rgb(222, 199, 49);

    /**
     * Fill of the legend swatch that addEndLine draws at the bottom of every page.
     */
    private static final int bottomBannerColor = Color.rgb(224, 224, 224);
    /**
     * Grey bar drawn behind each hour label other than 12AM and 12PM in the injection tables.
     */
    private static final int injectionCellColor = Color.rgb(243, 243, 243);
    private static final int timeColor = Color.rgb(38, 155, 201);

    /**
     * Shared measurer for getTextWidth and getTextHeight; initializeResources creates it, so
     * nothing can be measured before that call.
     */
    private static Paint paint = null;
    private static Rect textDimensions = null;
    /**
     * Heights of a sample text at each font size, set by initializeResources; addTextViewToPDF
     * multiplies them by 1.7 to get the drawn text box height.
     */
    private static float TITLE_FONT_HEIGHT;
    private static float BIGGER_FONT_HEIGHT;
    private static float MAIN_FONT_HEIGHT;
    private static float SMALL_FONT_HEIGHT;

    /**
     * Supplies resources, the database helper, file locations, layout inflation and the ImageViews
     * that render icons.
     */
    private final Context context;

    private PDPage pdfPage;
    /**
     * Vertical drawing cursor in PDF points, counted up from the bottom edge as PDF coordinates
     * are; helpers lower it with addNewLine and briefly raise it to offset content inside a band.
     * Being static, it is shared by every instance of this class.
     */
    private static float currentY;
    /**
     * Created in initializeResources and closed in createPDF, either after saving or on failure.
     */
    private PDDocument document;
    /**
     * Stream for the page being drawn; addNewPdfPage closes it and opens one for the next page,
     * and createPDF closes the last one before saving.
     */
    private PDPageContentStream contentStream = null;

    /**
     * Records for the requested range, loaded by fetchSymptomsData and fetchInjectionsData;
     * createTable looks each day up in them through AppUtils.
     */
    private ArrayList<Symptoms> symptoms;
    private ArrayList<Injections> injections;

    /**
     * Inflated once in initializeResources; its single TextView is restyled and re-rendered for
     * every piece of text.
     */
    private LinearLayout reportLayout = null;

    /**
     * Localised banner strings cached by initializeResources; static, so they hold the values from
     * the latest run.
     */
    private static String symptomsTitleText = null;
    private static String injectionsTitleText = null;

    private static String weekTitleText = null;
    private static String monthTitleText = null;

    private static String injectionsReportText = null;
    private static String symptomsReportText = null;

    /**
     * A4 size in points taken from PDRectangle, about 595.3 by 841.9.
     */
    private static float PAGE_HEIGHT;
    private static float PAGE_WIDTH;

    /**
     * Width of one of ten equal symptom columns (three for the row title, seven for days), about
     * 52.5 points on A4.
     */
    private static float SYMPTOMS_COLUMN_WIDTH;
    /**
     * Width of one of eight injection columns (the hours column plus seven days), about 65.7
     * points on A4.
     */
    private static float INJECTIONS_COLUMN_WIDTH;

    /**
     * Every day of a weekly report as dd/MM/yyyy HH:mm text; cleared and rebuilt on each weekly
     * run.
     */
    private final ArrayList<String> weekDatesTempArray = new ArrayList<String>();
    /**
     * Days of the month block being drawn; cleared at the start of each block.
     */
    private final ArrayList<String> monthsDatesTempArray = new ArrayList<String>();

    /**
     * Set by createPDF and read back by sendAsEmail to find the saved report.
     */
    private String fileName;

    /**
     * Constructor
     */
    public GeneratePDFReport(Context context) {
        this.context = context;
    }

    /**
     * Call to create a PDF Report with given start date & end date
     *
     * @param startDate      : report starting date
     * @param endDate        : report ending date
     * @param showMonthly    : is monthly report
     * @param pagesToBeCount : number of pages to be generated
     * @return true when the report file was written
     */
    public boolean createPDF(String startDate, String endDate, boolean showMonthly, int pagesToBeCount) {
        // Passes isForOldData as false, so a monthly report draws one month fewer only when the
        // start and end differ in both month and year.
        return createPDF(startDate, endDate, showMonthly, pagesToBeCount, false);
    }

    /**
     * Call to create a PDF Report with given start date & end date
     *
     * @param startDate      : report starting date
     * @param endDate        : report ending date
     * @param showMonthly    : is monthly report
     * @param pagesToBeCount : number of pages to be generated
     * @param isForOldData   : is for old date
     * @return true when the report file was written
     */
    public boolean createPDF(String startDate, String endDate, boolean showMonthly, int pagesToBeCount, boolean isForOldData) {

        // Order matters: the data is loaded first, then the document, fonts, column widths and
        // layout are set up, and only after that can createTable draw, because every drawing
        // helper reads this state.
        try {

            fetchSymptomsData(startDate, endDate);
            fetchInjectionsData(startDate, endDate);
            initializeResources();

            // getExternalFilesDir returns null when shared storage is unavailable; requireNonNull
            // turns that into an exception, which the catch below reports as false.
            String baseFolder = Objects.requireNonNull(context.getExternalFilesDir(null)).getAbsolutePath();
            File file = new File(baseFolder, "report");
            file.mkdirs();

            // With a fixed name, each run replaces the previous report, and sendAsEmail rebuilds
            // the same path from this field.
            fileName = "AcroTrackerReport.pdf";

            File pdfFile = new File(file, fileName);
            // Deletes any earlier report so the save below writes a new file.
            if (pdfFile.exists()) {
                pdfFile.delete();
                pdfFile = new File(file, fileName);
            }

            // pagesToBeCount counts weeks or months, and each one yields two PDF pages.
            createTable(pagesToBeCount, startDate, endDate, showMonthly, isForOldData);

            // The last page's stream has to be closed so its drawing is written before the
            // document is saved.
            contentStream.close();
            document.save(pdfFile);

            // Releases the document's resources; the saved file stays on disk.
            document.close();
            return true;

        } catch (Exception e) {
            // Every failure ends here: it is logged, the unfinished document is released, and the
            // caller is told that no report was written.
            e.printStackTrace();
            IOUtils.closeQuietly(contentStream);
            IOUtils.closeQuietly(document);
            return false;
        }
    }

    /**
     * Method to send PDF as email client
     */
    public void sendAsEmail(Context context) {
        // The parameter, not the field, provides every resource and starts the activity;
        // SEND_MULTIPLE carries a one-item URI list under EXTRA_STREAM.
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("plain/text");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, "");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.report_email_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.report_email_content));
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Rebuilds the path createPDF wrote to: the report folder under the app's external files
        // directory plus fileName.
        String baseFolder = Objects.requireNonNull(context.getExternalFilesDir(null)).getAbsolutePath();
        ArrayList<Uri> uris = new ArrayList<>();
        // fileName is set only by createPDF, so this line needs an earlier createPDF call on this
        // instance.
        System.out.println("filename.length : " + fileName.length());
        File fileIn = new File(baseFolder + "/report/" + fileName);

        // The authority, the package name plus ".provider", must match a FileProvider declared in
        // the manifest, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", fileIn);
        System.out.println("file path : " + uri);
        uris.add(uri);
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // Every app that can handle the intent gets read access to the content URI, so whichever
        // one is picked in the chooser can open the attachment.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The tracking event is sent before the chooser opens, so it is recorded even when no
        // activity is found.
        try {
            TrackingHelper.trackProp(TrackingHelper.PageName.Reports,
                    TrackingHelper.LinkName.EmailReport);
            context.startActivity(Intent.createChooser(sendIntent, "Select Email Client"));
        } catch (ActivityNotFoundException ex) {
            // When no activity can handle the chooser, a short toast near the top of the screen
            // says the email cannot be sent.
            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.report_can_not_send_email), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Private method to create table for symptoms and injections
     *
     * @param totalPages
     * @throws IOException
     */
    private void createTable(int totalPages, String startdate, String enddate, boolean showMonthly, boolean isForOldData) throws IOException {

        // Weekly mode covers totalPages weeks of seven consecutive days from startdate; for
        // example, totalPages 2 gives 14 dates and page numbers 1 to 4, with symptoms on odd pages
        // and injections on even pages.
        if (!showMonthly) {

            Calendar calendar_weekly = Calendar.getInstance();
            // startdate is still in the caller's "MMM dd, yyyy HH:mm" form here and is parsed with
            // Date(String); the day strings built below use the dd/MM/yyyy HH:mm form that the
            // lookups and DateUtils expect.
            Date date = new Date(startdate);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            calendar_weekly.setTime(date);

            // The list is a field reused across runs, so it is cleared before the new dates are
            // added.
            weekDatesTempArray.clear();
            weekDatesTempArray.add(sdf.format(date));

            // Adds totalPages*7−1 more days after the first, one calendar day at a time, so month
            // and year rollovers follow the calendar.
            for (int i = 0; i < (totalPages * 7) - 1; i++) {
                calendar_weekly.add(Calendar.DATE, 1);
                String day = sdf.format(calendar_weekly.getTime());
                weekDatesTempArray.add(day);
            }

            // One entry per day with five levels in a fixed order (swelling, sweating, headache,
            // fatigue, joint pain); createSymptomsTable reads symptom j from index j.
            List<int[]> symptomsDataArrayList = new ArrayList<>();
            for (int i = 0; i < weekDatesTempArray.size(); i++) {
                Symptoms symp = AppUtils.findLoggedSymptoms(weekDatesTempArray.get(i), symptoms);
                symptomsDataArrayList.add(new int[]{symp.getSwelling(), symp.getSweating(), symp.getHeadAche(),
                        symp.getFatigue(), symp.getJointPain()});
            }

            // One string per day; the injection tables treat "0" as no injection logged and any
            // other value as a date whose hour picks the marked row.
            ArrayList<String> injectionDataArrayList = new ArrayList<>();
            for (int i = 0; i < weekDatesTempArray.size(); i++) {
                injectionDataArrayList.add(AppUtils.findLoggedInjection(weekDatesTempArray.get(i), injections));
            }

            for (int j = 0; j < totalPages; j++) {
                String[] dateheader = new String[7];
                ArrayList<int[]> weekdataForSymptoms = new ArrayList<>();

                // subList views over week j, indices 7j to 7j+6; for example, week 1 covers
                // indices 7 to 13.
                List<String> weekDatesTemp = weekDatesTempArray.subList((7 * j), (7 * j) + 7);
                List<int[]> weekDataForSymptomsTemp = symptomsDataArrayList.subList((7 * j), (7 * j) + 7);
                List<String> weekDataForInjectionsTemp = injectionDataArrayList.subList((7 * j), (7 * j) + 7);

                for (int i = 0; i < weekDatesTemp.size(); i++) {
                    dateheader[i] = weekDatesTemp.get(i);
                    weekdataForSymptoms.add(weekDataForSymptomsTemp.get(i));
                }

                // Page numbers interleave: week j produces pages 2j+1 and 2j+2 of totalPages*2.
                createSymptomsTable(dateheader, weekdataForSymptoms, (j * 2) + 1, totalPages * 2);
                createInjectionsTable(dateheader, weekDataForInjectionsTemp, (j * 2) + 2, totalPages * 2);
            }

        } else {

            // Monthly mode: each iteration takes as many consecutive days as the calendar's
            // current month has, starting where the previous iteration stopped.
            Calendar calendar_monthly = Calendar.getInstance();
            Date date = new Date(startdate);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            calendar_monthly.setTime(date);

            // Split on spaces, the caller's string gives "MMM", "dd,", "yyyy" and "HH:mm", so
            // index 0 is the month and index 2 the year; at least three tokens are needed.
            String[] sd = TextUtils.split(startdate, " ");
            String[] ed = TextUtils.split(enddate, " ");

            if ((sd != null && sd.length > 0) && (ed != null && ed.length > 0)) {
                // One block fewer is drawn when the start and end differ in both month and year,
                // or for old data; for example, "Dec 01, 2019" to "Jan 31, 2020" with totalPages 2
                // draws one block, while "Jan 01, 2020" to "Mar 31, 2020" keeps its count.
                if ((!sd[0].equalsIgnoreCase(ed[0]) && !sd[2].equalsIgnoreCase(ed[2])) || isForOldData) {
                    totalPages = totalPages - 1;
                }
            }

            for (int i = 0; i < totalPages; i++) {

                monthsDatesTempArray.clear();
                // Length of the month the calendar is in before stepping; for example, a start on
                // Jan 15 takes 31 days, ending Feb 14.
                int numDaysInMonth = calendar_monthly.getActualMaximum(Calendar.DAY_OF_MONTH);

                for (int j = 0; j < numDaysInMonth; j++) {
                    String day = sdf.format(calendar_monthly.getTime());
                    monthsDatesTempArray.add(day);
                    // Stepping after formatting leaves the calendar on the day after this block,
                    // which is where the next iteration begins.
                    calendar_monthly.add(Calendar.DATE, 1);
                }

                List<int[]> symptomsDataArrayList = new ArrayList<>();
                for (int j = 0; j < monthsDatesTempArray.size(); j++) {
                    Symptoms symp = AppUtils.findLoggedSymptoms(monthsDatesTempArray.get(j), symptoms);
                    symptomsDataArrayList.add(new int[]{symp.getSwelling(), symp.getSweating(), symp.getHeadAche(),
                            symp.getFatigue(), symp.getJointPain()});
                }

                ArrayList<String> injectionDataArrayList = new ArrayList<>();
                for (int j = 0; j < monthsDatesTempArray.size(); j++) {
                    injectionDataArrayList.add(AppUtils.findLoggedInjection(monthsDatesTempArray.get(j), injections));
                }


                // Copies the dates into an array sized to the block, and that size sets the column
                // count of both monthly tables.
                String[] datesArrayForMonthlyTable = new String[numDaysInMonth];

                for (int j = 0; j < numDaysInMonth; j++) {
                    datesArrayForMonthlyTable[j] = monthsDatesTempArray.get(j);
                }

                // Interleaves pages like the weekly path: block i produces pages 2i+1 and 2i+2 of
                // totalPages*2, using totalPages after any reduction.
                createSymptomsTableMonth(datesArrayForMonthlyTable, symptomsDataArrayList, (i * 2) + 1, totalPages * 2);
                createInjectionTableMonth(datesArrayForMonthlyTable, injectionDataArrayList, (i * 2) + 2, totalPages * 2);

            }

        }
    }

    /**
     * Private method to create symptoms table for weekly dates
     *
     * @param weekDates
     * @param weekData
     * @param pageNumber
     * @param totalPages
     * @throws IOException
     */
    private void createSymptomsTable(String[] weekDates, ArrayList<int[]> weekData, int pageNumber, int totalPages) throws IOException {

        // Each symptoms table starts on a fresh page with the cursor back at the top margin.
        addNewPdfPage();

        ArrayList<String[]> symptomRows = new ArrayList<String[]>();

        // Turns seven days of five levels into five rows of seven strings, one row per symptom, in
        // the order of the drawSymptomRow calls below.
        for (int j = 0; j < 5; j++) {

            String[] valueTemp = new String[7];
            for (int i = 0; i < 7; i++) {
                valueTemp[i] = weekData.get(i)[j] + "";
            }

            symptomRows.add(valueTemp);
        }

        // Layout from top to bottom: logo and page number, title banner, month name, date header,
        // five symptom rows, grid lines, scale image and legend; each helper moves currentY down
        // from where the previous one left it.
        addTitleImage(pageNumber, totalPages);
        // The banner shows the week text plus the first day as month name and day number.
        String dateConcatTemp = DateUtils.convertDateFormat(weekDates[0], "dd/MM/yyyy HH:mm", "MMMM dd");
        addTitleBanner(symptomsTitleText, weekTitleText + " " + dateConcatTemp, symptomsReportText);
        addMonthTitle(weekDates);
        addDatesToSymptomsTable(weekDates);

        // The grid lines run from the bottom of the date header to the bottom of the last symptom
        // row.
        float currentYStart = currentY;
        float xpos = LEFT_MARGIN + (SYMPTOMS_COLUMN_WIDTH * 3);


        drawSymptomRow("Swelling", symptomRows.get(0), symptomsColor1, swellingDrawables);
        drawSymptomRow("Sweating", symptomRows.get(1), symptomsColor2, sweatingDrawables);
        drawSymptomRow("Headache", symptomRows.get(2), symptomsColor3, headacheDrawables);
        drawSymptomRow("Fatigue", symptomRows.get(3), symptomsColor4, fatigueDrawables);
        drawSymptomRow("Joint Pain", symptomRows.get(4), symptomsColor5, jointpainDrawables);


        // Draws seven lines, one at the left edge of each day column, starting at the boundary
        // after the three title columns.
        for (int i = 0; i < 7; i++) {
            drawLine(xpos, currentYStart, xpos, currentY);
            xpos += SYMPTOMS_COLUMN_WIDTH;
        }

        addSymptomsScale();
        addEndLine();
    }

    /**
     * Private method to add banner for titles
     *
     * @param title
     * @param datetext
     * @param description
     * @throws IOException
     */
    private void addTitleBanner(String title, String datetext, String description) throws IOException {

        // Draws a 42-point band 100 points below the previous cursor, with the title on the left
        // and the date text right-aligned.
        float cellHeight = 33f + 9;
        float cellWidth = PAGE_WIDTH - LEFT_MARGIN - LEFT_MARGIN;
        addNewLine(100);
        drawBanner(LEFT_MARGIN, cellWidth, cellHeight, Color.GREEN);
        // Drawing starts at the band's bottom edge, so raising the cursor by 4 lifts the text
        // inside the band.
        currentY = currentY + 4;
        addTextViewToPDF(title, pdfBackgroundColor, Color.GREEN, TITLE_FONT, Typeface.BOLD_ITALIC, LEFT_MARGIN + 10f, TITLE_FONT_HEIGHT);

        float datetexWidth = getTextWidth(datetext, BIGGER_FONT);
        // Right-aligns the date by subtracting its measured width and a 10-point inset from the
        // page width minus the margin.
        float datetexLeft = PAGE_WIDTH - (LEFT_MARGIN + 10f + datetexWidth);
        addTextViewToPDF(datetext, pdfBackgroundColor, Color.GREEN, BIGGER_FONT, Typeface.ITALIC, datetexLeft, BIGGER_FONT_HEIGHT);

        // Drops 43 points, which after the earlier raise of 4 puts the description 39 points below
        // the band's bottom edge.
        addNewLine(43);
        addTextViewToPDF(description, pdfBasicColor, pdfBackgroundColor, MAIN_FONT, Typeface.NORMAL, LEFT_MARGIN, MAIN_FONT_HEIGHT);
    }

    /**
     * Private method to create symptoms table for month
     *
     * @param dateArray
     * @param weekData
     * @param pageNumber
     * @param totalPages
     * @throws IOException
     */
    private void createSymptomsTableMonth(String[] dateArray, List<int[]> weekData, int pageNumber, int totalPages) throws IOException {

        addNewPdfPage();

        ArrayList<String[]> symptomRows = new ArrayList<>();

        // Same transposition as the weekly table, with one column per day of the block.
        for (int j = 0; j < 5; j++) {

            String[] valueTemp = new String[dateArray.length];
            for (int i = 0; i < dateArray.length; i++) {
                valueTemp[i] = weekData.get(i)[j] + "";
            }

            symptomRows.add(valueTemp);
        }

        addTitleImage(pageNumber, totalPages);
        // The banner shows only the month name of the first day.
        String dateConcatTemp = DateUtils.convertDateFormat(dateArray[0], "dd/MM/yyyy HH:mm", "MMMM");
        addTitleBanner(symptomsTitleText, monthTitleText + " " + dateConcatTemp, symptomsReportText);
        // Four title cells plus one cell per day share the content width; for 31 days each cell is
        // about 525.3/35 ≈ 15.0 points.
        float cellWidth = (PAGE_WIDTH - LEFT_MARGIN - LEFT_MARGIN) / (symptomRows.get(0).length + 4);
        float xpos = LEFT_MARGIN + (cellWidth * 4);
        addMonthTitle(dateArray);
        // The array only sets how many labels are drawn, since addMonthTitleMonthly numbers them
        // by position.
        String[] headerArray = new String[dateArray.length];
        addMonthTitleMonthly(headerArray, cellWidth, xpos);
        float currentYStart = currentY;

        drawSymptomRowMonthly("Swelling", symptomRows.get(0), symptomsColor1, swellingDrawables, cellWidth);
        drawSymptomRowMonthly("Sweating", symptomRows.get(1), symptomsColor2, sweatingDrawables, cellWidth);
        drawSymptomRowMonthly("Headache", symptomRows.get(2), symptomsColor3, headacheDrawables, cellWidth);
        drawSymptomRowMonthly("Fatigue", symptomRows.get(3), symptomsColor4, fatigueDrawables, cellWidth);
        drawSymptomRowMonthly("Joint Pain", symptomRows.get(4), symptomsColor5, jointpainDrawables, cellWidth);

        // Draws one grid line at the left edge of every day column, from the header down to the
        // last row.
        for (int i = 0; i < symptomRows.get(0).length; i++) {
            drawLine(xpos, currentYStart, xpos, currentY);
            xpos += cellWidth;
        }

        addSymptomsScale();
        addEndLine();
    }

    /**
     * Private method to create injections table for weekly dates
     *
     * @param dateArray
     * @param dataArray
     * @param pageNumber
     * @param totalPages
     * @throws IOException
     */
    private void createInjectionsTable(String[] dateArray, List<String> dataArray, int pageNumber, int totalPages) throws IOException {

        addNewPdfPage();
        addTitleImage(pageNumber, totalPages);
        String dateConcatTemp = DateUtils.convertDateFormat(dateArray[0], "dd/MM/yyyy HH:mm", "MMMM dd");
        addTitleBanner(injectionsTitleText, weekTitleText + " " + dateConcatTemp, injectionsReportText);
        addMonthTitle(dateArray);
        addInjectionDateLine(dateArray);

        // One row per hour, 0 to 23. A day holding "0" shows the untracked image in every row. A
        // day with a logged time shows the tracked image only in the row matching its HH hour and
        // the empty cell everywhere else; for example, hour 08 marks the 08AM row.
        for (int i = 0; i < 24; i++) {

            String[] rowData = new String[7];

            for (int j = 0; j < dataArray.size(); j++) {
                if (!dataArray.get(j).equals("0")) {
                    if (i == Integer.valueOf(DateUtils.convertDateFormat(dataArray.get(j), "dd/MM/yyyy HH:mm", "HH"))) {
                        rowData[j] = TRACKED_INJECTION;
                    } else {
                        rowData[j] = EMPTY_INJECTION;
                    }

                } else {
                    rowData[j] = UNTRACKED_INJECTION;
                }
            }

            // getInjectionTime maps the row index to its label; for example, 13 gives "01PM".
            drawInjectionsRow(getInjectionTime(i), rowData);
        }

        // Raising the cursor by 10 brings the legend 10 points closer to the last hour row than on
        // the other pages.
        currentY = currentY + 10f;
        addEndLine();
    }

    /**
     * Private method to get the injection time
     *
     * @param index
     * @return
     */
    private String getInjectionTime(int index) {
        // Indices 0 to 23 select a label made of two hour digits followed by AM or PM, which the
        // row drawers split with substring; any other index throws ArrayIndexOutOfBoundsException.
        String[] timeArray = {"12AM", "01AM", "02AM", "03AM", "04AM", "05AM", "06AM", "07AM", "08AM", "09AM", "10AM", "11AM",
                "12PM", "01PM", "02PM", "03PM", "04PM", "05PM", "06PM", "07PM", "08PM", "09PM", "10PM", "11PM"};
        return timeArray[index];
    }

    /**
     * Private method to create injections table for monthly dates
     *
     * @param dateArray
     * @param dataArray
     * @param pageNumber
     * @param totalPages
     * @throws IOException
     */
    private void createInjectionTableMonth(String[] dateArray, ArrayList<String> dataArray, int pageNumber, int totalPages) throws IOException {

        addNewPdfPage();

        addTitleImage(pageNumber, totalPages);
        String dateConcatTemp = DateUtils.convertDateFormat(dateArray[0], "dd/MM/yyyy HH:mm", "MMMM");
        addTitleBanner(injectionsTitleText, monthTitleText + " " + dateConcatTemp, injectionsReportText);
        addMonthTitle(dateArray);

        // Only the array's length is used.
        String[] headerArray = new String[dateArray.length];
        // Five leading cells (a one-cell gap, two for the hour digits, two for AM/PM or the grey
        // bar) plus one cell per day; for 31 days each cell is about 525.3/36 ≈ 14.6 points.
        float cellWidth = (PAGE_WIDTH - LEFT_MARGIN - LEFT_MARGIN) / (headerArray.length + 5);
        float xpos = LEFT_MARGIN + (cellWidth * 5);
        addMonthTitleMonthly(headerArray, cellWidth, xpos);
        // Rows start one cell in from the margin, and drawInjectionsRowMonthly steps past the hour
        // and AM/PM areas to reach the first day at five cells, in line with the header.
        xpos = LEFT_MARGIN + cellWidth;
        addNewLine(18);

        for (int i = 0; i < 24; i++) {

            String[] rowData = new String[dateArray.length];
            String time = "";

            // Makes the same three-way choice as the weekly table for each day of the block.
            for (int j = 0; j < dataArray.size(); j++) {

                if (!dataArray.get(j).equals("0")) {

                    if (i == Integer.valueOf(DateUtils.convertDateFormat(dataArray.get(j), "dd/MM/yyyy HH:mm", "HH"))) {
                        rowData[j] = TRACKED_INJECTION;
                    } else {
                        rowData[j] = EMPTY_INJECTION;
                    }
                } else {
                    rowData[j] = UNTRACKED_INJECTION;
                }
                time = getInjectionTime(i);
            }

            // Rows are 16 points apart, and here the cursor is lowered before each row is drawn,
            // whereas the weekly table lowers it after.
            addNewLine(16);
            drawInjectionsRowMonthly(time, rowData, cellWidth, xpos);
        }

        addEndLine();
    }

    /**
     * Private method to draw injections rows for weekly dates
     *
     * @param strTime
     * @param cellValues
     * @throws IOException
     */
    private void drawInjectionsRow(String strTime, String[] cellValues) throws IOException {

        // The first two characters are the hour digits, drawn 15 points in from the margin.
        addTextViewToPDF(strTime.substring(0, 2), pdfBasicColor, pdfBackgroundColor, SMALL_FONT, Typeface.NORMAL, LEFT_MARGIN + 15f, SMALL_FONT_HEIGHT);

        float cellWidth = 35f;
        float cellHeight = 11f;

        // Only the noon and midnight rows print AM or PM in the accent colour; every other row
        // gets a grey bar in that space, running from 35 points in to the end of the hours column.
        if (strTime.equals("12AM") || strTime.equals("12PM")) {
            addTextViewToPDF(strTime.substring(2, 4), timeColor, pdfBackgroundColor, SMALL_FONT, Typeface.BOLD, LEFT_MARGIN + cellWidth, SMALL_FONT_HEIGHT);
        } else {
            drawBanner(LEFT_MARGIN + cellWidth, INJECTIONS_COLUMN_WIDTH - cellWidth, cellHeight, injectionCellColor);
        }

        float xpos = LEFT_MARGIN + INJECTIONS_COLUMN_WIDTH;

        for (String cellValue : cellValues) {

            switch (cellValue) {
                // Tracked and empty images are raised 1 point and inset 5 points on each side, and
                // the cursor is lowered back so the next cell starts from the same baseline.
                case TRACKED_INJECTION:
                    currentY = currentY + 1;
                    buildImageView(R.drawable.injection_tracked, xpos + 5f, INJECTIONS_COLUMN_WIDTH - 10f, cellHeight);
                    addNewLine(1);
                    break;
                case EMPTY_INJECTION:
                    currentY = currentY + 1;
                    buildImageView(R.drawable.injection_cell_bg, xpos + 5f, INJECTIONS_COLUMN_WIDTH - 10f, cellHeight);
                    addNewLine(1);
                    break;
                case UNTRACKED_INJECTION:
                    // The untracked image is inset only 2 points on each side and is half a point
                    // taller, so it fills more of the cell.
                    buildImageView(R.drawable.injection_untracked, xpos + 2f, INJECTIONS_COLUMN_WIDTH - 4f, cellHeight + 0.5f);
                    break;
            }

            xpos += INJECTIONS_COLUMN_WIDTH;
        }

        // Moves 15.5 points down to the next hour row, so the 24 rows take 372 points.
        addNewLine(15.5f);
    }

    /**
     * Private method to draw injections row for monthly dates
     *
     * @param strTime
     * @param cellValues
     * @param cellWidth
     * @param xpos
     * @throws IOException
     */
    private void drawInjectionsRowMonthly(String strTime, String[] cellValues, float cellWidth, float xpos) throws IOException {

        // The hour digits go at xpos, one cell in from the margin.
        addTextViewToPDF(strTime.substring(0, 2), pdfBasicColor, pdfBackgroundColor, SMALL_FONT, Typeface.NORMAL, xpos, SMALL_FONT_HEIGHT);

        // The hour and AM/PM areas are two cells each; xpos moves past the digits to the AM/PM
        // area.
        float timeCellWidth = cellWidth * 2;
        float cellHeight = 12f;
        xpos = xpos + timeCellWidth;

        if (strTime.equals("12AM") || strTime.equals("12PM")) {
            addTextViewToPDF(strTime.substring(2, 4), timeColor, pdfBackgroundColor, SMALL_FONT, Typeface.BOLD, xpos + 2f, SMALL_FONT_HEIGHT);
        } else {
            drawBanner(xpos, timeCellWidth, cellHeight, injectionCellColor);
        }

        // Skips the AM/PM area so the first day cell starts five cells in.
        xpos = xpos + timeCellWidth;

        for (String cellValue : cellValues) {

            switch (cellValue) {
                // Each marker is a thin strip near the top of the 12-point row: the tracked strip
                // spans 9.2 to 12 points above the row base, and the other two span 9.6 to 11.6;
                // the cursor is restored after each one.
                case TRACKED_INJECTION:
                    currentY = (float) (currentY + 9.2);
                    buildImageView(R.drawable.injection_tracked, xpos + 2f, cellWidth - 4f, 2.8f);
                    addNewLine(9.2f);
                    break;
                case EMPTY_INJECTION:
                    currentY = (float) (currentY + 9.6);
                    buildImageView(R.drawable.injection_cell_bg, xpos + 3f, cellWidth - 5f, 2f);
                    addNewLine(9.6f);
                    break;
                case UNTRACKED_INJECTION:
                    currentY = (float) (currentY + 9.6);
                    buildImageView(R.drawable.injection_untracked, xpos + 3f, cellWidth - 5f, 2f);
                    addNewLine(9.6f);
                    break;
            }

            xpos += cellWidth;
        }
    }

    /**
     * Private method to add injections date line to PDF
     *
     * @param dataArray
     * @throws IOException
     */
    private void addInjectionDateLine(String[] dataArray) throws IOException {

        // Draws a 45-point header band across the full width, with day numbers over the seven day
        // columns that follow the hours column.
        addNewLine(49);
        float xpos = LEFT_MARGIN + INJECTIONS_COLUMN_WIDTH;
        float cellHeight = 45;
        float cellWidth = PAGE_WIDTH - LEFT_MARGIN - LEFT_MARGIN;

        drawBanner(LEFT_MARGIN, cellWidth, cellHeight, pdfTableHeaderColor);
        // Lifts the day numbers 6 points inside the band.
        currentY = currentY + 6;

        for (String date : dataArray) {

            // Only the day of the month is shown; a null conversion becomes empty text, which
            // addTextViewToPDF skips.
            String dateText = DateUtils.convertDateFormat(date, "dd/MM/yyyy HH:mm", "dd");

            if (dateText == null) {
                dateText = "";
            }

            addTextViewToPDF(dateText, pdfBackgroundColor, pdfTableHeaderColor, BIGGER_FONT, Typeface.NORMAL, xpos + 25f, BIGGER_FONT_HEIGHT);
            xpos += INJECTIONS_COLUMN_WIDTH;
        }

        // Ends 29 points below the band's bottom edge (35 down after the raise of 6), where the
        // first hour row is drawn.
        addNewLine(35);
    }

    /**
     * Private method to add month title to PDF
     *
     * @param dataArray
     * @throws IOException
     */
    private void addMonthTitle(String[] dataArray) throws IOException {

        String dateText = DateUtils.convertDateFormat(dataArray[0], "dd/MM/yyyy HH:mm", "MMMM");

        // Draws a 50-point band, three symptom columns wide, 100 points below the description
        // line; injection pages use the same width.
        addNewLine(100);
        float cellHeight = 50;
        float cellWidth = SYMPTOMS_COLUMN_WIDTH * 3;
        drawBanner(LEFT_MARGIN, cellWidth, cellHeight, pdfTableHeaderColor);

        // Raises the cursor 5 points so the month name sits inside the band, centred across its
        // width by getStartingPosition.
        currentY = currentY + 5;
        // The month name comes from the first date only.
        addTextViewToPDF(dateText, pdfBackgroundColor, pdfTableHeaderColor, TITLE_FONT, Typeface.BOLD, LEFT_MARGIN + getStartingPosition(dateText, TITLE_FONT, cellWidth), TITLE_FONT_HEIGHT);
    }

    /**
     * Private method to add dates for symptoms table
     *
     * @param dateArray
     * @throws IOException
     */
    private void addDatesToSymptomsTable(String[] dateArray) throws IOException {

        // Moving down 54 after the raise of 5 places this 50-point full-width band right under the
        // month band, overlapping it by 1 point.
        addNewLine(54);

        float cellHeight = 50;
        float cellWidth = PAGE_WIDTH - LEFT_MARGIN - LEFT_MARGIN;
        // Day numbers start after the three symptom title columns, 15 points into each day column.
        float xpos = LEFT_MARGIN + (SYMPTOMS_COLUMN_WIDTH * 3);

        drawBanner(LEFT_MARGIN, cellWidth, cellHeight, pdfTableHeaderColor);
        currentY = currentY + 10f;

        for (String date : dateArray) {
            String dateText = DateUtils.convertDateFormat(date, "dd/MM/yyyy HH:mm", "dd");

            if (dateText == null) {
                dateText = "";
            }

            addTextViewToPDF(dateText, pdfBackgroundColor, pdfTableHeaderColor, BIGGER_FONT, Typeface.NORMAL, xpos + 15f, BIGGER_FONT_HEIGHT);
            xpos += SYMPTOMS_COLUMN_WIDTH;
        }

        // Returns the cursor to the band's bottom edge (raised 10, lowered 10), which is where the
        // first symptom row begins.
        addNewLine(10);
    }

    /**
     * Private method to add cells for monthly dates
     *
     * @param dataArray
     * @param cellWidth
     * @param xpos
     * @throws IOException
     */
    private void addMonthTitleMonthly(String[] dataArray, float cellWidth, float xpos) throws IOException {

        // Draws a 15-point full-width strip below the month band, with one small label centred in
        // each day cell.
        addNewLine(15);
        float cellHeight = 15;
        float bannerWidth = PAGE_WIDTH - LEFT_MARGIN - LEFT_MARGIN;
        drawBanner(LEFT_MARGIN, bannerWidth, cellHeight, pdfTableHeaderColor);

        currentY++;
        int count = 0;

        // The array's contents are ignored and each label is its 1-based position, so the header
        // reads 1 to n even when the block starts mid-month.
        for (String str : dataArray) {
            count++;
            str = "" + count;
            addTextViewToPDF(str, pdfBackgroundColor, pdfTableHeaderColor, SMALL_FONT, Typeface.NORMAL, xpos + getStartingPosition(str, SMALL_FONT, cellWidth), SMALL_FONT_HEIGHT);
            xpos += cellWidth;
        }

        // Leaves the cursor at the strip's bottom edge: raised 1 before the labels, lowered 1
        // here.
        addNewLine(1);
    }

    /**
     * Private method to add end line
     *
     * @throws IOException
     */
    private void addEndLine() throws IOException {

        // Draws the legend 40 points under the previous content: a grey swatch six points narrower
        // than one symptom column, followed by its text.
        addNewLine(40);

        float cellHeight = 20;
        float cellWidth = SYMPTOMS_COLUMN_WIDTH - 6;

        drawBanner(LEFT_MARGIN, cellWidth, cellHeight, bottomBannerColor);

        // The text starts just right of the grey swatch.
        addTextViewToPDF(context.getResources().getString(R.string.pdf_untracker_days_text), pdfBasicColorLight, pdfBackgroundColor, MAIN_FONT, Typeface.ITALIC, LEFT_MARGIN + SYMPTOMS_COLUMN_WIDTH - 1f, MAIN_FONT_HEIGHT);
    }

    /**
     * Private method to add image at title
     *
     * @param pageNumber
     * @param totalPages
     * @throws IOException
     */
    private void addTitleImage(int pageNumber, int totalPages) throws IOException {

        // On a fresh page this places the 68-point logo directly under the top margin, with its
        // top edge on the margin line.
        addNewLine(68);
        float imageWidth = 266;

        buildImageView(R.drawable.logo, LEFT_MARGIN, imageWidth, 68);
        // Raising the cursor by 40 puts the page label within the logo's height, right-aligned to
        // the margin.
        currentY += 40;

        String pageText = "Page " + pageNumber + " of " + totalPages;
        float pagetexWidth = getTextWidth(pageText, MAIN_FONT);
        float pagetexLeft = PAGE_WIDTH - (LEFT_MARGIN + pagetexWidth);

        addTextViewToPDF(pageText, pdfBasicColorLight, pdfBackgroundColor, MAIN_FONT, Typeface.NORMAL, pagetexLeft, MAIN_FONT_HEIGHT);
    }

    /**
     * Private method to add symptoms scale
     *
     * @throws IOException
     */
    private void addSymptomsScale() throws IOException {

        // Places the scale image 70 points below the last row; it is 5.3 symptom columns wide,
        // about 278 points on A4.
        addNewLine(70);

        float imageWidth = SYMPTOMS_COLUMN_WIDTH * 5.3f;
        float imageHeight = 52;

        buildImageView(R.drawable.symptoms_help, LEFT_MARGIN, imageWidth, imageHeight);
    }

    /**
     * Private method to draw each symptoms row
     *
     * @param title
     * @param cellValues
     * @param bgColor
     * @param symptomsArray
     * @throws IOException
     */
    private void drawSymptomRow(String title, String[] cellValues, int bgColor, Integer[] symptomsArray) throws IOException {

        // Day cells start after the three title columns.
        float xpos = LEFT_MARGIN + (SYMPTOMS_COLUMN_WIDTH * 3);

        // Each row is 50 points tall, and the coloured title block covers only the title columns.
        addNewLine(50);

        drawBanner(LEFT_MARGIN, SYMPTOMS_COLUMN_WIDTH * 3, 50, bgColor);
        // Raises the cursor 10 points for the title text, then lowers it back to the row's bottom
        // edge.
        currentY += 10;
        addTextViewToPDF(title, pdfBackgroundColor, bgColor, BIGGER_FONT, Typeface.BOLD, LEFT_MARGIN + 2, BIGGER_FONT_HEIGHT);
        addNewLine(10);

        for (String cellValue : cellValues) {

            // Level 0 leaves the cell blank; any other level draws its image 2 points inside the
            // cell at 46 points tall, and the cursor is restored afterwards.
            if (Integer.parseInt(cellValue) != 0) {
                currentY += 2;
                buildImageView(getSymptomDrawable(cellValue, symptomsArray), xpos + 2f, SYMPTOMS_COLUMN_WIDTH - 4f, 46f);
                addNewLine(2);
            }

            xpos += SYMPTOMS_COLUMN_WIDTH;
        }
    }

    /**
     * Private method to draw symptoms rows monthly
     *
     * @param title
     * @param cellValues
     * @param bgColor
     * @param symptomsArray
     * @param cellWidth
     * @throws IOException
     */
    private void drawSymptomRowMonthly(String title, String[] cellValues, int bgColor, Integer[] symptomsArray, float cellWidth) throws IOException {

        // Same layout as drawSymptomRow at a 16-point row height, with the title spread over four
        // cells and each image 12 points tall.
        float titleWidth = cellWidth * 4;

        addNewLine(16);

        drawBanner(LEFT_MARGIN, titleWidth, 16, bgColor);
        currentY += 0.5F;
        addTextViewToPDF(title, pdfBackgroundColor, bgColor, SMALL_FONT, Typeface.BOLD, LEFT_MARGIN + 2, SMALL_FONT_HEIGHT);
        addNewLine(0.5F);
        float xpos = LEFT_MARGIN + titleWidth;

        for (String cellValue : cellValues) {

            if (Integer.parseInt(cellValue) != 0) {
                currentY += 2;
                buildImageView(getSymptomDrawable(cellValue, symptomsArray), xpos + 2f, cellWidth - 4f, 12f);
                addNewLine(2);
            }

            xpos += cellWidth;
        }
    }

    /**
     * Private method to get symptoms drawale image
     *
     * @param drawableImageCode
     * @param symptomsArray
     * @return
     */
    private int getSymptomDrawable(String drawableImageCode, Integer[] symptomsArray) {

        // A non-numeric value throws NumberFormatException here.
        int drawableImageCodeInt = Integer.parseInt(drawableImageCode);

        // A positive level indexes the symptom's drawable array directly, so the array needs an
        // entry at every level that can be logged; for example, level 3 returns symptomsArray[3].
        // Zero or negative levels give the untracked icon.
        if (drawableImageCodeInt > 0) {
            return symptomsArray[drawableImageCodeInt];
        }

        return R.drawable.reports_portrait_untracked_icon;
    }

    /**
     * Private method to add new line
     *
     * @param distance
     */
    private void addNewLine(float distance) {
        // Subtracting moves the cursor down the page because PDF y grows upward; a negative
        // distance raises it.
        currentY -= distance;
    }

    /**
     * Private method to fetch symptoms data
     *
     * @param selectedWeekStartDate
     * @param selectedWeekEndDate
     */
    private void fetchSymptomsData(String selectedWeekStartDate, String selectedWeekEndDate) {
        // Converts the caller's "MMM dd, yyyy HH:mm" strings into the dd/MM/yyyy HH:mm form passed
        // to the database query.
        selectedWeekStartDate = DateUtils.convertDateFormat(selectedWeekStartDate, "MMM dd, yyyy HH:mm", "dd/MM/yyyy HH:mm");
        selectedWeekEndDate = DateUtils.convertDateFormat(selectedWeekEndDate, "MMM dd, yyyy HH:mm", "dd/MM/yyyy HH:mm");
        DataBaseHelper dataHandler = new DataBaseHelper(context);
        symptoms = dataHandler.fetchSymptomsDataForWeek(selectedWeekStartDate, selectedWeekEndDate);
    }

    /**
     * Private method to fetch injections data
     *
     * @param selectedWeekStartDate
     * @param selectedWeekEndDate
     */
    private void fetchInjectionsData(String selectedWeekStartDate, String selectedWeekEndDate) {
        selectedWeekStartDate = DateUtils.convertDateFormat(selectedWeekStartDate, "MMM dd, yyyy HH:mm", "dd/MM/yyyy HH:mm");
        selectedWeekEndDate = DateUtils.convertDateFormat(selectedWeekEndDate, "MMM dd, yyyy HH:mm", "dd/MM/yyyy HH:mm");
        DataBaseHelper dataHandler = new DataBaseHelper(context);
        // Injections use the helper's long-date query over the same converted range.
        injections = dataHandler.fetchInjectionsDataForWeekByLongDate(selectedWeekStartDate, selectedWeekEndDate);
    }

    /**
     * Private method to add text view to PDF file
     *
     * @param text
     * @param textColor
     * @param bgColor
     * @param textSize
     * @param textStyle
     * @param xpos
     * @param fontHeight
     * @throws IOException
     */
    private void addTextViewToPDF(String text, int textColor, int bgColor, float textSize, int textStyle, float xpos, float fontHeight) throws IOException {

        // Null or empty text draws nothing and leaves the cursor unchanged.
        if (text != null && text.length() > 0) {

            // The same TextView is reused, so each call sets every style property it relies on
            // before rendering.
            TextView tv = reportLayout.findViewById(R.id.pdf_report_text);
            tv.setText(text);
            tv.setTextColor(textColor);
            tv.setBackgroundColor(bgColor);
            tv.setTypeface(null, textStyle);
            tv.setTextSize(textSize);

            Bitmap bitmap = PDFUtility.loadBitmapFromView(tv);
            // The rendered bitmap is scaled into a box as wide as the Paint-measured text and 1.7
            // times the font's measured height, with its lower-left corner at (xpos, currentY).
            drawComponentOnPDF(xpos, currentY, getTextWidth(text, textSize), fontHeight * 1.7f, bitmap);

        }

    }

    /**
     * Private method to draw any image on PDF
     *
     * @param drawableId
     * @param xpos
     * @param width
     * @param height
     * @throws IOException
     */
    private void buildImageView(int drawableId, float xpos, float width, float height) throws IOException {
        // A new ImageView with a white background holds the decoded resource, and its rendered
        // bitmap is stretched into the given box at the current cursor.
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(pdfBackgroundColor);
        imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                drawableId));
        Bitmap imageBmp = PDFUtility.loadBitmapFromView(imageView);
        drawComponentOnPDF(xpos, currentY, width, height, imageBmp);
    }

    /**
     * Private method to draw a component on pdf
     *
     * @param x
     * @param y
     * @param width
     * @param height
     * @param bitmap
     * @throws IOException
     */
    private void drawComponentOnPDF(float x, float y, float width, float height, Bitmap bitmap) throws IOException {
        // PDFUtility turns the bitmap into a file that is read back as JPEG data; when no file
        // comes back, nothing is drawn and no error is raised.
        File imageFile = PDFUtility.getImagePath(bitmap, context);
        PDImageXObject ximage = null;

        if (imageFile != null) {
            // try-with-resources closes the file stream once the image object has been built from
            // it.
            try (FileInputStream imageStream = new FileInputStream(imageFile)) {
                ximage = JPEGFactory.createFromStream(document, imageStream);
            }
            contentStream.drawImage(ximage, x, y, width, height);
        }
    }

    /**
     * @throws IOException : this method will create page and contentStream from the document.
     */
    private void initializeResources() throws IOException {

        // The document, a first page and its stream are created here, and the first addNewPdfPage
        // call closes that stream; each table then draws on a page that addNewPdfPage adds to the
        // document.
        pdfPage = new PDPage(PDRectangle.A4);
        document = new PDDocument();
        // The two flags append to any existing page content and compress the stream.
        contentStream = new PDPageContentStream(document, pdfPage, true, true);
        PAGE_WIDTH = PDRectangle.A4.getWidth();
        PAGE_HEIGHT = PDRectangle.A4.getHeight();

        Resources resources = context.getResources();
        symptomsTitleText = resources.getString(R.string.pdf_symtom_report_text);
        injectionsTitleText = resources.getString(R.string.pdf_injection_report_text);
        weekTitleText = resources.getString(R.string.pdf_week_of_text);
        monthTitleText = resources.getString(R.string.pdf_month_of_text);
        symptomsReportText = resources.getString(R.string.pdf_share_your_symptoms_text);
        injectionsReportText = resources.getString(R.string.pdf_share_your_injections_text);

        // The Paint has to exist before the font heights below are measured.
        paint = new Paint();
        // Starts the cursor at the top margin.
        currentY = PAGE_HEIGHT - TOP_BOTTOM_MARGIN;

        // Each height is the bounding box of the same sample text at one size, not a full line
        // height.
        MAIN_FONT_HEIGHT = getTextHeight("acro tracker", MAIN_FONT);
        BIGGER_FONT_HEIGHT = getTextHeight("acro tracker", BIGGER_FONT);
        TITLE_FONT_HEIGHT = getTextHeight("acro tracker", TITLE_FONT);
        SMALL_FONT_HEIGHT = getTextHeight("acro tracker", SMALL_FONT);

        // Leave 35f layout margins on both sides and split the rest into 10 units for symptoms,
        // the symptom title column taking 3 of them
        SYMPTOMS_COLUMN_WIDTH = (PAGE_WIDTH - LEFT_MARGIN - LEFT_MARGIN) / 10f;
        // Same layout margins, with 7+1 columns for injections where the first column is the times bar
        INJECTIONS_COLUMN_WIDTH = (PAGE_WIDTH - LEFT_MARGIN - LEFT_MARGIN) / 8f;
        // reportLayout to be used for creating all the TextViews for showing text to PDF
        reportLayout = (LinearLayout) inflateLayout(R.layout.pdf_report_layout);
    }

    /**
     * Private method to get height of given text
     *
     * @param text
     * @param textSize
     * @return
     */
    private float getTextHeight(String text, float textSize) {
        // Measures with the default typeface, whatever style the text is later drawn in; the
        // result is the tight glyph bounding box.
        paint.setTextSize(textSize);
        paint.setTypeface(null);
        textDimensions = new Rect();
        paint.getTextBounds(text, 0, text.length(), textDimensions);
        return textDimensions.height();
    }

    /**
     * Private method to inflate layout
     *
     * @param layoutResId
     * @return
     */
    private View inflateLayout(int layoutResId) {
        // Inflating without a parent means the root's layout params from the XML are not applied.
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layoutResId, null);
    }

    /**
     * Private method to get width of given text
     *
     * @param text
     * @param textSize
     * @return
     */
    private float getTextWidth(String text, float textSize) {
        // Uses the same shared Paint and default typeface as getTextHeight; the width is the glyph
        // bounding box, which can differ slightly from the text's advance width.
        paint.setTextSize(textSize);
        paint.setTypeface(null);
        textDimensions = new Rect();
        paint.getTextBounds(text, 0, text.length(), textDimensions);
        return textDimensions.width();
    }

    /**
     * Private method to draw line/cell/banner
     *
     * @param originX
     * @param cellWidth
     * @param cellHeight
     * @param color
     * @throws IOException
     */
    private void drawBanner(float originX, float cellWidth, float cellHeight, int color) throws IOException {
        // Fills a rectangle whose lower-left corner is (originX, currentY) and which extends
        // cellHeight upward, so callers lower the cursor first to reserve the band.
        contentStream.setNonStrokingColor(new AWTColor(color));
        contentStream.addRect(originX, currentY, cellWidth, cellHeight);
        contentStream.fill();
    }

    /**
     * Private method to draw text in center
     *
     * @param text
     * @param textSize
     * @param cellWidth
     * @return
     */
    private float getStartingPosition(String text, float textSize, float cellWidth) {
        // Returns the offset that centres text in a cell: half the cell minus half the text width.
        // For example, a 15-point cell and 6-point-wide text give 4.5. Text wider than the cell
        // gives a negative offset.
        float centerX = cellWidth / 2F;
        float textWidth = getTextWidth(text, textSize);
        return centerX - textWidth / 2F;
    }

    /**
     * Private method to draw line
     *
     * @param xStart
     * @param yStart
     * @param xEnd
     * @param yEnd
     * @throws IOException
     */
    private void drawLine(float xStart, float yStart, float xEnd, float yEnd) throws IOException {
        // Strokes a straight light-grey line in PDF coordinates, setting the stroke colour on
        // every call.
        contentStream.setStrokingColor(new AWTColor(pdfBasicColorLight));
        contentStream.moveTo(xStart, yStart);
        contentStream.lineTo(xEnd, yEnd);
        contentStream.stroke();
    }

    /**
     * Private method to add new page
     *
     * @throws IOException
     */
    private void addNewPdfPage() throws IOException {
        // Adds the new page first, then closes the old stream and opens one on the new page, and
        // finally resets the cursor to the top margin.
        pdfPage = new PDPage(PDRectangle.A4);
        document.addPage(pdfPage);
        contentStream.close();
        contentStream = new PDPageContentStream(document, pdfPage, true, true);
        currentY = PAGE_HEIGHT - TOP_BOTTOM_MARGIN;
    }

}
