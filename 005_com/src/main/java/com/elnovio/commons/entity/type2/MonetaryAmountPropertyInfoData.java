/*
 * Property data for a monetary amount. A MonetaryAmountNode pairs an amount property with a
 * currency property and supplies the names of both. Nullability, SOAP nullability, scale,
 * precision and the scale-to-currency flag are all read from that node on each call.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.MonetaryAmountNode;

import gw.datatype.IDataType;

public class MonetaryAmountPropertyInfoData extends EntityPropertyInfoData
  implements IMonetaryAmountPropertyInfoDataInternal {
  /**
   * Keeps the constructor's node with its narrow type, so the accessors can call the
   * monetary-specific getters without casting.
   */
  private MonetaryAmountNode _monetaryAmountNode;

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
    // Returns null, so this property reports no data type of its own.
    return null;
  }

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
    // Boolean.valueOf(String) is true only for "true", ignoring case. A missing attribute (null)
    // or any other text, such as "yes", gives false.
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
