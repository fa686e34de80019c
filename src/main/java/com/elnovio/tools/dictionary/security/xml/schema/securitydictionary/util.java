package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary;

import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlSchemaAccess;
import gw.xsd.w3c.xmlschema.Schema;

import javax.annotation.Generated;

@SimplePropertyProcessing
@Generated(
  value = "gw.xml.codegen.XmlCodeGenerator"
)
public final class util {

  public static final XmlSchemaAccess<Schema> SchemaAccess = CodegenRuntimeSupport.getLazyXmlSchemaAccess("pl", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary");

  private util() {
  }
}
