/*
 * Internal contract for a data change record. It exposes the external reference, Gosu text, result
 * and status, and lets internal code set the dates, description, executing User, reference, Gosu
 * text, result and status.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the DataChange entity, reached through DataChangeInternalAccess.
 */
public interface DataChangeInternal extends BeanInternal, KeyableBean, com.elnovio.pl.domain.history.DataChangePublicMethods {
  String getExternalReference();
  String getGosu();
  String getResult();
  typekey.DataChangeStatus getStatus();
  void setCreateDate(java.util.Date value);
  void setDescription(String value);
  void setExecuteDate(java.util.Date value);
  void setExecuteUser(User value);
  void setExternalReference(String value);
  void setGosu(String value);
  /**
   * The parameter is Object even though getResult returns String, so the compiler does not check
   * the argument type.
   */
  void setResult(Object value);
  void setStatus(typekey.DataChangeStatus value);
}
