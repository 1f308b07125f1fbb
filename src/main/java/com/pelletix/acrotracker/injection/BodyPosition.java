/*
 * Front and back views of the body, each with a display label that also serves as the key for the
 * matching body map.
 */
package com.pelletix.acrotracker.injection;

public enum BodyPosition {

    FRONT, BACK;

    private static final String STR_FRONT = "Front";
    private static final String STR_BACK = "Back";

    public static String getBodyPosition(BodyPosition bodyPosition) {

        String bodyPositionStr = null;

        // A null argument throws here, because switching on a null enum throws.
        switch (bodyPosition) {

            case FRONT:
                bodyPositionStr = STR_FRONT;
                break;

            case BACK:
                bodyPositionStr = STR_BACK;
                break;

            default:
                break;
        }

        return bodyPositionStr;
    }

}
