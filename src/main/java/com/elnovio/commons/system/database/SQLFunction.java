/*
 * A query column that wraps bean paths in a named SQL function. It reports whether it is tied to a
 * persisted path and whether it enters the select list. It also gives its main bean path and all
 * of its bean paths, and builds its value expression through a column converter.
 */
package com.elnovio.commons.system.database;

import com.elnovio.pl.system.database.sql.ValueExpression;

import gw.datatype.IDataType;
import gw.entity.IQueryColumn;

import java.io.Serializable;
import java.util.List;

public interface SQLFunction extends IQueryColumn, Serializable {
	public String getFunctionName();
	public boolean isAssociatedWithPersistedPath();
	public boolean includeInSelectStatement();
	public QueryColumnBeanPath getMainPropertyBeanPath();
	public List<QueryColumnBeanPath> getBeanPaths();
	public String getFullPath(String path);
	public void setDataTypeForValue(IDataType dataTypeForValue);
	public IDataType getDataTypeForColumn();
	public ValueExpression getValueExpression(SQLColumnConverter columnConverter);
}
