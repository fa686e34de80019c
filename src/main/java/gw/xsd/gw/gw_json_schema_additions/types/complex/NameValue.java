package gw.xsd.gw.gw_json_schema_additions.types.complex;

import gw.xml.XmlNamespace;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class NameValue {

  public static final QName $QNAME = new QName( "http://elnovio.com/xsd/json", "NameValue", "gwjson" );

  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/xsd/json", "gwjson" );

  public static final QName $ATTRIBUTE_QNAME_Name = new QName( "", "name", "" );

  public static final QName $ATTRIBUTE_QNAME_Value = new QName( "", "value", "" );

  private NameValue() {
  }

}
