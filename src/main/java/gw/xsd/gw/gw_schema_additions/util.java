package gw.xsd.gw.gw_schema_additions;

import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.xml.XmlSchemaAccess;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class util {

  public static final XmlSchemaAccess<gw.xsd.w3c.xmlschema.Schema> SchemaAccess = CodegenRuntimeSupport.getLazyXmlSchemaAccess( "pl", "gw.xsd.gw.gw_schema_additions" );

  private util() {
  }

}
