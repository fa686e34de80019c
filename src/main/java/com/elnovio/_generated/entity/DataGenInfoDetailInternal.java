/*
 * Write-only internal contract for a data generation detail line: it sets the DataGenInfo link,
 * description, display order and indent count, and declares no getters of its own.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the DataGenInfoDetail entity, reached through DataGenInfoDetailInternalAccess.
 */
public interface DataGenInfoDetailInternal extends BeanInternal, Editable {
  void setDataGenInfo(DataGenInfo value);
  void setDescription(String value);
  void setDisplayOrder(Integer value);
  void setNumIndents(Integer value);
}
