/*
 * Declares the internal accessors of one archive reference item: the referenced entity and its
 * public ID, both Strings with getters and setters.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ArchiveDocumentReferenceItem entity, reached through ArchiveDocumentReferenceItemInternalAccess.
 */
public interface ArchiveDocumentReferenceItemInternal extends BeanInternal, Editable, com.elnovio.pl.domain.extract.ArchiveDocumentReferenceItemPublicMethods {
  /**
   * The entity is held as a String, not as an entity reference.
   */
  String getReferencedEntity();
  String getReferencedEntityPublicID();
  void setReferencedEntity(String value);
  void setReferencedEntityPublicID(String value);
}
