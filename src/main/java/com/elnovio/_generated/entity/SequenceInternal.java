/*
 * Declares the internal view of Sequence, joining BeanInternal with Editable and adding a string
 * key and a long counter, each of which has both a getter and a setter.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the Sequence entity, reached through SequenceInternalAccess.
 */
public interface SequenceInternal extends BeanInternal, Editable {
  String getSequenceKey();
  long getSequenceNumber();
  void setSequenceKey(String value);
  void setSequenceNumber(long value);
}
