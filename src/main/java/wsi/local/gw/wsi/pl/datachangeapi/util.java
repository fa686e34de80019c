package wsi.local.gw.wsi.pl.datachangeapi;

import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlSchemaAccess;
import gw.xsd.w3c.wsdl.Definitions;

import javax.annotation.Generated;

/**
 * Statically holds onto the type-data of this WSDL.
 */
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class util
{
  /**
   * Holds the type-data associated with this schema.
   */
  public static final XmlSchemaAccess<Definitions> SchemaAccess;
  
  static
  {
    SchemaAccess = CodegenRuntimeSupport.getLazyXmlSchemaAccess( "pl", "wsi.local.gw.wsi.pl.datachangeapi" );
  }
  
  private util() {}
}
