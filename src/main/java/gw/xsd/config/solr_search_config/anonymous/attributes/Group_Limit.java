package gw.xsd.config.solr_search_config.anonymous.attributes;

import gw.lang.SimplePropertyProcessing;

import javax.annotation.Generated;

/**
 * The limit on the number of grouped entries per group
 */
@SimplePropertyProcessing
@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class Group_Limit {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "", "limit", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  private Group_Limit() {
  }

  public static void set( gw.xml.XmlTypeInstance xti, java.math.BigInteger v ) {
    TYPE.get().set( xti, v );
  }

  public static void set( gw.xml.XmlElement owner, java.math.BigInteger v ) {
    TYPE.get().set( owner, v );
  }

  public static gw.xml.XmlSimpleValue createSimpleValue( java.math.BigInteger v ) {
    return TYPE.get().createSimpleValue( v );
  }

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlAttributeTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlAttributeTypeDataImpl>) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar( gw.xsd.config.solr_search_config.util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.attributes.Group_Limit", "gw.xsd.config.solr_search_config", false );
}
