package com.elnovio.pl.system.security.config.tools;

import com.elnovio.util.ClassLoaderUtil;

import gw.xml.parser2.xsd.XSDGenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SecurityConfigSchemaGenerator {
  /**
   * Expects two arguments, the destination path and then the app; with fewer than two, this throws
   * ArrayIndexOutOfBoundsException.
   */
  public static void main(String[] args) throws IOException {
    generateSchema(args[0], args[1]);
  }

  public static void generateSchema(String destination, String app) throws IOException {
    List<Class> classes = new ArrayList<>();
    ClassLoader loader = ClassLoaderUtil.getMyClassLoader(SecurityConfigSchemaGenerator.class);

    classes.addAll(XSDGenerator.loadAllIXMLNodeClassesInPackage(loader, "com.elnovio.pl.system.security.config"));

    // For app "xy" this also scans "com.elnovio.xy.system.security.config". A null app is
    // possible only from direct callers and scans the shared package alone.
    if (app != null) {
      classes.addAll(XSDGenerator.loadAllIXMLNodeClassesInPackage(loader, "com.elnovio." + app + ".system.security.config"));
    }

    XSDGenerator generator = new XSDGenerator(classes);

    generator.writeXSD(new File(destination));
  }
}
