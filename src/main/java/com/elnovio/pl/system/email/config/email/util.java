package com.elnovio.pl.system.email.config.email;

import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlSchemaAccess;
import gw.xsd.w3c.xmlschema.Schema;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class util {

  public static final XmlSchemaAccess<Schema> SchemaAccess = CodegenRuntimeSupport.getLazyXmlSchemaAccess("pl", "com.elnovio.pl.system.email.config.email");

  private util()
  {
  }

}
