package com.elnovio.xsd.config.inbound_integration_config.types.complex;

import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Keyvaluepair_Key;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Keyvaluepair_Value;
import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value={"gw.xml.codegen.XmlCodeGenerator"})
@SimplePropertyProcessing
@SuperTypeData(value={AnyType.class})
public class Keyvaluepair
extends AnyType {
    public static final QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "keyvaluepair", "cii");
    public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
    public static final QName $ELEMENT_QNAME_Key = new QName("http://elnovio.com/config/integration/inbound", "key", "cii");
    public static final QName $ELEMENT_QNAME_Value = new QName("http://elnovio.com/config/integration/inbound", "value", "cii");
    private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.types.complex.Keyvaluepair", "com.elnovio.xsd.config.inbound_integration_config", false);

    public Keyvaluepair() {
        super(1172979245, TYPE.get());
    }

    private Keyvaluepair(XmlTypeInstanceState state) {
        super(1172979245, state);
    }

    protected Keyvaluepair(int token, XmlTypeInstanceTypeDataImpl type) {
        super(token, (XmlTypeInstanceTypeDataImpl)type);
    }

    protected Keyvaluepair(int token, XmlTypeInstanceState state) {
        super(token, (XmlTypeInstanceState)state);
    }

    @Override
    public Keyvaluepair get$TypeInstance() {
        return this;
    }

    public Class<? extends Keyvaluepair> get$Class() {
        return this.getClass();
    }

    public static XmlTypeInstanceTypeData asTypeData() {
        return TYPE.get();
    }

    public final void setKey(String value) {
        TYPE.get().setPropertyValue(this, "_Key", value);
    }

    public final void setKey_elem(Keyvaluepair_Key value) {
        TYPE.get().setPropertyValue(this, "_Key_elem", value);
    }

    public final void setValue(String value) {
        TYPE.get().setPropertyValue(this, "_Value", value);
    }

    public final void setValue_elem(Keyvaluepair_Value value) {
        TYPE.get().setPropertyValue(this, "_Value_elem", value);
    }

    @Autocreate(value=Callable.class)
    @Autoinsert
    public final String getKey() {
        return (String)TYPE.get().getPropertyValue(this, "_Key");
    }

    @Autocreate(value=Callable.class)
    @Autoinsert
    public final Keyvaluepair_Key getKey_elem() {
        return (Keyvaluepair_Key)TYPE.get().getPropertyValue(this, "_Key_elem");
    }

    @Autocreate(value=Callable.class)
    @Autoinsert
    public final String getValue() {
        return (String)TYPE.get().getPropertyValue(this, "_Value");
    }

    @Autocreate(value=Callable.class)
    @Autoinsert
    public final Keyvaluepair_Value getValue_elem() {
        return (Keyvaluepair_Value)TYPE.get().getPropertyValue(this, "_Value_elem");
    }
}
