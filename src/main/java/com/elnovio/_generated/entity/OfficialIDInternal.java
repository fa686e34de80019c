/*
 * Adds to Retireable and the official ID public methods what internal code needs: reading the
 * contact and the ID value, and writing the ID type, the value and the jurisdiction. Only the
 * value has both accessors.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the OfficialID entity, reached through OfficialIDInternalAccess.
 */
public interface OfficialIDInternal extends BeanInternal, Retireable, com.elnovio.pl.domain.contact.OfficialIDPublicMethods {
  Contact getContact();
  String getOfficialIDValue();
  void setOfficialIDType(typekey.OfficialIDType value);
  void setOfficialIDValue(String value);
  void setState(typekey.Jurisdiction value);
}
