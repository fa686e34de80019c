package com.elnovio.xsd.config.inbound_integration_config.types.simple;

import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value={"gw.xml.codegen.XmlCodeGenerator"})
@SimplePropertyProcessing
@SuperTypeData(value={gw.xsd.w3c.xmlschema.types.simple.String.class})
public class NonEmptyString
extends XmlTypeInstance {
    public static final QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "nonEmptyString", "cii");
    public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
    private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString", "com.elnovio.xsd.config.inbound_integration_config", false);

    public NonEmptyString() {
        super(-1270974038, TYPE.get());
    }

    public NonEmptyString(String str) {
        this();
        this.setValue(str);
    }

    private NonEmptyString(XmlTypeInstanceState state) {
        super(-1270974038, state);
    }

    @Override
    public NonEmptyString get$TypeInstance() {
        return this;
    }

    public Class<? extends NonEmptyString> get$Class() {
        return this.getClass();
    }

    public static XmlTypeInstanceTypeData asTypeData() {
        return TYPE.get();
    }

    public final void setValue(String value) {
        TYPE.get().setPropertyValue(this, "Value", value);
    }

    public final void set$Value(String value) {
        TYPE.get().setPropertyValue(this, "Value", value);
    }

    @Autocreate(value=Callable.class)
    @Autoinsert
    public final String getValue() {
        return (String)TYPE.get().getPropertyValue(this, "Value");
    }

    @Autocreate(value=Callable.class)
    @Autoinsert
    public final String get$Value() {
        return (String)TYPE.get().getPropertyValue(this, "Value");
    }
}
