package com.elnovio.pl.classanalyzer.impl;

import com.elnovio.pl.classanalyzer.api.ClassAnalyzer;
import com.elnovio.pl.classanalyzer.spi.ClassAnalyzerFactory;

import java.util.LinkedHashMap;

/**
 * The class analyzer provider, registered in META-INF/services: Java sources through QDox, class
 * files through ASM and Gosu sources through a declaration reader of its own.
 */
public class DefaultClassAnalyzerFactory implements ClassAnalyzerFactory {

  @Override
  public ClassAnalyzer newJavaClassAnalyzer() {
    return new JavaClassFileAnalyzer();
  }

  @Override
  public ClassAnalyzer newJavaSourceAnalyzer() {
    return new JavaSourceClassAnalyzer();
  }

  @Override
  public ClassAnalyzer newGosuSourceAnalyzer(LinkedHashMap<String, String> implicitImports) {
    return new GosuSourceClassAnalyzer(implicitImports);
  }
}
