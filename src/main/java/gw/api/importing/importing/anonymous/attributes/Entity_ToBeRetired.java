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
public final class Entity_ToBeRetired {
  public static final QName $QNAME = new QName( "", "to-be-retired", "" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "", "" );

  private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.api.importing.importing.anonymous.attributes.Entity_ToBeRetired", "gw.api.importing.importing", false );

  private Entity_ToBeRetired() {}


  public static void set(XmlTypeInstance xmltypeinstance, Boolean value) {
    TYPE.get().set( xmltypeinstance, value );
  }

  public static void set(XmlElement xmlelement, Boolean value) {
    TYPE.get().set( xmlelement, value );
  }

  public static XmlSimpleValue createSimpleValue(Boolean value) {
    return TYPE.get().createSimpleValue(value);
  }

}
