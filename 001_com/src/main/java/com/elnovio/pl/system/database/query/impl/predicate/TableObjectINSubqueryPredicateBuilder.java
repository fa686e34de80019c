/*
 * Builds an IN or NOT IN subquery predicate, or rewrites it as a correlated NOT EXISTS. In both
 * cases it selects the inner column from the inner table object and copies the subquery's bind
 * values into the result.
 */
package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.impl.predicate.TableObjectINSubqueryPredicate;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.GeneratedSQLData;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query.impl.SQLGenerator;

import java.util.ArrayList;
import java.util.List;

public class TableObjectINSubqueryPredicateBuilder extends AbstractColumnPredicateBuilder
{
  public SQLDataHolder getSQLText(DBQuerySupport dbSupport, Predicate inPredicate)
  {
    TableObjectINSubqueryPredicate predicate = (TableObjectINSubqueryPredicate) inPredicate;

    StringBuffer sb = new StringBuffer();
    if (predicate.isConvertToNotIn())
    {
      sb.append(" NOT EXISTS (");

      // restrict on join columns between inner and outer table objects
      predicate.getInnerTO().getRestriction().compareEquals(predicate.getInnerColumn().getProperty(), predicate.getOuterTO().getColumn(predicate.getColumn().getProperty()), true);
    }
    else
    {
      // The left-hand column text comes first, giving e.g. "col NOT IN (" when isIn is false.
      appendLHSSQLText(predicate, dbSupport, sb);
      if (!predicate.isIn())
      {
        sb.append(" NOT");
      }
      sb.append(" IN (");
    }

    SQLGenerator generator = new SQLGenerator(predicate.getInnerTO(), false);
    List < QueryColumnBeanPath > path = new ArrayList < QueryColumnBeanPath > ();
    path.add(predicate.getInnerColumn().makeQueryPath());
    generator.addSelectColumns(path);
    GeneratedSQLData data = generator.generateSQL(dbSupport);
    SQLDataHolder nestedSQL = data.getSQL(false);

    sb.append(nestedSQL.getSqlText());
    sb.append(')');

    SQLDataHolder info = new SQLDataHolder();
    info.setSqlText(sb);
    // Values come from the nested query, in the order the generator produced them.
    info.getValues().addAll(nestedSQL.getValues());

    return info;
  }
}
