package com.elnovio.pl.metadata.codegen.code;

import com.elnovio.pl.classanalyzer.api.ClassDescriptor;

/**
 * Loads {@link ClassDescriptor class descriptors} for types whose definitions are part of the configuration. Descriptors are
 * loaded on demand, and multiple requests for a particular type return the same {@code ClassDescriptor} instance.
 */
public interface ClassDescriptorLoader {

  /**
   * Returns a class descriptor for a specified name-space-qualified name, or {@code null} if such a class was not found.
   *
   * @param nameSpaceQualifiedClassName  The name of the class whose descriptor will be returned; may have a name space prefix.
   *
   * @return The class descriptor, or {@code null} if there is no such class in the type sources.
   */
  ClassDescriptor getClass(String nameSpaceQualifiedClassName);
}
