/*
 * Reads a currency's code, description and storage scale from configuration and rejects a storage
 * scale larger than the money datatype's scale.
 */
package com.elnovio.commons.metadata.i18n.config;

import com.elnovio.GWConfigurationException;
import com.elnovio.commons.metadata.schema.currency.CurrencyTypeNode;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.datatype.IDataType;

public class GWCurrencyType {
  private String _code;
  private String _desc;
  private int _storageScale;

  public GWCurrencyType(CurrencyTypeNode type) {
    _code = type.getCode();
    _desc = type.getDesc();
    _storageScale = type.getStorageScale();

    // Validate the storage scale
    IDataType moneyType = PLDataTypes.money();
    Integer moneyScale = moneyType.asConstrainedDataType().getScale(null, null);
    // A null money scale skips the check; with a money scale of 2, a storage scale of 3 throws a
    // localized configuration error.
    if (moneyScale != null && moneyScale < _storageScale) {
      throw new GWConfigurationException(PLDisplayKeys.Java_Currency_StorageScaleExceedsMoneyScale.localize(_storageScale, _code, moneyScale));
    }
  }

  public String getCode() {
    return _code;
  }

  public String getDesc() {
    return _desc;
  }

  public int getStorageScale() {
    return _storageScale;
  }

}
