/*
 * An interface an entity declares it implements, with its implementation and declaration location.
 */
package com.elnovio.pl.metadata.codegen.metadata;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;

public interface ImplementedInterface {
    String getInterface();

    String getImpl();

    DeclLocation getDeclLocation();
}
