package com.elnovio.xsd.config.inbound_integration_config.types.complex;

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
public class Threadpool
extends AnyType {
    public static final QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "threadpool", "cii");
    public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
    public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
    public static final QName $ATTRIBUTE_QNAME_Disabled = new QName("", "disabled", "");
    public static final QName $ATTRIBUTE_QNAME_Env = new QName("", "env", "");
    private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.types.complex.Threadpool", "com.elnovio.xsd.config.inbound_integration_config", false);

    public Threadpool() {
        super(-1769479353, TYPE.get());
    }

    private Threadpool(XmlTypeInstanceState state) {
        super(-1769479353, state);
    }

    protected Threadpool(int token, XmlTypeInstanceTypeDataImpl type) {
        super(token, (XmlTypeInstanceTypeDataImpl)type);
    }

    protected Threadpool(int token, XmlTypeInstanceState state) {
        super(token, (XmlTypeInstanceState)state);
    }

    @Override
    public Threadpool get$TypeInstance() {
        return this;
    }

    public Class<? extends Threadpool> get$Class() {
        return this.getClass();
    }

    public static XmlTypeInstanceTypeData asTypeData() {
        return TYPE.get();
    }

    public final void setName(String value) {
        TYPE.get().setPropertyValue(this, "_Name", value);
    }

    public final void setDisabled(Boolean value) {
        TYPE.get().setPropertyValue(this, "_Disabled", value);
    }

    public final void setEnv(String value) {
        TYPE.get().setPropertyValue(this, "_Env", value);
    }

    @Autocreate(value=Callable.class)
    @Autoinsert
    public final String getName() {
        return (String)TYPE.get().getPropertyValue(this, "_Name");
    }

    @Autocreate(value=Callable.class)
    @Autoinsert
    public final Boolean getDisabled() {
        return (Boolean)TYPE.get().getPropertyValue(this, "_Disabled");
    }

    @Autocreate(value=Callable.class)
    @Autoinsert
    public final String getEnv() {
        return (String)TYPE.get().getPropertyValue(this, "_Env");
    }
}
