/*
 * Rounds an average length to the scale that its property's data type declares, then hands it to
 * the stub setter.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.ClobColDataDist;
import com.elnovio.pl.system.database.gen.ClobColDataDistStub;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Implementation of ClobColDataDist
 */
@SuppressWarnings( "serial" )
public class ClobColDataDistImpl extends ClobColDataDistStub implements ClobColDataDist {


  public void setAverageLength(BigDecimal value) {
    BigDecimal newValue = value;
    // A null value, a missing data type or a missing scale each leave the value unchanged.
    if (value != null) {
      IDataType dataType = DataTypes.get(AVERAGELENGTH_PROP.get());
      if (dataType != null) {
        Integer scale = dataType.asConstrainedDataType().getScale(this, AVERAGELENGTH_PROP.get());
        if (scale != null) {
          // HALF_UP rounding: at scale 2, 12.345 becomes 12.35 and 12.344 becomes 12.34.
          newValue = value.setScale(scale, RoundingMode.HALF_UP);
        }
      }
    }
    super.setAverageLength(newValue);
  }
}
