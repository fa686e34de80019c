/*
 * Provider contract that ClassAnalyzers locates through ServiceLoader; it creates Java class, Java
 * source and Gosu source analyzers.
 */
package com.elnovio.pl.classanalyzer.spi;

import com.elnovio.pl.classanalyzer.api.ClassAnalyzer;

import java.util.LinkedHashMap;

public interface ClassAnalyzerFactory {

  ClassAnalyzer newJavaClassAnalyzer();

  ClassAnalyzer newJavaSourceAnalyzer();

  ClassAnalyzer newGosuSourceAnalyzer(LinkedHashMap<String, String> implicitImports);
}
