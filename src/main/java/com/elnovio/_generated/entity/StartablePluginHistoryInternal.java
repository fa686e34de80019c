/*
 * Declares the internal view of StartablePluginHistory on top of InboundHistory. Plugin name and
 * server id have setters. The name, both dates and the profiler blob have only getters in this
 * interface, and getName is declared apart from getPluginName.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the StartablePluginHistory entity, reached through StartablePluginHistoryInternalAccess.
 */
public interface StartablePluginHistoryInternal extends BeanInternal, InboundHistory {
  java.util.Date getCompleteDate();
  String getName();
  String getPluginName();
  gw.lang.Blob getProfilerData();
  String getServerId();
  java.util.Date getStartDate();
  void setPluginName(String value);
  void setServerId(String value);
}
