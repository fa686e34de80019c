package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.metadata.typelist.TypeListColumnMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadata;
import com.elnovio.pl.system.database.sql.ColumnReference;
import com.elnovio.pl.system.database.sql.OrderExpression;
import com.elnovio.pl.system.database.sql.SelectExpression;
import com.elnovio.pl.system.database.sql.SortColumn;
import com.elnovio.pl.system.database.sql.SortDirection;
import com.elnovio.pl.system.database.sql.builder.FieldExpressions;
import com.elnovio.pl.system.database.sql.builder.OrderExpressions;

// This class is not really a select column, it is only an order by column.
// It adds the typelist's sort order column to the select list and the order by clause,
// so the result set is sorted in typelist order rather than by the typelist code itself.
// Setting an alias on this column also sets it on the original column.
public class TypelistOrderbySelectColumn extends SelectColumn {
  private TypeListJoinCondition _joinCondition;
  private SelectColumn _originalColumn;

  public TypelistOrderbySelectColumn(QueryColumnBeanPath path, TypeListJoinCondition joinCondition, SelectColumn originalColumn) {
    super(path, joinCondition.getTable());
    _joinCondition = joinCondition;
    _originalColumn = originalColumn;
  }

  // Add the sort order column for the typelist onto the select list
  @Override
  public SelectExpression getSelectExpressionForExtraOrderByColumnInSelectList (boolean includeAlias) {
    ColumnReference columnReference = FieldExpressions.createColumnReferenceByName(_joinCondition.getAlias(), getSortOrderColumn());
    // The sort order column gets an alias only when this column has one and the caller asks for
    // it. Otherwise it is added to the select list without an alias.
    return FieldExpressions.createDerivedColumn (columnReference, hasAlias() && includeAlias ? getSortOrderAlias() : null);
  }

  // Add the sort order column for the typelist into the order by clause
  @Override
  public OrderExpression appendOrderExpression(int sortDirection) {
    // With an alias, the order by refers to the aliased sort order column, so the select list must
    // carry it under that same alias. Without an alias, it is qualified by the typelist join
    // alias.
    SortColumn sortColumn = hasAlias() ? OrderExpressions.createSortColumnByAlias(getSortOrderAlias())
                                       : OrderExpressions.createSortColumnByName(_joinCondition.getAlias(), getSortOrderColumn());
    // A direction of 0 means ascending. Any other value means descending.
    return OrderExpressions.createOrderExpression(
        sortColumn,
        sortDirection == 0 ? SortDirection.ASC : SortDirection.DESC);
  }

  @Override
  public void setAlias(String alias) {
    super.setAlias(alias);
    // Keeps the original column's alias in step with this one. When there is no original column,
    // only this column is renamed.
    if (_originalColumn != null) {
      _originalColumn.setAlias(alias);
    }
  }

  private String getSortOrderAlias() {
    // The sort order column's alias is this column's alias plus "s", so alias "c1" gives "c1s". It
    // is null when this column has no alias.
    return hasAlias() ? getAlias() + "s" : null;
  }

  private boolean hasAlias() {
    return getAlias() != null;
  }

  private String getSortOrderColumn() {
    TypeListTableMetadata tableMetadata = TypeListTableMetadata.getInstance(); // this returns non-localized metadata
    // With no current language, this falls back to the default language, so a localized sort order
    // column is always chosen.
    GWLanguage language = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
    if (language == null) {
      language = MetadataDependencies.getLocaleFactory().getDefaultLanguage();
    }
    TypeListColumnMetadata columnMetadata = tableMetadata.getLocalizedSortOrderColumn(language); // actual table may use a localized column
    return columnMetadata.getName();
  }

  private String getOrderBySortOrderColumn() {
    return hasAlias() ? getSortOrderAlias() : _joinCondition.getAlias() + "." + getSortOrderColumn();
  }
}
