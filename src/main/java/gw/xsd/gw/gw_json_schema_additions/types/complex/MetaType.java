package gw.xsd.gw.gw_json_schema_additions.types.complex;

import gw.xml.XmlNamespace;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class MetaType {

  public static final QName $QNAME = new QName( "http://elnovio.com/xsd/json", "MetaType", "gwjson" );

  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/xsd/json", "gwjson" );

  public static final QName $ELEMENT_QNAME_Constraints = new QName( "http://elnovio.com/xsd/json", "constraints", "gwjson" );

  public static final QName $ELEMENT_QNAME_Infos = new QName( "http://elnovio.com/xsd/json", "infos", "gwjson" );

  private MetaType() {
  }

}
