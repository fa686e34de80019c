/*
 * Type descriptor for wildcards, with a list of upper bounds and a single lower bound.
 */
package com.elnovio.pl.classanalyzer.api;

import java.util.List;

public interface WildcardTypeDescriptor extends  TypeDescriptor {

  List<TypeDescriptor> getUpperBounds();

  TypeDescriptor getLowerBound();


}
