package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ExchangeRateSet entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ExchangeRateSet extends Retireable, com.elnovio.pl.domain.currency.ExchangeRateSetPublicMethods {
  EntityTypeReference<ExchangeRateSet> TYPE = new EntityIntrinsicTypeReference<ExchangeRateSet>("entity.ExchangeRateSet");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EFFECTIVEDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EffectiveDate");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXPIREDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExpireDate");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MARKETRATES_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MarketRates");

  void addToExchangeRates(ExchangeRate value);

  ExchangeRate[] getExchangeRates();

  String getName();

  boolean isMarketRates();

  void setDescription(String value);

  void setEffectiveDate(java.util.Date value);

  void setExpireDate(java.util.Date value);

  void setMarketRates(Boolean value);

  void setName(String value);
}
