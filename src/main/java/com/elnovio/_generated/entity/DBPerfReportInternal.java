/*
 * Internal contract for a database performance report that stores a description, start and end
 * times, error messages, an Integer status and the report download as a Blob, each with a getter
 * and setter.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the DBPerfReport entity, reached through DBPerfReportInternalAccess.
 */
public interface DBPerfReportInternal extends BeanInternal, Editable {
  String getDescription();
  java.util.Date getEndTime();
  String getErrorMessages();
  gw.lang.Blob getPerfDownload();
  java.util.Date getStartTime();
  /**
   * Status is a boxed Integer in both directions, so null can be both stored and read.
   */
  Integer getStatus();
  void setDescription(String value);
  void setEndTime(java.util.Date value);
  void setErrorMessages(String value);
  void setPerfDownload(gw.lang.Blob value);
  void setStartTime(java.util.Date value);
  void setStatus(Integer value);
}
