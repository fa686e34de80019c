/*
 * SUM applied to one bean path given as a property, a dynamic property or a path string. The
 * String constructor is the one SQLFunctions calls when a path such as "SUM(A.B)" is parsed.
 * calculateAggregateValue adds fetched values in memory and is shared with the expression variant.
 */
package com.elnovio.commons.system.database;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.List;

public class SumSQLFunction extends BeanPathBasedSQLFunctionImpl implements AggregateFunction
{

    public SumSQLFunction(IEntityPropertyInfo property)
    {
        super("SUM", property);
    }

    public SumSQLFunction(DynamicEntityPropertyInfoReference property)
    {
        super("SUM", property);
    }

    public SumSQLFunction(String beanPath)
    {
        super("SUM", beanPath);
    }

    public Object getAggregateValue(List<?> values)
    {
        return calculateAggregateValue(values);
    }

    /**
     * Each value is cast to Number and added as a double, so the result is a Double; e.g. [1, 2.5]
     * gives 3.5 and an empty list gives 0.0. A null element throws NullPointerException, and a
     * non-number throws ClassCastException.
     */
    static Object calculateAggregateValue(List<?> values)
    {
        double sum = 0;
        for (Object value : values)
        {
            Number number = (Number) value;
            sum += number.doubleValue();
        }
        return sum;
    }

}
