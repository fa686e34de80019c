/*
 * Declares the internal getter and setter of the ArchiveFailure String value, on a keyable bean
 * with the archive-failure public methods.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ArchiveFailure entity, reached through ArchiveFailureInternalAccess.
 */
public interface ArchiveFailureInternal extends BeanInternal, KeyableBean, com.elnovio.pl.domain.archiving.ArchiveFailurePublicMethods {
  /**
   * The value has the same name as the entity and is read and written as one String.
   */
  String getArchiveFailure();
  void setArchiveFailure(String value);
}
