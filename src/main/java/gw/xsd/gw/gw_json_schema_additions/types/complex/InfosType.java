package gw.xsd.gw.gw_json_schema_additions.types.complex;

import gw.xml.XmlNamespace;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class InfosType {

  public static final QName $QNAME = new QName( "http://elnovio.com/xsd/json", "InfosType", "gwjson" );

  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/xsd/json", "gwjson" );

  public static final QName $ELEMENT_QNAME_Info = new QName( "http://elnovio.com/xsd/json", "info", "gwjson" );

  private InfosType() {
  }

}
