/*
 * Declares the ExchangeRateSet entity: a type reference whose name matches @EntityName, one cached
 * property descriptor per column, link and array field, and the accessors that ExchangeRateSetStub
 * implements. Each descriptor is built from TYPE and a property name, and callers resolve the live
 * property with get(). Fields such as BeanVersion, CreateTime, CreateUser, ID, UpdateTime and
 * UpdateUser have descriptors but no accessors here.
 */
package com.elnovio.pl.domain.currency.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.entity.EditableRetireableBean;

import gw.entity.EntityName;

@EntityName(name = "entity.ExchangeRateSet")
public interface ExchangeRateSetStubI extends EditableRetireableBean {

  /**
   * Must come before every descriptor. Interface fields initialize in textual order, so a
   * descriptor declared above this would receive null through the qualified
   * ExchangeRateSetStubI.TYPE reference.
   */
  EntityIntrinsicTypeReference<com.elnovio.pl.domain.currency.ExchangeRateSet> TYPE =
      new EntityIntrinsicTypeReference<com.elnovio.pl.domain.currency.ExchangeRateSet>(
          "entity.ExchangeRateSet");

  ColumnPropertyInfoCache BEANVERSION_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateSetStubI.TYPE,
          "BeanVersion");

  ColumnPropertyInfoCache CREATETIME_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateSetStubI.TYPE,
          "CreateTime");

  LinkPropertyInfoCache CREATEUSER_PROP =
      new LinkPropertyInfoCache(
          ExchangeRateSetStubI.TYPE,
          "CreateUser");

  ColumnPropertyInfoCache DESCRIPTION_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateSetStubI.TYPE,
          "Description");

  ColumnPropertyInfoCache EFFECTIVEDATE_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateSetStubI.TYPE,
          "EffectiveDate");

  /**
   * This is an array descriptor, so the stub reads it with getFieldValue and edits it with
   * addArrayElement and removeArrayElement instead of setting it whole.
   */
  ArrayPropertyInfoCache EXCHANGERATES_PROP =
      new ArrayPropertyInfoCache(
          ExchangeRateSetStubI.TYPE,
          "ExchangeRates");

  ColumnPropertyInfoCache EXPIREDATE_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateSetStubI.TYPE,
          "ExpireDate");

  ColumnPropertyInfoCache ID_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateSetStubI.TYPE,
          "ID");

  ColumnPropertyInfoCache LOADCOMMANDID_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateSetStubI.TYPE,
          "LoadCommandID");

  /**
   * ExchangeRateDBCheckBuilder takes this property's column name for the MarketRates = 1 and = 0
   * filters in its SQL checks.
   */
  ColumnPropertyInfoCache MARKETRATES_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateSetStubI.TYPE,
          "MarketRates");

  ColumnPropertyInfoCache NAME_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateSetStubI.TYPE,
          "Name");

  ColumnPropertyInfoCache UPDATETIME_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateSetStubI.TYPE,
          "UpdateTime");

  LinkPropertyInfoCache UPDATEUSER_PROP =
      new LinkPropertyInfoCache(
          ExchangeRateSetStubI.TYPE,
          "UpdateUser");

  java.lang.String getDescription();

  void setDescription(final java.lang.String value);

  java.util.Date getEffectiveDate();

  void setEffectiveDate(final java.util.Date value);

  com.elnovio.pl.domain.currency.ExchangeRate[] getExchangeRates();

  void addToExchangeRates(final com.elnovio.pl.domain.currency.ExchangeRate element);

  /**
   * Removes by key; the stub first loads the bean from its bundle.
   */
  void removeFromExchangeRates(final Key elementID);

  void removeFromExchangeRates(final com.elnovio.pl.domain.currency.ExchangeRate element);

  java.util.Date getExpireDate();

  void setExpireDate(final java.util.Date value);

  /**
   * Read-only here; the setter exists only on ExchangeRateSetStub.
   */
  java.lang.Integer getLoadCommandID();

  java.lang.Boolean isMarketRates();

  void setMarketRates(final java.lang.Boolean value);

  java.lang.String getName();

  void setName(final java.lang.String value);
}
