/*
 * Describes an annotation usage by its annotation type and ordered argument list.
 */
package com.elnovio.pl.classanalyzer.api;

import java.util.List;

public interface AnnotationDescriptor {

  TypeDescriptor getAnnotationType();

  List<AnnotationArgument> getArguments();

}
