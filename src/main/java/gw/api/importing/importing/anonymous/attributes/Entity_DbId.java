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
public final class Entity_DbId {
  public static final QName $QNAME = new QName( "", "db-id", "" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "", "" );

  private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.api.importing.importing.anonymous.attributes.Entity_DbId", "gw.api.importing.importing", false );

  private Entity_DbId() {}


  public static void set(XmlTypeInstance xmltypeinstance, Long value) {
    TYPE.get().set( xmltypeinstance, value );
  }

  public static void set(XmlElement xmlelement, Long value) {
    TYPE.get().set( xmlelement, value );
  }

  public static XmlSimpleValue createSimpleValue(Long value) {
    return TYPE.get().createSimpleValue(value);
  }

}
