/*
 * Turns a table-object exists predicate into an SQL EXISTS or NOT EXISTS condition over a subquery
 * on the predicate's inner table object. getBooleanExpression first asks getColumnPath for the
 * single column the subquery selects. It wraps that path in a one-element list and passes it to
 * QueryExpressions to build the select. The path is the inner primary entity type's relative name
 * plus its key column.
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

  public BooleanExpression getBooleanExpression(Predicate inPredicate) {
    final TableObjectExistsSubqueryPredicate predicate = (TableObjectExistsSubqueryPredicate) inPredicate;

    String column = getColumnPath(predicate);

    List<QueryColumnBeanPath> path = new ArrayList<QueryColumnBeanPath>();
    path.add(new QueryColumnBeanPath(column));

    SelectQuery selectQuery = QueryExpressions.createSubqueryExpression(predicate.getInnerTO(), false, path, Collections.emptyList());

    // The subquery is identical in both cases; only the convert-to-not-in flag decides between NOT
    // EXISTS and EXISTS.
    return predicate.isConvertToNotIn() ? Predicates.createNotExistsPredicate(selectQuery): Predicates.createExistsPredicate(selectQuery);
  }

  private String getColumnPath(TableObjectExistsSubqueryPredicate predicate) {
    IEntityType primaryObjectType = predicate.getInnerTO().getPrimaryObjectType();
    String column = primaryObjectType.getRelativeName();
    // Keyable types always select the ID column. For example, a keyable type named Foo yields
    // "Foo.ID". Other types take the first property, in the order getEntityProperties returns
    // them, whose column sits in the type's own table. If no property matches, the path stays as
    // the bare relative name.
    if (!InternalMethods.asIEntityTypeInternal(primaryObjectType).isKeyable()) {
      TableMetadata pkTableMetadata = TableMetadata.getTableMetadata(primaryObjectType);

      for (Iterator<IEntityPropertyInfo> it = primaryObjectType.getEntityProperties(); it.hasNext();) {
        IEntityPropertyInfo pi = it.next();
        DBColumnMetadata col = DatabaseDependencies.getTableMetadataFactory().getColumn(pi);
        // The table check compares by identity, so it matches only when the factory's column
        // metadata points at the same TableMetadata instance that getTableMetadata returned.
        if (col != null && col.getTable() == pkTableMetadata) {
          column = column + "." + pi.getName();
          break;
        }
      }
    }
    else {
      column = column + ".ID";
    }
    return column;
  }
}
