package com.elnovio.pl.metadata.codegen.classanalyzer;

/**
 * Represents an abstract source for querying information about java classes metadata
 */

public interface ClassAnalyzer {

    /**
     * Loads metadata for a given class
     * @param qualifiedClassName fully qualified class name
     * @return the class reflection for the given fully qualified name
     */

    ClassDescriptor getClass(String qualifiedClassName);

}
