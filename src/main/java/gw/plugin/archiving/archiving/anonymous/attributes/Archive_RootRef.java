package gw.plugin.archiving.archiving.anonymous.attributes;

import gw.internal.xml.XmlAttributeTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.plugin.archiving.archiving.util;
import gw.xml.XmlElement;
import gw.xml.XmlNamespace;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * RootRef.
 */
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class Archive_RootRef {

  public static final QName $QNAME = new QName("", "root-ref", "");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");

  private Archive_RootRef() {
  }

  private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = new InitTypeLockingLazyVar(
          util.SchemaAccess, "gw.plugin.archiving.archiving.anonymous.attributes.Archive_RootRef", "gw.plugin.archiving.archiving", false);


  public static void set(final XmlTypeInstance typeInstance, final XmlElement newValue) {
    TYPE.get().set(typeInstance, newValue);
  }


  public static void set(final XmlElement element, final XmlElement newValue) {
    TYPE.get().set(element, newValue);
  }


  public static XmlSimpleValue createSimpleValue(final XmlElement newSimpleValue) {
    return TYPE.get().createSimpleValue((newSimpleValue));
  }

}
