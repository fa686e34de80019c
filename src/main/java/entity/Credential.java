/*
 * Declares the Credential entity interface on top of Retireable and the credential public methods,
 * with type and property references for Active, Password and UserName, and accessors for failed
 * attempts, failure time and lock date.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Credential entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Credential extends Retireable, com.elnovio.pl.domain.community.CredentialPublicMethods {
  /**
   * Declared before the property references that take it as owner, since interface fields
   * initialize in textual order.
   */
  EntityTypeReference<Credential> TYPE = new EntityIntrinsicTypeReference<Credential>("entity.Credential");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ACTIVE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Active");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PASSWORD_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Password");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> USERNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UserName");

  Integer getFailedAttempts();

  java.util.Date getFailedTime();

  java.util.Date getLockDate();

  /**
   * Returns a Boolean, so callers unboxing it to boolean get NullPointerException on null.
   */
  Boolean isActive();

  String getPassword();

  String getUserName();

  void setFailedAttempts(Integer value);

  /**
   * setFailedTime and setLockDate accept Object though their getters return Date.
   */
  void setFailedTime(Object value);

  void setLockDate(Object value);
}
