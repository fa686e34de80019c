package gw.xsd.config.solr_search_config.anonymous.attributes;

import gw.lang.SimplePropertyProcessing;

import javax.annotation.Generated;

/**
 * The name of the encoder to use for the term to be searched.
 */
@SimplePropertyProcessing
@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class QueryTerm_Encoder {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "", "encoder", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  private QueryTerm_Encoder() {
  }

  public static void set( gw.xml.XmlTypeInstance xti, java.lang.String v ) {
    TYPE.get().set( xti, v );
  }

  public static void set( gw.xml.XmlElement owner, java.lang.String v ) {
    TYPE.get().set( owner, v );
  }

  public static gw.xml.XmlSimpleValue createSimpleValue( java.lang.String v ) {
    return TYPE.get().createSimpleValue( v );
  }

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlAttributeTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlAttributeTypeDataImpl>) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar( gw.xsd.config.solr_search_config.util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.attributes.QueryTerm_Encoder", "gw.xsd.config.solr_search_config", false );
}
