package com.elnovio.pl.metadata.codegen.classanalyzer;

/**
 * Java type
 */

public interface TypeDescriptor {

    // Marker
}
