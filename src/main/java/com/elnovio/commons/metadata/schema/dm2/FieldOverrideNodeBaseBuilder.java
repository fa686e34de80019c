/*
 * Fluent builder base for field-override nodes; it only sets the NAME attribute and returns the
 * concrete builder type.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.xml.XMLNodeBuilderBase;

abstract class FieldOverrideNodeBaseBuilder<T extends FieldOverrideNodeBase, B extends FieldOverrideNodeBaseBuilder<T, B>>
        extends XMLNodeBuilderBase<T, B> {
    protected FieldOverrideNodeBaseBuilder(Class<T> nodeClass) {
        super(nodeClass);
    }

    public B withName(String name) {
        return set(FieldOverrideNodeBase.NAME, name);
    }
}
