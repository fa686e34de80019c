/*
 * Finds SystemParameter rows by name and builds raw SQL text to insert, update or delete a
 * parameter. The lookup runs through the query layer, but the three builders only return strings
 * that the caller must execute. Table and column names come from the entity's type and property
 * metadata, and name and value are written with appendStringLiteral.
 */
package com.elnovio.pl.domain.upgrader.impl;

import com.elnovio.pl.system.database.query.SqlStringBuilder;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import entity.SystemParameter;

public class SystemParameterImpl extends BeanProxy
{
  public SystemParameterImpl( SystemParameter owner )
  {
    super( owner );
  }

  protected SystemParameter getOwner()
  {
    return (SystemParameter) super.getOwner();
  }
  /**
   * Filters on an exact name match and expects zero or one matching row.
   */
  public static SystemParameter get(String name){
    Query q = new QueryImpl(SystemParameter.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(SystemParameter.NAME_PROP.get(),name,false);

    DBQueryProcessor processor = q.getProcessor();
    return (SystemParameter)processor.getAtMostOneRow();
  }
  /**
   * For name n and value v this yields INSERT INTO <table> (<name column>, <value column>)
   * VALUES(n, v).
   */
  static public String getSQLForInsertIntoSystemParameter(String name, String value){
    SqlStringBuilder sql = new SqlStringBuilder();
    sql.append("INSERT INTO ")
      .append(SystemParameter.TYPE.get())
      .append(" (").append(SystemParameter.NAME_PROP.get()).append(", ").append(SystemParameter.VALUE_PROP.get()).append(") ")
      .append("VALUES(").appendStringLiteral(name).append(", ").appendStringLiteral(value).append(")");
    return sql.toString();
  }
  /**
   * Changes only the value column of rows whose name matches; when none match, no row is added, so
   * a new parameter needs the insert form.
   */
  static public String getSQLForUpdatingSystemParameter(String name, String value) {
    SqlStringBuilder sql = new SqlStringBuilder();
    sql.append("UPDATE ")
      .append(SystemParameter.TYPE.get())
      .append(" SET ").append(SystemParameter.VALUE_PROP.get())
      .append(" = ").appendStringLiteral(value).append(" ")
      .append("WHERE ")
      .append(SystemParameter.NAME_PROP.get())
      .append(" = ").appendStringLiteral(name);
    return sql.toString();
  }
  /**
   * Removes every row whose name column equals name.
   */
  static public String getSQLForDeleteFromSystemParameter(String name){
    SqlStringBuilder sql = new SqlStringBuilder();
    sql.append("DELETE FROM ")
      .append(SystemParameter.TYPE.get())
      .append(" WHERE ").append(SystemParameter.NAME_PROP.get())
      .append(" = ")
      .appendStringLiteral(name);
    return sql.toString();
  }


}
