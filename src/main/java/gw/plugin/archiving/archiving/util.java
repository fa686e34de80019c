package gw.plugin.archiving.archiving;

import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlSchemaAccess;
import gw.xsd.w3c.xmlschema.Schema;

import javax.annotation.Generated;

@SimplePropertyProcessing
@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class util {

  public static final XmlSchemaAccess<Schema> SchemaAccess = CodegenRuntimeSupport.getLazyXmlSchemaAccess("pl", "gw.plugin.archiving.archiving");

  private util() {
  }
}
