/*
 * Entity field that also reports separate getter and setter scriptability.
 */
package com.elnovio.pl.metadata.codegen.metadata;

import com.elnovio.datamodel.ScriptabilityType;

public interface EntityScriptableField extends EntityField {
    ScriptabilityType getGetterScriptability();

    ScriptabilityType getSetterScriptability();
}
