package com.elnovio.pl.domain.archiving.impl;

import com.elnovio.pl.domain.archiving.ArchiveFailurePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

/**
 * The internal methods interface for the ArchiveFailure entity.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ArchiveFailureInternalMethods extends ArchiveFailurePublicMethods {
  /** Passing this as the fetch limit fetches all results. */
  int NO_LIMIT_FOR_FETCH = 0;
}
