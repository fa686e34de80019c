/*
 * Enumerates the three scriptability levels, each paired with a description returned through
 * getDescription for EnumWithDescription; constant names are lowercase, the spelling used by the
 * default text "all" in ScalarColumnNode.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.EnumWithDescription;

public enum ScriptabilityType implements EnumWithDescription {

    all("exposed to all scripting"),
    hidden("not exposed to scripting"),
    doesNotExist("not exposed to scripting or in the java stub interface");

    ScriptabilityType(String description) {
        _description = description;
    }

    public String getDescription() {
        return _description;
    }

    private String _description;
}
