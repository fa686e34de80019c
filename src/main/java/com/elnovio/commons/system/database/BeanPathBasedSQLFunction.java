package com.elnovio.commons.system.database;

/**
 * An SQL function that is based on bean path to the field that should be transformed with a SQL function.
 *
 * An example is the "MAX" function on a given field.
 */
public interface BeanPathBasedSQLFunction extends SQLFunction {
}
