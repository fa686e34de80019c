/*
 * Declares the internal view of TempToPermEntry, an Editable bean holding two string ids, TempId
 * and PermId, each with a getter and a setter.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the TempToPermEntry entity, reached through TempToPermEntryInternalAccess.
 */
public interface TempToPermEntryInternal extends BeanInternal, Editable {
  String getPermId();
  String getTempId();
  void setPermId(String value);
  void setTempId(String value);
}
