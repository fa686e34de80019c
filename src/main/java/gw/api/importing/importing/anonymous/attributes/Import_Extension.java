package gw.api.importing.importing.anonymous.attributes;

import gw.api.importing.importing.util;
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

@SimplePropertyProcessing
@Generated(value = "gw.xml.codegen.XmlCodeGenerator" )
public final class Import_Extension {
  public static final QName $QNAME = new QName( "", "extension", "" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "", "" );

  private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.api.importing.importing.anonymous.attributes.Import_Extension", "gw.api.importing.importing", false );

  private Import_Extension() {}


  public static void set(XmlTypeInstance xmltypeinstance, Integer value) {
    TYPE.get().set( xmltypeinstance, value );
  }

  public static void set(XmlElement xmlelement, Integer value) {
    TYPE.get().set( xmlelement, value );
  }

  public static XmlSimpleValue createSimpleValue(Integer value) {
    return TYPE.get().createSimpleValue(value);
  }

}
