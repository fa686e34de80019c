/*
 * Categories of diff, each carrying the display name that getDisplayName returns.
 */
package com.elnovio.commons.apidiff;

public enum DiffCategory {
    API("API"),
    DISPLAY_KEY("Display Keys"),
    ENTITY("Entities"),
    TYPEKEY("Type Keys"),
    PERM("Permissions"),
    PCF("PCF");

    private String _displayName;

    private DiffCategory(String displayName) {
        _displayName = displayName;
    }

    public String getDisplayName() {
        return _displayName;
    }
}
