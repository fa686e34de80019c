package com.elnovio.pl.system.scheduler.config.tools;

import com.elnovio.util.ClassLoaderUtil;

import gw.xml.parser2.xsd.XSDGenerator;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SchedulerConfigSchemaGenerator {
  /**
   * Expects the destination file as the first argument and the app name as the second. Fewer
   * arguments throw ArrayIndexOutOfBoundsException.
   */
  public static void main (String[] args) throws IOException {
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
