/*
 * Builds TypekeyNode instances fluently on top of FieldNodeBaseBuilder. Each with-method sets one
 * TypekeyNode attribute and returns this builder for chaining.
 */
package com.elnovio.commons.metadata.schema.dm2;

class TypekeyNodeBuilder extends FieldNodeBaseBuilder<TypekeyNode, TypekeyNodeBuilder> {

    public  TypekeyNodeBuilder() {
        super(TypekeyNode.class);
    }

    public TypekeyNodeBuilder withTypelist(String typelist) {
        return set(TypekeyNode.TYPELIST, typelist);
    }

    public TypekeyNodeBuilder withNullOK(boolean nullOK) {
        return set(TypekeyNode.NULLOK, nullOK);
    }

    public TypekeyNodeBuilder withCreateHistogram(boolean createHistogram) {
        return set(TypekeyNode.CREATEHISTOGRAM, createHistogram);
    }

}
