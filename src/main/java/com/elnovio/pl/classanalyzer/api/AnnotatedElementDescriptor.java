/*
 * Base contract for descriptors carrying a documentation string and annotations.
 */
package com.elnovio.pl.classanalyzer.api;

import java.util.Collection;

public interface AnnotatedElementDescriptor {

  String getDocumentation();

  Collection<AnnotationDescriptor> getAnnotations();

}
