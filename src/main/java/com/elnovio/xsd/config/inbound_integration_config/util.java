package com.elnovio.xsd.config.inbound_integration_config;

import gw.lang.SimplePropertyProcessing;
import gw.xsd.w3c.xmlschema.Schema;

import javax.annotation.Generated;

@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal", "UNUSED_SYMBOL", "RedundantCast"})
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class util {
  public final static gw.xml.XmlSchemaAccess<Schema> SchemaAccess = (gw.xml.XmlSchemaAccess<gw.xsd.w3c.xmlschema.Schema>)gw.internal.xml.codegen.CodegenRuntimeSupport.getLazyXmlSchemaAccess("pl", "com.elnovio.xsd.config.inbound_integration_config");
  
  private util() {
    
  }
}
