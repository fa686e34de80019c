package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.MonetaryAmountNode;

import gw.datatype.IDataType;

/**
 * The implementation of IMonetaryAmountPropertyInfo for keeping field data.
 */
public class MonetaryAmountPropertyInfoData extends EntityPropertyInfoData implements IMonetaryAmountPropertyInfoDataInternal {
  private final MonetaryAmountNode _monetaryAmountNode;

  public MonetaryAmountPropertyInfoData(IEntityTypeInternal ownerType, MonetaryAmountNode refNode) {
    super(ownerType, refNode);
    _monetaryAmountNode = refNode;
  }

  @Override
  public String getAmountPropertyName() {
    return _monetaryAmountNode.getAmountName();
  }

  @Override
  public String getCurrencyPropertyName() {
    return _monetaryAmountNode.getCurrencyName();
  }

  @Override
  protected IDataType calculateDataType() {
    // monetary amounts are not a datatype. They are syntactic sugar over a pair of fields: the amount itself and its currency
    return null;
  }

  /**
   * Returns false as monetary amount is not a datatype (see calculateDataType).
   */
  @Override
  public boolean isQueryable() {
    return false;
  }

  @Override
  public boolean allowNullValue() {
    return _monetaryAmountNode.isNullok();
  }

  @Override
  public boolean allowNullSOAPValue() {
    return _monetaryAmountNode.isSoapNullok();
  }

  @Override
  public boolean isScaleToCurrency() {
    // Boolean.valueOf yields true only for "true", ignoring case. A missing attribute or any other
    // text means false.
    return Boolean.valueOf(_monetaryAmountNode.getAttributeValue(MonetaryAmountNode.SCALE_TO_CURRENCY));
  }

  @Override
  public int getScale() {
    return _monetaryAmountNode.getScale();
  }

  @Override
  public int getPrecision() {
    return _monetaryAmountNode.getPrecision();
  }

  @Override
  public boolean allowInitialValueForUpgrade() {
    return false;
  }
}
