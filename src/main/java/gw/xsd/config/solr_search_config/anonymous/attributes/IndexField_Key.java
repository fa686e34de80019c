package gw.xsd.config.solr_search_config.anonymous.attributes;

import gw.lang.SimplePropertyProcessing;

import javax.annotation.Generated;

/**
 * Indicates that the defined field is a "key" field.
 */
@SimplePropertyProcessing
@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class IndexField_Key {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "", "key", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  private IndexField_Key() {
  }

  public static void set( gw.xml.XmlTypeInstance xti, java.lang.Boolean v ) {
    TYPE.get().set( xti, v );
  }

  public static void set( gw.xml.XmlElement owner, java.lang.Boolean v ) {
    TYPE.get().set( owner, v );
  }

  public static gw.xml.XmlSimpleValue createSimpleValue( java.lang.Boolean v ) {
    return TYPE.get().createSimpleValue( v );
  }

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlAttributeTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlAttributeTypeDataImpl>) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar( gw.xsd.config.solr_search_config.util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.attributes.IndexField_Key", "gw.xsd.config.solr_search_config", false );
}
