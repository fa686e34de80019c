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
public final class FilterTerm_Encoded {

  public static final QName $QNAME = new QName( "", "encoded", "" );

  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "", "" );

  private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.attributes.FilterTerm_Encoded", "gw.xsd.config.solr_search_config", false );

  private FilterTerm_Encoded() {
  }

  public static void set( XmlTypeInstance instance, Boolean value ) {
    TYPE.get().set( instance, value );
  }

  public static void set( XmlElement element, Boolean value ) {
    TYPE.get().set( element, value );
  }

  public static XmlSimpleValue createSimpleValue( Boolean value ) {
    return TYPE.get().createSimpleValue( value );
  }

}
