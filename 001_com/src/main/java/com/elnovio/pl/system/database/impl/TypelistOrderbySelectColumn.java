/*
 * Lets a query sort a typelist column by its typelist priority and then by its display name, both
 * read from the joined typelist table. The join condition supplies the table alias that qualifies
 * both columns. When an original column is present, it is what appendSQL emits, and the priority
 * and name columns go in as extra select entries. With a select alias, those extras get p and n
 * suffixes and the ORDER BY refers to them; without one, it uses qualified column names. With a
 * locale set, the localized name column is used and wrapped in database-specific collation.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.typelist.TypeListColumnMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;

/**
 * This class is used to add a formatted typelist column to the select list.
 */
public class TypelistOrderbySelectColumn
    extends SelectColumn {

  private TypeListJoinCondition _joinCondition;
  private SelectColumn _originalColumn;

  /**
   * Construct a new instance with the provided path, join condition and originalColumn
   */
  public TypelistOrderbySelectColumn(QueryColumnBeanPath path,
                                     TypeListJoinCondition joinCondition,
                                     SelectColumn originalColumn) {
    super(path, joinCondition.getTableAlias());
    _joinCondition = joinCondition;
    _originalColumn = originalColumn;
  }

  /**
   * Appends an extra new select column for the additional priority and name columns to order by  
   */
  @Override
  public void appendSQLForExtraOrderByColumnInSelectList(StringBuffer sb, boolean includeAlias) { 
    // Example: select alias c3 and table alias tl1 give tl1.<priority> c3p, tl1.<name> c3n, with
    // collation applied to the name when a locale is set.
    sb.append(getSelectPriorityColumn(includeAlias));
    sb.append(", ");
    sb.append(getSelectNameColumn(includeAlias));
  }

  @Override
  public void appendSQL(StringBuffer sb, boolean includeAlias) { 
    // With no original column, the priority and name columns are emitted in its place.
    if (_originalColumn != null) {
      // just run the standard append SQL on the original column
      _originalColumn.appendSQL(sb, includeAlias);
    } else {
      // no original column, so append the priority and name columns instead
      appendSQLForExtraOrderByColumnInSelectList(sb, includeAlias);
    }
  }
  
  /**
   * Creates the orderby statement, sorting by the typelist priority and then the name column
   * in the specified direction.
   */
  @Override
  public void appendOrderBySQL(StringBuffer sb, int sortDirection)
  {
    sb.append(getOrderByPriorityColumn());
    // Only 0 means ascending; any other value sorts descending, and both sort keys use the same
    // direction.
    sb.append(" ").append((sortDirection == 0) ? "ASC" : "DESC");
    sb.append(", ");
    sb.append(getOrderByNameColumn());
    sb.append(" ").append((sortDirection == 0) ? "ASC" : "DESC");
  }

  @Override
  public void setAlias(String alias)
  {
    super.setAlias(alias);
    
    // Special case, TYPELIST Join, update the original column version as well
    if (_originalColumn != null) {
      // Keeps the original column's alias equal to this one, so its select entry and the p and n
      // suffixed extras derive from one alias.
      _originalColumn.setAlias(alias);
    }
  }

  @Override
  public boolean includeInSelect()
  {
    // Always selected, because when aliased the ORDER BY names the suffixed aliases, and those
    // must exist in the select list.
    return true;
  }
  
  private String getPriorityAlias()
  {
    // Derived by suffix, so c3 becomes c3p; the result is null when there is no alias.
    return hasAlias() ? super.getAlias() + "p" : null;
  }
  
  private String getNameAlias()
  {
    return hasAlias() ? super.getAlias() + "n" : null;
  }
  
  private boolean hasAlias() {
    return super.getAlias() != null;
  }
  
  private String getNameColumn()
  {
    final TypeListTableMetadata tableMetadata = TypeListTableMetadata.getInstance();
    final GWLocale locale = PLDependencies.getCommonDependencies().getLocale();
    
    // A null locale falls back to the base name column; otherwise the localized name column for
    // that locale is used.
    final TypeListColumnMetadata columnMetadata = (locale == null) ? tableMetadata.getNameColumn() :
                                                   tableMetadata.getLocalizedNameColumn(locale);
    return columnMetadata.getName();
  }
  
  private String getPriorityColumn()
  {
    return TypeListTableMetadata.getInstance().getPriorityColumn().getName();
  }

  private String getSelectNameColumn(boolean includeAlias)
  {
    String column = _joinCondition.getTableAlias().getAliasName() + "." + getNameColumn();
    final GWLocale locale = PLDependencies.getCommonDependencies().getLocale();
    
    // The alias is appended only when one exists and the caller asked for aliases; the collate
    // helper is passed the same flag.
    final boolean appendAlias = hasAlias() && includeAlias;
    if (locale != null) {
      final DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
      column = dbSupport.getSelectCollateColumn(locale, column, appendAlias);
    }
    
    if (appendAlias) {
      column += " " + getNameAlias();
    }
    
    return column;
  }
  
  private String getSelectPriorityColumn(boolean includeAlias)
  {
    String column = _joinCondition.getTableAlias().getAliasName() + "." + getPriorityColumn();
    
    if (hasAlias() && includeAlias) {
      column += " " + getPriorityAlias();
    }
    
    return column;
  }

  private String getOrderByNameColumn()
  {
    String column;
    
    // With an alias, the ORDER BY uses the select alias, such as c3n, instead of the qualified
    // column, so the aliased select entry must have been emitted.
    if (hasAlias()) {
      column = getNameAlias();
    } else {
      column = _joinCondition.getTableAlias().getAliasName() + "." + getNameColumn();
    }

    final GWLocale locale = PLDependencies.getCommonDependencies().getLocale();
    
    if (locale != null) {
      final DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
      // hasAlias tells the collate helper whether the column is a select alias or a qualified
      // column name.
      column = dbSupport.getOrderByCollateColumn(locale, column, hasAlias());
    }
    
    return column;
  }
  
  private String getOrderByPriorityColumn()
  {
    // Mirrors getOrderByNameColumn but never applies collation.
    return hasAlias() ? getPriorityAlias() : _joinCondition.getTableAlias().getAliasName() + "." + getPriorityColumn();
  }
}
