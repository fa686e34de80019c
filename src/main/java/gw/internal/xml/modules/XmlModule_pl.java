package gw.internal.xml.modules;

import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.internal.xml.module.RuntimeModule;
import gw.internal.xml.module.XmlModule;
import gw.lang.SimplePropertyProcessing;

import java.net.URI;
import java.util.Arrays;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class XmlModule_pl extends RuntimeModule
{
  public static final XmlModule_pl INSTANCE = new XmlModule_pl();

  private XmlModule_pl() {
    super("pl", XmlModule_pl.class.getClassLoader(), Arrays.asList(new XmlModule[]{XmlModule_pl_util_schemas.INSTANCE}), makeStringStringMap(new String[]{"gx.use-gosu-enhancements", "true"}));
    putLocalResourcePathByXmlNamespace("http://elnovio.com/archiving", URI.create("gw/plugin/archiving/archiving.xsd"));
    putLocalResourcePathByXmlNamespace("http://elnovio.com/importing", URI.create("gw/api/importing/importing.xsd"));
    putLocalResourcePathByXmlNamespace("http://elnovio.com/document/DocumentDTO", URI.create("gw/document/DocumentDTO.xsd"));
    putLocalResourcePathByXmlNamespace("http://elnovio.com/ws/soapheaders", URI.create("gw/xsd/elnovio/soapheaders.xsd"));
    addRuntimeResources1();
  }

  private void addRuntimeResources1() {
    addRuntimeResource("com.elnovio.pl.system.email.config.email", "com/elnovio/pl/system/email/config/email.xsd", CodegenRuntimeSupport.loadSchema(XmlModule_pl.class, "com/elnovio/pl/system/email/config/email.xsd"));
    addRuntimeResource("com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config", "com/elnovio/pl/system/server/config/rolling-upgrade-verifiers-config.xsd", CodegenRuntimeSupport.loadSchema(XmlModule_pl.class, "com/elnovio/pl/system/server/config/rolling-upgrade-verifiers-config.xsd"));
    addRuntimeResource("com.elnovio.pl.system.typelist.mapper.typecodemapping", "com/elnovio/pl/system/typelist/mapper/typecodemapping.xsd", CodegenRuntimeSupport.loadSchema(XmlModule_pl.class, "com/elnovio/pl/system/typelist/mapper/typecodemapping.xsd"));
    addRuntimeResource("com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", "com/elnovio/tools/dictionary/security/xml/schema/securityDictionary.xsd", CodegenRuntimeSupport.loadSchema(XmlModule_pl.class, "com/elnovio/tools/dictionary/security/xml/schema/securityDictionary.xsd"));
    addRuntimeResource("com.elnovio.xsd.config.inbound_integration_config", "com/elnovio/xsd/config/inbound-integration-config.xsd", CodegenRuntimeSupport.loadSchema(XmlModule_pl.class, "com/elnovio/xsd/config/inbound-integration-config.xsd"));
    addRuntimeResource("gw.api.importing.importing", "gw/api/importing/importing.xsd", CodegenRuntimeSupport.loadSchema(XmlModule_pl.class, "gw/api/importing/importing.xsd"));
    addRuntimeResource("gw.document.documentdto", "gw/document/DocumentDTO.xsd", CodegenRuntimeSupport.loadSchema(XmlModule_pl.class, "gw/document/DocumentDTO.xsd"));
    addRuntimeResource("gw.plugin.archiving.archiving", "gw/plugin/archiving/archiving.xsd", CodegenRuntimeSupport.loadSchema(XmlModule_pl.class, "gw/plugin/archiving/archiving.xsd"));
    addRuntimeResource("gw.xml.error", "gw/xml/error.xsd", CodegenRuntimeSupport.loadSchema(XmlModule_pl.class, "gw/xml/error.xsd"));
    addRuntimeResource("gw.xsd.config.servlets", "gw/xsd/config/servlets.xsd", CodegenRuntimeSupport.loadSchema(XmlModule_pl.class, "gw/xsd/config/servlets.xsd"));
    addRuntimeResource("gw.xsd.elnovio.soapheaders", "gw/xsd/elnovio/soapheaders.xsd", CodegenRuntimeSupport.loadSchema(XmlModule_pl.class, "gw/xsd/elnovio/soapheaders.xsd"));
    addRuntimeResource("gw.xsd.config.solr_search_config", "gw/xsd/config/solr-search-config.xsd", CodegenRuntimeSupport.loadSchema(XmlModule_pl.class, "gw/xsd/config/solr-search-config.xsd"));
    addRuntimeResource("gw.xsd.config.suite.suite_config", "gw/xsd/config/suite/suite-config.xsd", CodegenRuntimeSupport.loadSchema(XmlModule_pl.class, "gw/xsd/config/suite/suite-config.xsd"));
    addRuntimeResource("gw.xsd.config.webservicecollection", "gw/xsd/config/webservicecollection.xsd", CodegenRuntimeSupport.loadSchema(XmlModule_pl.class, "gw/xsd/config/webservicecollection.xsd"));
    addRuntimeResource("wsi.local.gw.wsi.pl.datachangeapi", "wsi/local/gw/wsi/pl/DataChangeAPI.wsdl", CodegenRuntimeSupport.loadSchema(XmlModule_pl.class, "wsi/local/gw/wsi/pl/DataChangeAPI.wsdl"));
  }
}
