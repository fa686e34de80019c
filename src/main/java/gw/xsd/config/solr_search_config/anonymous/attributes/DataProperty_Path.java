package gw.xsd.config.solr_search_config.anonymous.attributes;

import gw.internal.xml.XmlAttributeTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlNamespace;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;
import gw.xsd.config.solr_search_config.util;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class DataProperty_Path {

  public static final QName $QNAME = new QName( "", "path", "" );

  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "", "" );

  private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.attributes.DataProperty_Path", "gw.xsd.config.solr_search_config", false );

  private DataProperty_Path() {
  }

  public static void set( XmlTypeInstance instance, String value ) {
    TYPE.get().set( instance, value );
  }

  public static void set( XmlElement element, String value ) {
    TYPE.get().set( element, value );
  }

  public static XmlSimpleValue createSimpleValue( String value ) {
    return TYPE.get().createSimpleValue( value );
  }

}
