package com.pelletix.acrotracker.injection;

import java.io.Serializable;

/**
 * Passed between screens as the "area" Serializable extra. The fixed serialVersionUID keeps
 * serialized data readable while the fields stay the same. The name may be null or empty;
 * SelectedPartActivity rejects such values.
 */
public class SelectedPartInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private BodyPosition bodyPosition;
    private String name;

    /**
     * Instantiates a new selected part info.
     *
     * @param name the name
     */
    public SelectedPartInfo(String name) {

        // Defaults to the front view of the body.
        init(BodyPosition.FRONT, name);
    }

    /**
     * Instantiates a new selected part info.
     *
     * @param bodyPosition the body position
     * @param name         the name
     */
    public SelectedPartInfo(BodyPosition bodyPosition, String name) {
        init(bodyPosition, name);
    }

    /**
     * Initializes the fields.
     *
     * @param bodyPosition the body position
     * @param name         the name
     */
    private void init(BodyPosition bodyPosition, String name) {
        this.bodyPosition = bodyPosition;
        this.name = name;
    }

    /**
     * Gets the body position.
     *
     * @return the body position
     */
    public BodyPosition getBodyPosition() {
        return bodyPosition;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "SelectedPartInfo [bodyPosition=" + bodyPosition + ", name="
                + name + "]";
    }


}
