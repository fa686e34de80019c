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

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value={"gw.xml.codegen.XmlCodeGenerator"})
@SimplePropertyProcessing
public final class Document_Author {
    public static final QName $QNAME = new QName("", "Author", "");
    public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
    private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "gw.document.documentdto.anonymous.attributes.Document_Author", "gw.document.documentdto", false);

    private Document_Author() {
    }

    public static void set(XmlTypeInstance target, String value) {
        ((XmlAttributeTypeDataImpl)TYPE.get()).set(target, value);
    }

    public static void set(XmlElement target, String value) {
        ((XmlAttributeTypeDataImpl)TYPE.get()).set(target, value);
    }

    public static XmlSimpleValue createSimpleValue(String value) {
        return ((XmlAttributeTypeDataImpl)TYPE.get()).createSimpleValue(value);
    }
}
