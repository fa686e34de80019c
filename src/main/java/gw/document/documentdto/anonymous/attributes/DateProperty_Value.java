package gw.document.documentdto.anonymous.attributes;

import gw.document.documentdto.util;
import gw.internal.xml.XmlAttributeTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlNamespace;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;

import java.util.Date;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value={"gw.xml.codegen.XmlCodeGenerator"})
@SimplePropertyProcessing
public final class DateProperty_Value {
    public static final QName $QNAME = new QName("", "Value", "");
    public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
    private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "gw.document.documentdto.anonymous.attributes.DateProperty_Value", "gw.document.documentdto", false);

    private DateProperty_Value() {
    }

    public static void set(XmlTypeInstance target, Date value) {
        ((XmlAttributeTypeDataImpl)TYPE.get()).set(target, value);
    }

    public static void set(XmlElement target, Date value) {
        ((XmlAttributeTypeDataImpl)TYPE.get()).set(target, value);
    }

    public static XmlSimpleValue createSimpleValue(Date value) {
        return ((XmlAttributeTypeDataImpl)TYPE.get()).createSimpleValue(value);
    }
}
