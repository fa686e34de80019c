/*
 * Adds to BeanInternal and Editable a setter for the user key, plus get and set access to the
 * preferences blob.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the UserUIPreferences entity, reached through UserUIPreferencesInternalAccess.
 */
public interface UserUIPreferencesInternal extends BeanInternal, Editable {
  /**
   * No matching getter for the user key is declared here.
   */
  void setUserID(gw.pl.persistence.core.Key value);
  gw.lang.Blob getUIPreferences();
  void setUIPreferences(gw.lang.Blob value);
}
