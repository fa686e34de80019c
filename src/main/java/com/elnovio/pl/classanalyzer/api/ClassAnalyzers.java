/*
 * Static entry point that hands out class analyzers by delegating every call to one
 * ClassAnalyzerFactory found through ServiceLoader. The private constructor blocks instantiation,
 * and the nested holder looks up the factory once, on first use.
 */
package com.elnovio.pl.classanalyzer.api;

import com.elnovio.pl.classanalyzer.spi.ClassAnalyzerFactory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ServiceLoader;

public final class ClassAnalyzers {

  private ClassAnalyzers() {
  }

  public static ClassAnalyzer newJavaClassAnalyzer() {
    return Services._classAnalyzerFactory.newJavaClassAnalyzer();
  }

  public static ClassAnalyzer newJavaSourceAnalyzer() {
    return Services._classAnalyzerFactory.newJavaSourceAnalyzer();
  }

  public static ClassAnalyzer newGosuSourceAnalyzer(LinkedHashMap<String, String> implicitImports) {
    return Services._classAnalyzerFactory.newGosuSourceAnalyzer(implicitImports);
  }

  /**
   * Holder class: the JVM initializes it, and so runs the provider lookup, only when a factory
   * method first reads its field.
   */
  private static class Services {

    /**
     * If loading throws, class initialization fails: the first caller gets
     * ExceptionInInitializerError and later callers get NoClassDefFoundError.
     */
    static final ClassAnalyzerFactory _classAnalyzerFactory = loadClassAnalyzerFactory();

    private static ClassAnalyzerFactory loadClassAnalyzerFactory() {
      ServiceLoader<ClassAnalyzerFactory> serviceLoader = ServiceLoader.load(ClassAnalyzerFactory.class,
        ClassAnalyzers.class.getClassLoader());
      Iterator<ClassAnalyzerFactory> serviceIter = serviceLoader.iterator();
      // Only the first provider the iterator yields is used; any others are ignored.
      if (serviceIter.hasNext()) {
        return serviceIter.next();
      } else {
        throw new IllegalStateException(String.format("ServiceLoader could not find any configured instance of %s",
          ClassAnalyzerFactory.class));
      }
    }

  }

}
