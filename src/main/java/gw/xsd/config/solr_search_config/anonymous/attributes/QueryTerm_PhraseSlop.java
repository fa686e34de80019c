package gw.xsd.config.solr_search_config.anonymous.attributes;

import gw.lang.SimplePropertyProcessing;

import javax.annotation.Generated;

/**
 * The phrase slop of the term.
 */
@SimplePropertyProcessing
@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class QueryTerm_PhraseSlop {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "", "phraseSlop", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  private QueryTerm_PhraseSlop() {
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

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlAttributeTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlAttributeTypeDataImpl>) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar( gw.xsd.config.solr_search_config.util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.attributes.QueryTerm_PhraseSlop", "gw.xsd.config.solr_search_config", false );
}
