package com.elnovio.pl.system.email.config.email.types.simple;

import com.elnovio.pl.system.email.config.email.util;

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
import gw.xsd.w3c.xmlschema.types.simple.NMTOKEN;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(NMTOKEN.class)
public class Recipienttype extends XmlTypeInstance {
    public static final QName $QNAME = new QName("", "recipienttype", "");
    public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
    private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.types.simple.Recipienttype", "com.elnovio.pl.system.email.config.email", false);

    public Recipienttype() {
        super(1189079761, (XmlTypeInstanceTypeDataImpl)TYPE.get());
    }

    public Recipienttype(com.elnovio.pl.system.email.config.email.enums.Recipienttype value) {
        this();
        this.setValue(value);
    }

    private Recipienttype(XmlTypeInstanceState state) {
        super(1189079761, state);
    }

    public static XmlTypeInstanceTypeData asTypeData() {
        return (XmlTypeInstanceTypeData)TYPE.get();
    }

    public Class<? extends Recipienttype> get$Class() {
        return this.getClass();
    }

    public final void setValue(com.elnovio.pl.system.email.config.email.enums.Recipienttype $value) {
        ((XmlTypeInstanceTypeDataImpl)TYPE.get()).setPropertyValue(this, "Value", $value);
    }

    public final void set$Value(com.elnovio.pl.system.email.config.email.enums.Recipienttype $value) {
        ((XmlTypeInstanceTypeDataImpl)TYPE.get()).setPropertyValue(this, "Value", $value);
    }

    @Autocreate(value = Callable.class)
    @Autoinsert
    public final com.elnovio.pl.system.email.config.email.enums.Recipienttype getValue() {
        return (com.elnovio.pl.system.email.config.email.enums.Recipienttype)((XmlTypeInstanceTypeDataImpl)TYPE.get()).getPropertyValue(this, "Value");
    }

    @Autocreate(value = Callable.class)
    @Autoinsert
    public final com.elnovio.pl.system.email.config.email.enums.Recipienttype get$Value() {
        return (com.elnovio.pl.system.email.config.email.enums.Recipienttype)((XmlTypeInstanceTypeDataImpl)TYPE.get()).getPropertyValue(this, "Value");
    }

    public Recipienttype get$TypeInstance() {
        return this;
    }
}
