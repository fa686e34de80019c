/*
 * Stores a CLOB column's average length on the wrapped ClobColDataDist, first rounding it to the
 * scale that the property's constrained data type reports for this owner.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.domain.database.ClobColDataDistPublicMethods;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.ClobColDataDist;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ClobColDataDistImpl extends AbstractKeyableBeanProxy implements ClobColDataDistPublicMethods {

  public ClobColDataDistImpl(ClobColDataDist owner) {
    super(owner);
  }

  @Override
  protected ClobColDataDist getOwner() {
    return (ClobColDataDist) super.getOwner();
  }

  ///////////////////////////////////////////////////////////////////////////
  //  ClobColDataDistImpl implementation
  ///////////////////////////////////////////////////////////////////////////

  public void setAverageLength(BigDecimal value) {

    //
    // Round the value to the scale declared for the column before storing it.
    //

    if (value != null) {
      // A null value, a missing data type or a null scale each skip rounding, and the value is
      // then stored exactly as given.
      IDataType columnType = DataTypes.get(ClobColDataDist.AVERAGELENGTH_PROP.get());
      if (columnType != null) {
        Integer scale = columnType.asConstrainedDataType().getScale(getOwner(), ClobColDataDist.AVERAGELENGTH_PROP.get());
        if (scale != null) {
          // Uses HALF_UP rounding: with a scale of 2, 12.345 is stored as 12.35 and 12.344 as
          // 12.34.
          value = value.setScale(scale.intValue(), RoundingMode.HALF_UP);
        }
      }
    }

    getOwner().setFieldValue(ClobColDataDist.AVERAGELENGTH_PROP.get(), value);
  }
}
