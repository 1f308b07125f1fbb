/*
 * Body sites for injections, with a lookup from a display label to the matching constant.
 */
package com.pelletix.acrotracker.injection;

import android.text.TextUtils;

public enum BodyPart {

    LEFT_ABDOMEN, RIGHT_ABDOMEN, LEFT_ARM, RIGHT_ARM, LEFT_LEG, RIGHT_LEG, LEFT_BUTTOCK, RIGHT_BUTTOCK;

    private static final String STR_LEFT_ABDOMEN = "Left Abdomen";
    private static final String STR_RIGHT_ABDOMEN = "Right Abdomen";
    private static final String STR_LEFT_ARM = "Left Arm";
    private static final String STR_RIGHT_ARM = "Right Arm";
    private static final String STR_LEFT_LEG = "Left Leg";
    private static final String STR_RIGHT_LEG = "Right Leg";
    private static final String STR_RIGHT_BUTTOCK = "Right Buttock";
    private static final String STR_LEFT_BUTTOCK = "Left Buttock";

    /**
     * Matches the label ignoring case, so "right leg" gives RIGHT_LEG. A null, empty or unknown
     * label such as "Neck" falls back to LEFT_ARM, so callers cannot tell a real left arm from a
     * failed match.
     */
    public static BodyPart getBodyPart(String area) {
        BodyPart bodyPart = LEFT_ARM;

        if (!TextUtils.isEmpty(area)) {
            if (area.equalsIgnoreCase(STR_LEFT_ABDOMEN)) {
                bodyPart = LEFT_ABDOMEN;
            } else if (area.equalsIgnoreCase(STR_RIGHT_ABDOMEN)) {
                bodyPart = RIGHT_ABDOMEN;
            } else if (area.equalsIgnoreCase(STR_LEFT_ARM)) {
                bodyPart = LEFT_ARM;
            } else if (area.equalsIgnoreCase(STR_RIGHT_ARM)) {
                bodyPart = RIGHT_ARM;
            } else if (area.equalsIgnoreCase(STR_LEFT_LEG)) {
                bodyPart = LEFT_LEG;
            } else if (area.equalsIgnoreCase(STR_RIGHT_LEG)) {
                bodyPart = RIGHT_LEG;
            } else if (area.equalsIgnoreCase(STR_LEFT_BUTTOCK)) {
                bodyPart = LEFT_BUTTOCK;
            } else if (area.equalsIgnoreCase(STR_RIGHT_BUTTOCK)) {
                bodyPart = RIGHT_BUTTOCK;
            }
        }

        return bodyPart;

    }

}
