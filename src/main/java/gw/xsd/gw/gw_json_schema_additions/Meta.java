package gw.xsd.gw.gw_json_schema_additions;

import gw.xml.XmlNamespace;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class Meta {

  public static final QName $QNAME = new QName( "http://elnovio.com/xsd/json", "meta", "gwjson" );

  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/xsd/json", "gwjson" );

  private Meta() {
  }

}
