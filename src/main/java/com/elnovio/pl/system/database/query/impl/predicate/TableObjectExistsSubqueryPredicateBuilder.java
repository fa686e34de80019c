/*
 * Turns a table-object exists-subquery predicate into an EXISTS or NOT EXISTS expression over a
 * subquery built from the predicate's inner table object. The subquery selects one column path,
 * worked out by getColumnPath from the inner table object's primary entity type.
 */
package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.impl.predicate.TableObjectExistsSubqueryPredicate;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.QueryExpressions;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.builder.Predicates;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TableObjectExistsSubqueryPredicateBuilder extends PredicateSQLBuilder {
  @Override
  public BooleanExpression getBooleanExpression(Predicate inPredicate) {
    final TableObjectExistsSubqueryPredicate predicate = ((TableObjectExistsSubqueryPredicate) inPredicate);

    // The subquery selects only this one column path.
    final String column = getColumnPath(predicate);
    final List<QueryColumnBeanPath> path = new ArrayList<QueryColumnBeanPath>();
    path.add(new QueryColumnBeanPath(column));
    final SelectQuery selectQuery = QueryExpressions.createSubqueryExpression(
      predicate.getInnerTO(),
      false,
      path,
      Collections.emptyList());

    // When the convert flag is set the result is NOT EXISTS, otherwise EXISTS. In both cases the
    // predicate's options are passed along.
    return predicate.isConvertToNotIn() ?
      Predicates.createNotExistsPredicate(selectQuery, predicate.getOptions()) :
      Predicates.createExistsPredicate(selectQuery, predicate.getOptions());
  }

  /**
   * The path starts from the primary type's relative name. For example, a keyable type named Foo
   * yields "Foo.ID".
   */
  private String getColumnPath(TableObjectExistsSubqueryPredicate predicate) {
    final IEntityType primaryObjectType = predicate.getInnerTO().getPrimaryObjectType();
    String column = primaryObjectType.getRelativeName();
    // For a type that is not keyable, the loop appends the first entity property whose column
    // lives in the type's own table. If no property matches, the path stays the bare relative
    // name.
    if (!InternalMethods.asIEntityTypeInternal(primaryObjectType).isKeyable()) {
      final TableMetadata tableMetadata = TableMetadata.getTableMetadata(primaryObjectType);
      Iterator<IEntityPropertyInfo> iterator = primaryObjectType.getEntityProperties();
      while (iterator.hasNext()) {
        IEntityPropertyInfo entityProperty = iterator.next();
        DBColumnMetadata dbColumn = DatabaseDependencies.getTableMetadataFactory().getColumn(entityProperty);
        // The table check compares by identity, so it only matches when the column's table is the
        // same metadata instance fetched above.
        if (dbColumn != null && dbColumn.getTable() == tableMetadata) {
          column += "." + entityProperty.getName();
          break;
        }
      }
    } else {
      column += ".ID";
    }
    return column;
  }
}
