package gw.xsd.gw.gw_pl_wsdl_additions;

import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.xml.XmlSchemaAccess;

import javax.annotation.Generated;

/**
 * Statically holds onto the type-data of this schema: the platform's additions to published WSDLs.
 */
@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class util {
  public static final XmlSchemaAccess<gw.xsd.w3c.xmlschema.Schema> SchemaAccess = CodegenRuntimeSupport.getLazyXmlSchemaAccess( "pl", "gw.xsd.gw.gw_pl_wsdl_additions" );
  private util() {
  }
}
