package com.elnovio.pl.system.bundle;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

/**
 * A callback invoked on beans of a bundle once the bundle has been written to the database.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface CommitCallback {

  void afterDatabaseWrite();

}
