/*
 * Declares the ExchangeRate entity: a type reference matching @EntityName, one cached property
 * descriptor per field, and the accessors that ExchangeRateStub implements. The currencies use
 * typekey descriptors, the owning set and the users use link descriptors, and the other fields use
 * column descriptors. BeanVersion, CreateTime, ID and the update fields have descriptors but no
 * accessors.
 */
package com.elnovio.pl.domain.currency.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.entity.EditableRetireableBean;

import gw.entity.EntityName;

@EntityName(name = "entity.ExchangeRate")
public interface ExchangeRateStubI extends EditableRetireableBean {

  /**
   * Keep this first. Interface fields initialize in textual order, and each descriptor below reads
   * ExchangeRateStubI.TYPE, which would still be null if this moved down.
   */
  EntityIntrinsicTypeReference<com.elnovio.pl.domain.currency.ExchangeRate> TYPE =
      new EntityIntrinsicTypeReference<com.elnovio.pl.domain.currency.ExchangeRate>(
          "entity.ExchangeRate");

  /**
   * A typekey descriptor, matching the Currency type of getBaseCurrency; PRICECURRENCY_PROP uses
   * the same kind.
   */
  TypekeyPropertyInfoCache BASECURRENCY_PROP =
      new TypekeyPropertyInfoCache(
          ExchangeRateStubI.TYPE,
          "BaseCurrency");

  ColumnPropertyInfoCache BEANVERSION_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateStubI.TYPE,
          "BeanVersion");

  ColumnPropertyInfoCache CREATETIME_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateStubI.TYPE,
          "CreateTime");

  LinkPropertyInfoCache CREATEUSER_PROP =
      new LinkPropertyInfoCache(
          ExchangeRateStubI.TYPE,
          "CreateUser");

  /**
   * ExchangeRateDBCheckBuilder uses this property's column in its count subquery. It joins each
   * rate to its set's ID so that a set with MarketRates=0 can be checked for exactly one
   * non-retired rate.
   */
  LinkPropertyInfoCache EXCHANGERATESET_PROP =
      new LinkPropertyInfoCache(
          ExchangeRateStubI.TYPE,
          "ExchangeRateSet");

  ColumnPropertyInfoCache ID_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateStubI.TYPE,
          "ID");

  ColumnPropertyInfoCache LOADCOMMANDID_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateStubI.TYPE,
          "LoadCommandID");

  ColumnPropertyInfoCache NORMALIZEDRATE_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateStubI.TYPE,
          "NormalizedRate");

  TypekeyPropertyInfoCache PRICECURRENCY_PROP =
      new TypekeyPropertyInfoCache(
          ExchangeRateStubI.TYPE,
          "PriceCurrency");

  ColumnPropertyInfoCache RATESCALE_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateStubI.TYPE,
          "RateScale");

  ColumnPropertyInfoCache UPDATETIME_PROP =
      new ColumnPropertyInfoCache(
          ExchangeRateStubI.TYPE,
          "UpdateTime");

  LinkPropertyInfoCache UPDATEUSER_PROP =
      new LinkPropertyInfoCache(
          ExchangeRateStubI.TYPE,
          "UpdateUser");

  com.elnovio.pl.domain.currency.tl.Currency getBaseCurrency();

  void setBaseCurrency(final com.elnovio.pl.domain.currency.tl.Currency value);

  /**
   * Returns the link value cast to a Key, while getExchangeRateSet returns it as an
   * ExchangeRateSet.
   */
  Key getExchangeRateSetID();

  com.elnovio.pl.domain.currency.ExchangeRateSet getExchangeRateSet();

  void setExchangeRateSet(final com.elnovio.pl.domain.currency.ExchangeRateSet value);

  void mergeImportedExchangeRateSet(final com.elnovio.pl.domain.currency.ExchangeRateSet value);

  /**
   * This interface has no setter; ExchangeRateStub defines one outside it.
   */
  java.lang.Integer getLoadCommandID();

  java.math.BigDecimal getNormalizedRate();

  void setNormalizedRate(final java.math.BigDecimal value);

  com.elnovio.pl.domain.currency.tl.Currency getPriceCurrency();

  void setPriceCurrency(final com.elnovio.pl.domain.currency.tl.Currency value);

  java.lang.Integer getRateScale();

  void setRateScale(final java.lang.Integer value);
}
