/*
 * Reads an override element that can change a typekey's nullok and default settings. Because
 * nullok has no declared default here, getNullok returns null when the attribute is absent, which
 * separates "not overridden" from false.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class TypekeyOverrideNode extends FieldOverrideNodeBase {

    public static final XMLAttributeDeclaration<Boolean> NULLOK = XMLNodeMetadataBuilder.attribute("nullok", Boolean.class)
            .build();

    public static final XMLAttributeDeclaration<String> DEFAULT = XMLNodeMetadataBuilder.attribute("default", String.class)
            .asSubType("nmtoken")
            .build();

    @Override
    public String getDefaultElementName() {
        return "typekey-override";
    }

    public Boolean getNullok() {
        final String str = getAttributeValue(NULLOK);
        return str == null ? null : Boolean.valueOf(str);
    }

    public String getDefault() {
        return getAttributeValue(DEFAULT);
    }

}
