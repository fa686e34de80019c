/*
 * Describes one annotation argument by its name and program text.
 */
package com.elnovio.pl.classanalyzer.api;

public interface AnnotationArgument {

  String getName();

  String getProgramText();

}
