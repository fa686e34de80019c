/*
 * Declares internal read and write accessors for a DbmsReport's capture date and zipped report,
 * alongside the BeanInternal and Editable contracts that an implementation must also meet.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the DbmsReport entity, reached through DbmsReportInternalAccess.
 */
public interface DbmsReportInternal extends BeanInternal, Editable {
  java.util.Date getCaptureDate();
  /**
   * The report content is typed as a gw.lang.Blob, not a byte array.
   */
  gw.lang.Blob getZippedReport();
  void setCaptureDate(java.util.Date value);
  void setZippedReport(gw.lang.Blob value);
}
