/*
 * Gives internal code write-only access to a purged root record on an Editable bean. It sets the
 * purge date and purge type, and records the purged entity's public ID and type name as strings.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the PurgedRootInfo entity, reached through PurgedRootInfoInternalAccess.
 */
public interface PurgedRootInfoInternal extends BeanInternal, Editable {
  void setPurgeDate(java.util.Date value);
  void setPurgeType(typekey.PurgeType value);
  void setPurgedEntityPublicID(String value);
  void setPurgedEntityType(String value);
}
