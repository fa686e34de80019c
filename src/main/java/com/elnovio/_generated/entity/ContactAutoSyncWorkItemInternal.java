/*
 * Treats a contact auto-sync work item as a WorkItem and WorkItemInternal, exposing old and new
 * address book UIDs, a minimum and maximum contact reference, an initialize method and addEvent.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ContactAutoSyncWorkItem entity, reached through ContactAutoSyncWorkItemInternalAccess.
 */
public interface ContactAutoSyncWorkItemInternal extends BeanInternal, WorkItem, WorkItemInternal {
  void addEvent(String value);
  String getAddressBookUID();
  /**
   * Boxed Long, as is getMinContactRef, so either bound may be null and must be checked before
   * unboxing.
   */
  Long getMaxContactRef();
  Long getMinContactRef();
  String getNewAddressBookUID();
  void initialize();
  void setAddressBookUID(String value);
  void setMaxContactRef(java.lang.Long value);
  void setMinContactRef(java.lang.Long value);
  void setNewAddressBookUID(String value);
}
