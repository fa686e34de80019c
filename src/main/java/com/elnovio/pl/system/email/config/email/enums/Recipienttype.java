package com.elnovio.pl.system.email.config.email.enums;

import com.elnovio.pl.system.email.config.email.util;

import gw.internal.xml.XmlEnumerationTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.IXmlSchemaEnumValue;
import gw.xml.XmlSimpleValue;

import javax.annotation.Generated;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public enum Recipienttype implements IXmlSchemaEnumValue {
    TO("TO"),
    CC("CC"),
    BCC("BCC");

    private static final LockingLazyVar<XmlEnumerationTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.enums.Recipienttype", "com.elnovio.pl.system.email.config.email", false);
    private final String stringValue;

    Recipienttype(String value) {
        this.stringValue = value;
    }

    public static final Recipienttype forValue(String code) {
        return (Recipienttype)((XmlEnumerationTypeDataImpl)TYPE.get()).cg_forValue(code);
    }

    public final XmlSimpleValue getSimpleValue() {
        return ((XmlEnumerationTypeDataImpl)TYPE.get()).getEnumSimpleValue(this);
    }

    public final String getStringValue() {
        return this.stringValue;
    }

    public final String getSerializedValue() {
        return this.getStringValue();
    }

    public final String getValue() {
        return (String)((XmlEnumerationTypeDataImpl)TYPE.get()).getEnumSimpleValue(this).getValue();
    }

    public final String getGosuValue() {
        return this.getValue();
    }

    public final String getCode() {
        return this.name();
    }

    public final int getOrdinal() {
        return this.ordinal();
    }

    public final String toString() {
        return this.stringValue;
    }

    public static final Recipienttype forGosuValue(String code) {
        return forValue(code);
    }
}
