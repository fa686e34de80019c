package gw.datatype.handler;

import gw.api.util.Range;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;

public interface IDecimalConstraintsHandler extends INumberConstraintsHandler {

    /**
     * Get the precision (total number of digits) for this decimal property. Decimals are always
     * represented as fixed scale, typically two (2). This can return null, but it is a bad practice as it
     * then uses the database default, which is often Oracle's maximum of 38 total digits.
     * @return the precision, null if not specified or not applicable to this type
     */
    public Integer getPrecision(Object ctx, IPropertyInfo pi);

    /**
     * Fractional digits allowed. When null, scale checks are skipped and precision is measured at
     * the value's own scale.
     */
    public Integer getScale(Object ctx, IPropertyInfo pi);

    /**
     * Gets the range of allowable values for this property.
     * The default minimum is 0, minValue and maxValue are inclusive.
     */
    public Range<BigDecimal> getRange(Object ctx, IPropertyInfo pi);  // NEVER returns null!
}
