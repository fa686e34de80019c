/*
 * Writes SQL for a single-column comparison. A null value becomes an IS NULL or IS NOT NULL test,
 * and any other value follows the operator as a property column, another column, a bound parameter
 * or a literal. A value compared against a denormalized column is wrapped in the search denorm
 * function. The database support can also request an extra IS NOT NULL check on nullable columns.
 */
package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.predicate.ComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;

import gw.entity.IEntityPropertyInfo;

public class ComparisonPredicateBuilder extends AbstractColumnPredicateBuilder
{
  @Override
  public SQLDataHolder getSQLText(DBQuerySupport dbSupport, Predicate inPredicate)
  {
    ComparisonPredicate predicate = (ComparisonPredicate) inPredicate;

    SQLDataHolder retValue = new SQLDataHolder();

    StringBuffer sql = new StringBuffer();
    Object value = predicate.getValue();

    if (value == null)
    {
      // Only != and = have a null form; every other operator with a null value falls through to
      // the constant-false test.
      if (predicate.getRelop().equals(Relop.NE_RELOP))
      {
        appendLHSSQLText(predicate, dbSupport, sql);
        sql.append(" is not null");
      }
      else if (predicate.getRelop().equals(Relop.EQ_RELOP))
      {
        appendLHSSQLText(predicate, dbSupport, sql);
        sql.append(" is null");
      }
      else
      {
        // return 1 = 0 because comparisons with null will be false anyways.
        sql.append(" 1 = 0 ");
      }
    }
    else
    {
      appendLHSSQLText(predicate, dbSupport, sql);
      sql.append(predicate.getRelop().getOperatorText());
      if (value instanceof IEntityPropInfoInternal)
      {
        sql.append(predicate.getColumn().getExposedTableName()).append('.').append(DBColumnMetadata.getColumn((IEntityPropertyInfo) value).getColumnName());
      }
      else
      if (value instanceof DBColumnData)
      {
        ((DBColumnData) value).appendColumnSQL(true, sql);
      }
      else
      {
        // For a denormalized column the value, whether bound or inlined, is wrapped as '<denorm
        // function>(value)'. The closing parenthesis is added below under the same test.
        if (predicate.getColumn().getProperty().isColumn() && predicate.getColumn().getProperty().asColumn().isDenorm())
        {
          sql.append(DatabaseDependencies.getDatabase().getDBSupport().getSearchDenormFunction()).append('(');
        }

        // The same rule as the other builders: control 1 always binds, and control 2 binds only
        // for prepared predicates.
        if ((dbSupport.getParameterSupportControlValue() == 1) ||
            (predicate.isPreparedParameter() && (dbSupport.getParameterSupportControlValue() == 2)))
        {
          sql.append(dbSupport.getSQLParameterString(predicate.getColumn().getDataType()));
          retValue.addValue(value, predicate.getColumn().getDataType());
        }
        else
        {
          sql.append(dbSupport.getSQLInlineString(value, predicate.getColumn().getDataType()));
        }

        if (predicate.getColumn().getProperty().isColumn() && predicate.getColumn().getProperty().asColumn().isDenorm())
        {
          sql.append(')');
        }
      }

      // For example, a nullable column compared with a bound value gives 'col<op>? AND col IS NOT
      // NULL'. The check is skipped for non-nullable columns and for column-to-column comparisons.
      // Null values never reach here because they took the branch above.
      if (dbSupport.addIsNotNullForComparisonOnNullableColumns())
      {
        boolean addIsNotNull = true;
        DBColumnData column = predicate.getColumn();

        if (!column.isNullable() || value instanceof IEntityPropInfoInternal || value instanceof DBColumnData)
        {
          addIsNotNull = false;
        }

        if (addIsNotNull)
        {
          sql.append(" AND ");
          appendLHSSQLText(predicate, dbSupport, sql);
          sql.append(" IS NOT NULL");
        }
      }
    }
    retValue.setSqlText(sql);
    return retValue;
  }
}
