package gw.xml.error;

import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlSchemaAccess;
import gw.xsd.w3c.xmlschema.Schema;

import javax.annotation.Generated;

@SimplePropertyProcessing
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SuppressWarnings({})
public final class util {
    public final static XmlSchemaAccess<Schema> SchemaAccess = CodegenRuntimeSupport.getLazyXmlSchemaAccess("pl", "gw.xml.error");

    private util() {
        ;
    }
}
