/*
 * Extends InboundHistory with REST call details for internal code. HTTP operation, operation name,
 * server name and traceability ID are both read and written; start and completion dates and
 * profiler data are only read, and the Swagger API is only written.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the RestCallHistory entity, reached through RestCallHistoryInternalAccess.
 */
public interface RestCallHistoryInternal extends BeanInternal, InboundHistory {
  java.util.Date getCompleteDate();
  String getHttpOperation();
  String getOperationName();
  gw.lang.Blob getProfilerData();
  String getServerName();
  java.util.Date getStartDate();
  String getTraceabilityId();
  void setHttpOperation(String value);
  void setOperationName(String value);
  void setServerName(String value);
  void setSwaggerApi(String value);
  void setTraceabilityId(String value);
}
