/*
 * Maps a query column, given as an entity property or a bean-path position, to the SQL column name
 * that SQLFunction.getValueExpression uses.
 */
package com.elnovio.commons.system.database;

import gw.entity.IEntityPropertyInfo;

public interface SQLColumnConverter {
	public String getColumnName(IEntityPropertyInfo property);
	public String getColumnName(int beanPathIndex);
}
