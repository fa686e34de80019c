package gw.xsd.config.suite.suite_config;

import gw.lang.SimplePropertyProcessing;

@SimplePropertyProcessing
@javax.annotation.Generated(value = "gw.xml.codegen.XmlCodeGenerator")
public final class util
{
  
  public static final gw.xml.XmlSchemaAccess<gw.xsd.w3c.xmlschema.Schema> SchemaAccess = gw.internal.xml.codegen.CodegenRuntimeSupport.getLazyXmlSchemaAccess( "pl", "gw.xsd.config.suite.suite_config");
  private util()
  {
  }
}
