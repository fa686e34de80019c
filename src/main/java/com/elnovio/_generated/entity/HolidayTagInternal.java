/*
 * Declares the internal view of a holiday tag: an Editable bean that carries one typekey code.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the HolidayTag entity, reached through HolidayTagInternalAccess.
 */
public interface HolidayTagInternal extends BeanInternal, Editable {
  /**
   * The code is read and written as typekey.HolidayTagCode, so both accessors use that same type.
   */
  typekey.HolidayTagCode getHolidayTagCode();
  void setHolidayTagCode(typekey.HolidayTagCode value);
}
