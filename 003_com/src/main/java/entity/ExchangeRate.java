package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ExchangeRate entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ExchangeRate extends Retireable, com.elnovio.pl.domain.currency.ExchangeRatePublicMethods {
  EntityTypeReference<ExchangeRate> TYPE = new EntityIntrinsicTypeReference<ExchangeRate>("entity.ExchangeRate");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> BASECURRENCY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "BaseCurrency");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> EXCHANGERATESET_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "ExchangeRateSet");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NORMALIZEDRATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NormalizedRate");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> PRICECURRENCY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "PriceCurrency");

  typekey.Currency getBaseCurrency();

  ExchangeRateSet getExchangeRateSet();

  java.math.BigDecimal getNormalizedRate();

  typekey.Currency getPriceCurrency();

  int getRateScale();

  void setBaseCurrency(typekey.Currency value);

  void setNormalizedRate(java.math.BigDecimal value);

  void setPriceCurrency(typekey.Currency value);

  void setRateScale(int value);
}
