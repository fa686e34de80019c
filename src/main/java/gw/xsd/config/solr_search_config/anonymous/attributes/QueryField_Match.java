package gw.xsd.config.solr_search_config.anonymous.attributes;

import gw.lang.SimplePropertyProcessing;

import javax.annotation.Generated;

/**
 * The type of match to use.
 */
@SimplePropertyProcessing
@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class QueryField_Match {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "", "match", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  private QueryField_Match() {
  }

  public static void set( gw.xml.XmlTypeInstance xti, gw.xsd.config.solr_search_config.enums.MatchType v ) {
    TYPE.get().set( xti, v );
  }

  public static void set( gw.xml.XmlElement owner, gw.xsd.config.solr_search_config.enums.MatchType v ) {
    TYPE.get().set( owner, v );
  }

  public static gw.xml.XmlSimpleValue createSimpleValue( gw.xsd.config.solr_search_config.enums.MatchType v ) {
    return TYPE.get().createSimpleValue( v );
  }

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlAttributeTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlAttributeTypeDataImpl>) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar( gw.xsd.config.solr_search_config.util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.attributes.QueryField_Match", "gw.xsd.config.solr_search_config", false );
}
