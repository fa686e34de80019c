package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.util.ArgCheck;

import gw.entity.IQueryablePropertyInfo;

import java.io.Serializable;

/**
 * Clones are shallow: the path and the table alias are shared with the original.
 */
public abstract class SelectColumn implements Serializable, Cloneable
{
  public SelectColumn(final QueryColumnBeanPath path, final TableAlias baseTableAlias)
  {
    _path = path;
    _baseTableAlias = baseTableAlias;
  }

  /**
   * Gets the alias for this column, if any.
   *
   * @return the alias; can be null.
   */
  public String getAlias()
  {
    return _alias;
  }

  /**
   * Sets the alias for this column.
   *
   * @param alias of this column. Can be null.
   */
  public void setAlias(String alias)
  {
    _alias = alias;
  }

  /**
   * The bean property associated with this column (last element in path).
   *
   * @return the leaf property in the path.
   */
  public IQueryablePropertyInfo getLeafProperty()
  {
    return _path.getQueryableProperty();
  }

  /**
   * This uses the column alias when one is set, otherwise the bare column expression. A
   * sortDirection of 0 gives ASC and any other value gives DESC.
   */
  public void appendOrderBySQL(StringBuffer sb, int sortDirection)
  {
    if (getAlias() != null)
    {
      sb.append(getAlias());
    }
    else
    {
      appendSQL(sb, false);
    }

    sb.append(" ").append(sortDirection == 0 ? "ASC" : "DESC");
  }

  /**
   * This always qualifies the column with the table alias. The column alias is appended only when
   * requested and set.
   */
  public void appendSQL(StringBuffer sb, boolean includeColumnAlias)
  {
    appendSQLForProperty(sb, getLeafProperty(), true);

    if ((getAlias() != null) && includeColumnAlias)
    {
      sb.append(" ").append(getAlias());
    }
  }

  public boolean isAggregate()
  {
    return false;
  }

  /**
   * With includeTableAlias false the column is qualified by the base table name. A property with
   * no mapped database column throws IllegalArgumentException, and a null property is rejected.
   */
  protected void appendSQLForProperty(StringBuffer sb, IQueryablePropertyInfo property, boolean includeTableAlias)
  {
    ArgCheck.nonNull(property, "property");

    if (includeTableAlias)
    {
      _baseTableAlias.appendAliasName(sb);
    }
    else
    {
      sb.append(_baseTableAlias.getBaseName());
    }

    final DBColumnMetadata column = DatabaseDependencies.getTableMetadataFactory().getColumn(property);

    if (column == null)
      throw new IllegalArgumentException("Cannot append SQL for property \"" + property + "\": no matching database column");

    sb.append(".").append(column.getColumnName());
  }

  public abstract boolean includeInSelect();

  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // This cannot normally run, since the class implements Cloneable.
      throw new RuntimeException(e);
    }
  }

  public void appendSQLForExtraOrderByColumnInSelectList(StringBuffer buf, boolean includeAlias)
  {
    // for simple columns just append the column in question.
    appendSQL(buf, includeAlias);
  }

  protected QueryColumnBeanPath _path;
  private String _alias = null;
  private TableAlias _baseTableAlias;
}
