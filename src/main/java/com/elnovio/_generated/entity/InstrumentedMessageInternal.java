/*
 * Declares the internal view of an instrumented message: an Editable bean that is also a
 * ProfilerDataSource, with timing, destination, server, name and profiler data properties.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the InstrumentedMessage entity, reached through InstrumentedMessageInternalAccess.
 */
public interface InstrumentedMessageInternal extends BeanInternal, Editable, gw.api.profiler.ProfilerDataSource {
  Integer getDestinationID();
  java.util.Date getEndTime();
  /**
   * Name has a getter only; no setter for it is declared here.
   */
  String getName();
  gw.lang.Blob getProfilerData();
  String getServerId();
  java.util.Date getStartTime();
  /**
   * setProfilerData accepts any Object, while getProfilerData returns gw.lang.Blob.
   */
  void setProfilerData(Object value);
  void setServerId(String value);
  /**
   * The destination id is a boxed Integer, and the start and end times are java.util.Date values;
   * each of these has a setter and a getter.
   */
  void setDestinationID(Integer value);
  void setEndTime(java.util.Date value);
  void setStartTime(java.util.Date value);
}
