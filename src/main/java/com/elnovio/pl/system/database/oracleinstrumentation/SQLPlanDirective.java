/*
 * Immutable record of one SQL plan directive as applied to a single table, holding its identifier,
 * target subobject and type, descriptive text and three timestamps. Every value is set once by the
 * constructor and returned unchanged by its getter. Nothing is parsed, checked or converted, so
 * null or empty strings pass through exactly as given.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.Date;

public class SQLPlanDirective {
    private final String _tableName;
    private final String _directiveID;
    private final String _subobjectName;
    private final String _objectType;
    private final String _notes;
    private final String _type;
    private final String _state;
    private final String _reason;
    private final Date _created;
    private final Date _lastModified;
    private final Date _lastUsed;
    private final String _autoDrop;

    /**
     * Takes twelve values by position, ten of them Strings, so arguments in the wrong order
     * compile and are stored silently. SQLPlanDirectiveGroup files each instance under its
     * tableName.
     */
    public SQLPlanDirective(final String tableName, final String directiveID, final String subobjectName, final String objectType, final String notes, final String type, final String state, final String reason, final Date created, final Date lastModified, final Date lastUsed, final String autoDrop) {
        _tableName = tableName;
        _directiveID = directiveID;
        _subobjectName = subobjectName;
        _objectType = objectType;
        _notes = notes;
        _type = type;
        _state = state;
        _reason = reason;
        _created = created;
        _lastModified = lastModified;
        _lastUsed = lastUsed;
        _autoDrop = autoDrop;
    }

    public String getTableName() {
        return _tableName;
    }

    public String getDirectiveID() {
        return _directiveID;
    }

    public String getSubobjectName() {
        return _subobjectName;
    }

    public String getObjectType() {
        return _objectType;
    }

    public String getNotes() {
        return _notes;
    }

    public String getType() {
        return _type;
    }

    public String getState() {
        return _state;
    }

    public String getReason() {
        return _reason;
    }

    public Date getCreated() {
        return _created;
    }

    public Date getLastModified() {
        return _lastModified;
    }

    public Date getLastUsed() {
        return _lastUsed;
    }

    public String getAutoDrop() {
        return _autoDrop;
    }
}
