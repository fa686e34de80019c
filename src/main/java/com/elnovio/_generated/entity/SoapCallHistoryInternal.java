/*
 * Declares the internal view of SoapCallHistory on top of InboundHistory. The operation, server
 * and service names and a traceability id can be read and written. This interface declares only
 * getters for the start and complete dates and the profiler blob.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the SoapCallHistory entity, reached through SoapCallHistoryInternalAccess.
 */
public interface SoapCallHistoryInternal extends BeanInternal, InboundHistory {
  java.util.Date getCompleteDate();
  String getOperationName();
  gw.lang.Blob getProfilerData();
  String getServerName();
  String getServiceName();
  java.util.Date getStartDate();
  String getTraceabilityId();
  void setOperationName(String value);
  void setServerName(String value);
  void setServiceName(String value);
  void setTraceabilityId(String value);
}
