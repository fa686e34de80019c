/*
 * Supplies a fixed precision, scale and range to the decimal checks, ignoring context and
 * property. A null precision or scale turns off that check. A null range is rejected at
 * construction with NullPointerException, so getRange never returns null.
 */
package gw.datatype.impl;

import com.google.common.base.Preconditions;

import gw.api.util.Range;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;

public class DecimalConstraintsHandler extends DecimalConstraintsHandlerBase {

    private final Integer _precision;
    private final Integer _scale;
    private final Range<BigDecimal> _range;

    public DecimalConstraintsHandler(Integer precision, Integer scale, Range<BigDecimal> range) {
        Preconditions.checkNotNull(range);
        _precision = precision;
        _scale = scale;
        _range = range;
    }

    @Override
    public Integer getPrecision(Object ctx, IPropertyInfo pi) {
        return _precision;
    }

    @Override
    public Integer getScale(Object ctx, IPropertyInfo pi) {
        return _scale;
    }

    @Override
    public Range<BigDecimal> getRange(Object ctx, IPropertyInfo pi) {
        return _range;
    }
  
}
