/*
 * Declares the internal view of one encryption chunk: its size, its start and end times, and a
 * setter that attaches it to a LoadEncryptTable.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the LoadEncryptChunk entity, reached through LoadEncryptChunkInternalAccess.
 */
public interface LoadEncryptChunkInternal extends BeanInternal, TimedLoaderObject {
  int getChunkSize();
  java.util.Date getEndTime();
  java.util.Date getStartTime();
  void setChunkSize(int value);
  void setEndTime(java.util.Date value);
  /**
   * The table link has only a setter, with no getter declared here.
   */
  void setLoadEncryptTable(LoadEncryptTable value);
  void setStartTime(java.util.Date value);
}
