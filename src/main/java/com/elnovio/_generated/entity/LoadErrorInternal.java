/*
 * Declares the internal view of a load error: its id, message, LoadErrorType key, query and table
 * name. Each is a getter-setter pair of one type.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.pl.domain.staging.LoadErrorPublicMethods;

/**
 * Internal view of the LoadError entity, reached through LoadErrorInternalAccess.
 */
public interface LoadErrorInternal extends BeanInternal, LoadErrorPublicMethods {

  /**
   * Boxed on both getter and setter, unlike the int setters used for counters in the other loader
   * views.
   */
  java.lang.Integer getErrorID();

  void setErrorID(java.lang.Integer value);

  java.lang.String getErrorMessage();

  void setErrorMessage(java.lang.String value);

  typekey.LoadErrorType getLoadErrorType();

  void setLoadErrorType(typekey.LoadErrorType value);

  java.lang.String getQuery();

  void setQuery(java.lang.String value);

  java.lang.String getTableName();

  void setTableName(java.lang.String value);

}
