/*
 * Declares the internal view of a servlet call history record as an InboundHistory bean.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the GosuServletCallHistory entity, reached through GosuServletCallHistoryInternalAccess.
 */
public interface GosuServletCallHistoryInternal extends BeanInternal, InboundHistory {
  /**
   * Five values can be read, but only GosuServletType and ServerName can be set; the start and
   * complete dates and the profiler Blob are read-only through this view.
   */
  java.util.Date getCompleteDate();
  String getGosuServletType();
  gw.lang.Blob getProfilerData();
  String getServerName();
  java.util.Date getStartDate();
  void setGosuServletType(String value);
  void setServerName(String value);
}
