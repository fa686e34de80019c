/*
 * Builds the SQL for an EXISTS or NOT EXISTS subquery predicate. It picks one column of the inner
 * table object's primary type to select, hands the inner table object to a SQLGenerator, and wraps
 * the generated text in parentheses while carrying over the subquery's bind values.
 */
package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.impl.predicate.TableObjectExistsSubqueryPredicate;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.GeneratedSQLData;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query.impl.SQLGenerator;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TableObjectExistsSubqueryPredicateBuilder extends PredicateSQLBuilder
{
  public SQLDataHolder getSQLText(DBQuerySupport dbSupport, Predicate inPredicate)
  {
    TableObjectExistsSubqueryPredicate predicate = (TableObjectExistsSubqueryPredicate) inPredicate;
    StringBuffer sb = new StringBuffer();

    sb.append(predicate.isConvertToNotIn() ? " NOT" : "");
    sb.append(" EXISTS (");
    IEntityType primaryObjectType = predicate.getInnerTO().getPrimaryObjectType();
    String column = primaryObjectType.getRelativeName();
    // A non-keyable type has no ID column, so the first entity property whose column lives in the
    // type's own table is chosen; if none qualifies, column stays as the bare relative name.
    if (!primaryObjectType.isKeyable())
    {
      // select the first property stored in the type's own table
      TableMetadata tableMetadata = TableMetadata.getTableMetadata(primaryObjectType);
      for(Iterator <IEntityPropInfoInternal> iterator = ((IEntityTypeInternal) primaryObjectType).getEntityProperties(); iterator.hasNext();)
      {
        IEntityPropertyInfo entityProperty = iterator.next();
        DBColumnMetadata dbColumn = DatabaseDependencies.getTableMetadataFactory().getColumn(entityProperty);
        if (dbColumn!=null && dbColumn.getTable()==tableMetadata)
        {
          column += "." + entityProperty.getName();
          break;
        }
      }
    }
    else
    {
      // Keyable types are selected by ID, e.g. a relative name of Contact becomes the path
      // Contact.ID.
      column += "." + "ID";
    }

    List selectColumnsList = new ArrayList();
    selectColumnsList.add(new QueryColumnBeanPath(column));

    SQLGenerator generator = new SQLGenerator(predicate.getInnerTO(), false);
    generator.addSelectColumns(selectColumnsList);
    GeneratedSQLData data = generator.generateSQL(dbSupport);
    sb.append(data.getSQL(false).getSqlText());
    sb.append(')');

    // The holder pairs the full predicate text with the nested query's values, so placeholders
    // inside the subquery keep their bindings in the outer statement.
    SQLDataHolder info = new SQLDataHolder(sb, data.getSQL(false).getValues());

    return info;
  }
}
