package com.elnovio.pl.metadata.datatype2.persistence;

import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorInfo;

import gw.datatype.DataTypes;
import gw.datatype.impl.DecimalPersistenceHandler;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FieldValidatorBasedDecimalPersistenceHandler extends DecimalPersistenceHandler
{
  private final Integer _appScale;

  public FieldValidatorBasedDecimalPersistenceHandler(String dataTypeName) {
    this(new FieldValidatorInfo(dataTypeName, null));
    // Only the data type name is passed; the precision and scales come from the field validator info
  }

  private FieldValidatorBasedDecimalPersistenceHandler(FieldValidatorInfo validatorInfo) {
    super(validatorInfo.getDbPrecision(), validatorInfo.getDbScale());
    _appScale = validatorInfo.getAppScale();
  }

  @Override
  public Object applicationToBean(Bean bean, IEntityPropertyInfo pi, Object val) {

    Object obj;
    if (_appScale != null) {
      // In strict mode a value with more decimal places than the app scale throws, because
      // UNNECESSARY forbids rounding. Otherwise it rounds half up, e.g. 1.235 at scale 2 becomes
      // 1.24.
      RoundingMode roundingMode = DataTypes.isStrict() ? RoundingMode.UNNECESSARY : RoundingMode.HALF_UP;
      try {
        // The value must be a non-null BigDecimal. Only ArithmeticException from setScale is
        // turned into a setScale failure.
        obj =  ((BigDecimal) val).setScale(_appScale, roundingMode);
      }
      catch ( ArithmeticException e ) {
        throw failSetScale( bean, pi, val, _appScale);
      }
    }
    else {
      // No app scale: use the plain DecimalPersistenceHandler behavior
      obj = super.applicationToBean(bean, pi, val);
    }
    return obj;
  }

  @Override
  public Object jdbcToBean(IEntityPropertyInfo pi, Object val) {

    Object obj;
    // set the scale of the value read from the db
    // according to the app scale.
    if (_appScale != null) {
      // the app scale takes precedence over the scale of the value from the DB
      try {
        // With no rounding mode, setScale only adds zeros or drops trailing zeros. For example,
        // 1.2 at scale 2 gives 1.20, while 1.235 at scale 2 throws.
        obj = ((BigDecimal) val).setScale(_appScale);
      }
      catch ( ArithmeticException e ) {
        // Rounding necessary: the app scale cannot represent the DB value exactly,
        // so fall back to the parent implementation
        obj = super.jdbcToBean(pi, val);
      }
    }
    else {
      // No app scale: call the parent implementation
      obj = super.jdbcToBean(pi, val);
    }

    return obj;
  }
}
