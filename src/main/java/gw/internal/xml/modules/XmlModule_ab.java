package gw.internal.xml.modules;

import gw.internal.xml.module.RuntimeModule;
import gw.internal.xml.module.XmlModule;
import gw.lang.SimplePropertyProcessing;

import java.util.Arrays;

import javax.annotation.Generated;

/**
 * The XML module of the application (product code {@code ab}): the web-service servlet's global module, whose
 * schemas and those of the modules it depends on describe the SOAP headers and are listed on the services' index.
 */
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class XmlModule_ab extends RuntimeModule
{
  public static final XmlModule_ab INSTANCE = new XmlModule_ab();

  private XmlModule_ab() {
    super("ab", XmlModule_ab.class.getClassLoader(), Arrays.asList(new XmlModule[]{XmlModule_pl.INSTANCE}), makeStringStringMap(new String[]{"gx.use-gosu-enhancements", "true"}));
  }
}
