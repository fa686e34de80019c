package gw.xsd.config.solr_search_config;

import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlSchemaAccess;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class util {

  public static final XmlSchemaAccess<gw.xsd.w3c.xmlschema.Schema> SchemaAccess = CodegenRuntimeSupport.getLazyXmlSchemaAccess( "pl", "gw.xsd.config.solr_search_config" );

  private util() {
  }

}
