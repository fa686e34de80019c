/*
 * Declares the internal accessors of an archive reference list: its items as an array, a setter
 * for the root public ID, and adding items one at a time.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ArchiveDocumentReferences entity, reached through ArchiveDocumentReferencesInternalAccess.
 */
public interface ArchiveDocumentReferencesInternal extends BeanInternal, Editable, com.elnovio.pl.domain.extract.ArchiveDocumentReferencesPublicMethods {
  ArchiveDocumentReferenceItem[] getReferenceItems();
  void setRootPublicID(String value);
  /**
   * Adds a single item, while getReferenceItems returns the whole array.
   */
  void addToReferenceItems(ArchiveDocumentReferenceItem value);
}
