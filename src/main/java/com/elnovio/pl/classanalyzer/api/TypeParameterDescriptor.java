/*
 * Describes a type parameter by its name and its list of bounding types.
 */
package com.elnovio.pl.classanalyzer.api;

import java.util.List;

public interface TypeParameterDescriptor {

  String getName();

  List<TypeDescriptor> getBoundingTypes();

}
