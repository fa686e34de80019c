package com.elnovio.pl.system.security.config.tools;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.dependency.ProductionMetadataDependencySet;

import gw.pl.util.ClassLoaderUtil;
import gw.xml.parser2.xsd.XSDGenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes one XSD covering every XML node class in the platform and bizrules security config
 * packages, plus an optional web client package.
 */
public class SecurityConfigSchemaGenerator {

  public static void main(String args[]) throws IOException {
    // Expects two arguments: the destination file path, then the web client package segment.
    // The permission, tag and security-level codes come from the typelists of the module path
    // (found from gw.devroot.dir), read as the server's start reads them.
    ConfigFileAccess.initIfNecessary();
    ProductionMetadataDependencySet.setDependencies();
    generateSchema(args[0], args[1]);
  }

  public static void generateSchema(String destination, String webClient) throws IOException {
    List<Class> classList = new ArrayList<>();

    ClassLoader loader = ClassLoaderUtil.getMyClassLoader(SecurityConfigSchemaGenerator.class);
    classList.addAll(XSDGenerator.loadAllIXMLNodeClassesInPackage(loader, "com.elnovio.pl.system.security.config"));
    classList.addAll(XSDGenerator.loadAllIXMLNodeClassesInPackage(loader, "com.elnovio.bizrules.system.security.config"));

    // A null webClient leaves out the third package. Otherwise it is spliced into the name, so "x"
    // gives com.elnovio.x.system.security.config.
    if (webClient != null) {
      classList.addAll(XSDGenerator.loadAllIXMLNodeClassesInPackage(loader, "com.elnovio." + webClient + ".system.security.config"));
    }

    XSDGenerator generator = new XSDGenerator(classList);
    generator.writeXSD(new File(destination));
  }
}
