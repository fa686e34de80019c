package gw.xsd.elnovio.soapheaders;

import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.xml.XmlSchemaAccess;

import javax.annotation.Generated;

/**
 * Statically holds onto the type-data of this schema: the SOAP headers web service calls carry.
 */
@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class util {
  public static final XmlSchemaAccess<gw.xsd.w3c.xmlschema.Schema> SchemaAccess = CodegenRuntimeSupport.getLazyXmlSchemaAccess( "pl", "gw.xsd.elnovio.soapheaders" );
  private util() {
  }
}
