/*
 * Internal contract for a data generation record that sets its action and status typekeys, build
 * version, description and perform date, and adds DataGenInfoDetail entries.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the DataGenInfo entity, reached through DataGenInfoInternalAccess.
 */
public interface DataGenInfoInternal extends BeanInternal, Editable {
  /**
   * Only adding is declared here, and this interface offers no remove method or getter for the
   * details.
   */
  void addToDetails(DataGenInfoDetail value);
  void setAction(typekey.DataGenActionType value);
  void setBuildVersion(String value);
  void setDescription(String value);
  void setPerformDate(java.util.Date value);
  void setStatus(typekey.DataGenStatusType value);
}
