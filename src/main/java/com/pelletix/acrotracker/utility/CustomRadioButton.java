/*
 * A horizontal selector of five or six image radio buttons with left and right arrows, inflated
 * into this LinearLayout by inflateLayout. Until inflateLayout runs, ivGroupList is empty and
 * select does nothing. The chosen index lives in selectedOption. Button taps, arrow clicks and the
 * initial selection all go through select. select redraws every button with the selected or
 * unselected image, then calls the RadioButtonSelectedListener taken from the context passed to
 * inflateLayout.
 */
package com.pelletix.acrotracker.utility;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelletix.us.acrotracker.R;

import java.util.ArrayList;
import java.util.Objects;

public class CustomRadioButton extends LinearLayout {

    private static final int DEFAULT_SELECTED_IMAGE = R.drawable.radio_on;
    private static final int DEFAULT_UNSELECTED_IMAGE = R.drawable.radio_off;
    private static final int DEFAULT_LEFT_ARROW = R.drawable.left_arrow_green;
    private static final int DEFAULT_RIGHT_ARROW = R.drawable.right_arrow_green;

    /**
     * Zero-based index into ivGroupList, changed by select and by the arrow handlers.
     */
    private int selectedOption;
    private int selectedResource;
    private int unselectedResource;

    /**
     * Buttons in index order; its size, 5 or 6, bounds select and the right arrow.
     */
    private ArrayList<ImageView> ivGroupList = new ArrayList<>();
    private RadioButtonSelectedListener customRadioButtonSelectedListener;

    public CustomRadioButton(Context context) {
        super(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Initialize layout elements ids
    // Buttons groups and arrows and their listeners
    public void inflateLayout(Context context, int selectedResource, int unselectedResource,
                              int leftArrowResource, int rightArrowResource, int optionsCount) {

        // Inflates into this view. The context argument must implement
        // RadioButtonSelectedListener, or the cast below throws ClassCastException.
        LayoutInflater mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation uses this view's own context, while the listener comes from the context
        // argument, so the two may differ.
        final View layout = Objects.requireNonNull(mInflater).inflate(R.layout.custom_radio_button, this);

        customRadioButtonSelectedListener = (RadioButtonSelectedListener) context;

        ImageView ivGroup1 = layout.findViewById(R.id.iv_group_1);
        ImageView ivGroup2 = layout.findViewById(R.id.iv_group_2);
        ImageView ivGroup3 = layout.findViewById(R.id.iv_group_3);
        ImageView ivGroup4 = layout.findViewById(R.id.iv_group_4);
        ImageView ivGroup5 = layout.findViewById(R.id.iv_group_5);
        final ImageView ivGroup6 = layout.findViewById(R.id.iv_group_6);

        // Each tag equals the position the button gets in ivGroupList, and select matches against
        // that tag.
        ivGroup1.setTag(0);
        ivGroup2.setTag(1);
        ivGroup3.setTag(2);
        ivGroup4.setTag(3);
        ivGroup5.setTag(4);
        ivGroup6.setTag(5);

        // Only a count of exactly 5 hides the sixth button and leaves it out of the list; any
        // other count, such as 4 or 7, keeps all six.
        if (optionsCount == 5)
            ivGroup6.setVisibility(GONE);

        OnClickListener groupClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag that is not all digits parses to -1, which select rejects.
                select(parseInt(v.getTag().toString()));
            }
        };

        ivGroupList = new ArrayList<>();
        ivGroupList.add(ivGroup1);
        ivGroupList.add(ivGroup2);
        ivGroupList.add(ivGroup3);
        ivGroupList.add(ivGroup4);
        ivGroupList.add(ivGroup5);
        if (optionsCount != 5)
            ivGroupList.add(ivGroup6);

        for (ImageView ivBtn : ivGroupList) {
            ivBtn.setOnClickListener(groupClickListener);
        }

        ImageView ivLeftArrow = layout.findViewById(R.id.iv_arrow_left);
        ivLeftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow stops at index 0 and does nothing further.
                if (selectedOption > 0) {
                    selectedOption--;
                    select(selectedOption);
                }
            }
        });

        ImageView ivRightArrow = layout.findViewById(R.id.iv_arrow_right);
        ivRightArrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right arrow stops at the last index, 4 with five options and 5 with six.
                if (selectedOption < (ivGroupList.size() - 1)) {
                    selectedOption++;
                    select(selectedOption);
                }
            }
        });

        // set arrow images
        ivLeftArrow.setImageResource(leftArrowResource);
        ivRightArrow.setImageResource(rightArrowResource);


        this.selectedResource = selectedResource;
        this.unselectedResource = unselectedResource;

        // Starts on the first button, and through select notifies the listener once during
        // inflation.
        select(0);
    }

    // select an radio button from the group using id
    public void select(int id) {
        // Out-of-range ids, including -1 from parseInt, return without notifying the listener;
        // this also covers calls before inflateLayout, when the list is empty.
        if (id < 0 || id >= ivGroupList.size())
            return;
        setSelectedOption(id);

        for (ImageView ivBtn : ivGroupList) {
            if (ivBtn.getTag() != null && id == parseInt(ivBtn.getTag().toString()))
                ivBtn.setImageResource(selectedResource);
            else
                ivBtn.setImageResource(unselectedResource);
        }
        // Fires on every accepted select, even when the same option is chosen again.
        customRadioButtonSelectedListener.onRadioButtonSelected();
    }

    private int parseInt(String text) {
        // isDigitsOnly rejects signs, so negative and blank text return -1; a digit string beyond
        // int range makes Integer.parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim()) && TextUtils.isDigitsOnly(text)) {
            return Integer.parseInt(text);
        }

        return -1;
    }

    public int getSelectedOption() {
        return selectedOption;
    }

    private void setSelectedOption(int selectedOption) {
        this.selectedOption = selectedOption;
    }

    // Method to initialize layout elements using default values
    // Default selected image (On Radio button)
    // Default unselected image (Off Radio button)
    // Default left arrow image
    // Default right arrow image
    // Total count for radio buttons
    public void inflateLayout(Context context) {
        // Uses the green arrows, the radio on and off images and six options.
        inflateLayout(context, DEFAULT_SELECTED_IMAGE, DEFAULT_UNSELECTED_IMAGE,
                DEFAULT_LEFT_ARROW, DEFAULT_RIGHT_ARROW, 6);
    }

}
