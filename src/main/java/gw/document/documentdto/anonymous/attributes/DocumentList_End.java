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
public final class DocumentList_End {
    public static final QName $QNAME = new QName("", "end", "");
    public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
    private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "gw.document.documentdto.anonymous.attributes.DocumentList_End", "gw.document.documentdto", false);

    private DocumentList_End() {
    }

    public static void set(XmlTypeInstance target, Integer value) {
        ((XmlAttributeTypeDataImpl)TYPE.get()).set(target, value);
    }

    public static void set(XmlElement target, Integer value) {
        ((XmlAttributeTypeDataImpl)TYPE.get()).set(target, value);
    }

    public static XmlSimpleValue createSimpleValue(Integer value) {
        return ((XmlAttributeTypeDataImpl)TYPE.get()).createSimpleValue(value);
    }
}
