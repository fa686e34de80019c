package com.elnovio.pl.system.exim;

import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Constructor;

/**
 * Creates the application-specific XSDGeneratorManager subclass, if there is one
 *
 * @see com.elnovio.pl.system.exim.XSDGeneratorManagerImpl
 */
public class XSDGeneratorManagerFactory {
  public static XSDGeneratorManager createXSDGeneratorManager(String appName, String outputDir) {
    try {
      String fqnBase = "com.elnovio." + appName + ".system.exim.";
      String fqnSuffix = TypeSystem.get(XSDGeneratorManager.class).getRelativeName();
      // For appName "ab" the lookup is "com.elnovio.ab.system.exim.AB" followed by the relative
      // type name of XSDGeneratorManager.
      String className = fqnBase + appName.toUpperCase() + fqnSuffix;
      Class<? extends XSDGeneratorManager> type = Class.forName(className).asSubclass(XSDGeneratorManager.class);
      Constructor<? extends XSDGeneratorManager> ctor = type.getConstructor(String.class, String.class);
      return ctor.newInstance(appName, outputDir);
    } catch (Exception e) {
      // fall back to the default implementation
      return new XSDGeneratorManagerImpl(appName, outputDir);
    }
  }
}
