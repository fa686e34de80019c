package com.elnovio.pl.system.scheduler.config.tools;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.dependency.ProductionMetadataDependencySet;
import com.elnovio.util.ClassLoaderUtil;

import gw.xml.parser2.xsd.XSDGenerator;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SchedulerConfigSchemaGenerator {
  /**
   * Expects the destination file as the first argument and the app name as the second. Fewer
   * arguments throw ArrayIndexOutOfBoundsException. The process types come from the typelists of
   * the module path (found from gw.devroot.dir), read as the server's start reads them.
   */
  public static void main (String[] args) throws IOException {
    ConfigFileAccess.initIfNecessary();
    ProductionMetadataDependencySet.setDependencies();
    generateSchema(args[0], args[1]);
  }

  public static void generateSchema (String destination, String app) throws IOException {
    ClassLoader loader = ClassLoaderUtil.getMyClassLoader(SchedulerConfigSchemaGenerator.class);
    List<Class> classes = XSDGenerator.loadAllIXMLNodeClassesInPackage(loader, "com.elnovio.pl.system.scheduler.config");

    // A null app scans only the shared package. Otherwise
    // "com.elnovio.<app>.system.scheduler.config" is scanned too.
    if(app != null){
      classes.addAll(XSDGenerator.loadAllIXMLNodeClassesInPackage(loader, "com.elnovio." + app + ".system.scheduler.config"));
    }
    XSDGenerator generator = new XSDGenerator(classes);
    generator.writeXSD(new File(destination));
  }
}
