/*
 * Fluent builder base for field nodes. Each with method sets one attribute declared on
 * FieldNodeBase and returns the concrete builder type B. This lets chained calls on subclasses
 * keep their own methods available.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.xml.XMLNodeBuilderBase;

abstract class FieldNodeBaseBuilder<T extends FieldNodeBase, B extends FieldNodeBaseBuilder<T, B>> extends XMLNodeBuilderBase<T, B> {
    /**
     * The node class tells the base builder which node type to instantiate.
     */
    protected FieldNodeBaseBuilder(Class<T> nodeClass) {
        super(nodeClass);
    }

    public B withName(String name) {
        return set(FieldNodeBase.NAME, name);
    }

    public B withExportable(boolean exportable) {
        return set(FieldNodeBase.EXPORTABLE, exportable);
    }

    public B withDesc(String desc) {
        return set(FieldNodeBase.DESC, desc);
    }

    public B withGetterScriptability(ScriptabilityType scriptability) {
        return set(FieldNodeBase.GETTER_SCRIPTABILITY, scriptability);
    }

    public B withSetterScriptability(ScriptabilityType scriptability) {
        return set(FieldNodeBase.SETTER_SCRIPTABILITY, scriptability);
    }

    public B withGenerateCode(boolean generateCode) {
        return set(FieldNodeBase.GENERATE_CODE, generateCode);
    }
}
