package gw.xsd.gw.gw_schema_additions.attributes;

import gw.xml.XmlNamespace;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class Type {

  public static final QName $QNAME = new QName( "http://elnovio.com/xsd", "type", "gw" );

  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/xsd", "gw" );

  private Type() {
  }

}
