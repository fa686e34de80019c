/*
 * Builds the SELECT pieces for a table object and its joined children. generateSQLDataForBaseTable
 * creates the base table's data, then addJoinWithChildren recursively writes each join into the
 * from clause, with grandchildren placed inside the child's join. Each child's restrictions go
 * into its join's ON clause, and only the base table's restrictions become the WHERE clause. How a
 * joined table appears in FROM depends on whether the configured database requires a select in
 * join tables: a column-limited subquery, an inline view's generated SQL, or a plain table inside
 * parentheses.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.JoinCondition;
import com.elnovio.pl.system.database.impl.RestrictionBuilder;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.TypeListJoinCondition;
import com.elnovio.pl.system.database.query.ADTValuePair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class TableObjectSQLBuilder
{
  public static SQLData generateSQLDataForBaseTable(DBQuerySupport dbSupport, TableObjectImpl to)
  {
    //create query for base table.
    SQLData data = generateBasicSQLData(dbSupport, to, false);

    //using join relationship append children tables.
    addJoinWithChildren(data, to, dbSupport);

    // Only the base table's restrictions go here, because each child's restrictions were already
    // written into its ON clause by addJoinWithChildren.
    data.setWhereClause(getWhereClause(dbSupport, to));
    return data;
  }

  private static void addJoinWithChildren(SQLData data, TableObjectImpl to, DBQuerySupport dbSupport)
  {
    // Join text is appended to this buffer in the order it is written, and the recursive call
    // below writes into the same from clause, so grandchildren land inside the child's join.
    StringBuffer fromClause = data.getFromClause().getSqlText();

    Iterator joins = to.getAllJoinConditionIterator();

    while (joins.hasNext())
    {
      JoinCondition join = (JoinCondition) joins.next();
      TableObjectImpl childTableObject = join.getChildTableObject();

      // The child table's restrictions are appended to the ON clause
      // and not to the where clause

      StringBuffer additionalOnClauses = new StringBuffer();
      SQLDataHolder dbResInfo = getWhereClause(dbSupport, childTableObject);

      // The child is generated as a nested join, so its from text takes one of the joined-table
      // forms from getFromClause rather than the base table's bare alias.
      SQLData kidData = generateBasicSQLData(dbSupport, childTableObject, true);
      // For a regular table on a database without select-in-join, this opens a parenthesis that is
      // closed by ') ON ' after the recursive call. The grandchildren's joins written in between
      // therefore sit inside it, and the ON condition applies to the whole group.
      if (doesRequireSelectInJoin() || childTableObject.isInlineView())
      {
        fromClause.append(' ').append(join.getJoinType()).append(" ");
      }
      else
      {
        fromClause.append(' ').append(join.getJoinType()).append(" (");
      }

      // This runs before the recursive call, so the child's data is merged ahead of anything its
      // own joins add.
      data.addAll(kidData);

      //add the children on child table
      addJoinWithChildren(data, childTableObject, dbSupport);

      //add the join condition
      if (doesRequireSelectInJoin() || childTableObject.isInlineView())
      {
        fromClause.append(" ON ");
      }
      else
      {
        fromClause.append(") ON ");
      }

      // The child's restriction holder is appended after the join condition, so its text extends
      // the ON clause and its bound values stay with the from clause.
      join.appendJoinCondition(fromClause);

      fromClause.append(' ');
      fromClause.append(additionalOnClauses);

      //add the values and where from the child
      data.getFromClause().append(dbResInfo, true);

      fromClause.append(' ');
    }

    // Type-list joins come after all regular joins at this level. They do not recurse and carry no
    // restrictions, and each writes 'LEFT OUTER JOIN alias ON cond' or 'INNER JOIN alias ON cond'.
    Iterator joins1 = to.getTypeListAllJoinConditionIterator();

    while (joins1.hasNext())
    {
      TypeListJoinCondition jc = (TypeListJoinCondition) joins1.next();

      if (jc.isOuterJoin())
      {
        fromClause.append(" LEFT OUTER JOIN ");
      }
      else
      {
        fromClause.append(" INNER JOIN ");
      }

      fromClause.append(jc.getTableAlias().toString());
      fromClause.append(" ON ");
      jc.appendJoinCondition(fromClause);
    }
  }

  /**
   * Turns the table object's restriction into SQL text plus bound values. It is used for the base
   * WHERE clause and for each child's ON clause.
   */
  private static SQLDataHolder getWhereClause(DBQuerySupport dbSupport, TableObjectImpl to)
  {
    SQLDataHolder dbResInfo = RestrictionBuilder.getSQLClauses(dbSupport, to._restriction);

    return dbResInfo;
  }

  /**
   * isNestedJoin is true for joined children and false for the base table, and it only changes how
   * the from clause is written.
   */
  public static com.elnovio.pl.system.database.query.impl.SQLData generateBasicSQLData(DBQuerySupport dbSupport, TableObjectImpl to, boolean isNestedJoin)
  {
    SQLData data = new com.elnovio.pl.system.database.query.impl.SQLData();
    data.setSelectList(to._selectList);
    data.setOrderByList(to._orderByList);

    //add having
    data.setHavingClause(getHavingClause(dbSupport, to));

    //add from
    data.setFromClause(getFromClause(to, isNestedJoin));
    return data;
  }

  private static SQLDataHolder getFromClause(TableObjectImpl to, boolean isNestedJoin)
  {
    ArrayList<ADTValuePair> values = new ArrayList<>();
    StringBuffer sb = new StringBuffer();

    // Joined tables are wrapped in a subquery selecting only the referenced
    // columns when the database requires a select in joins.
    if (isNestedJoin)
    {
      // Inline views are excluded here, so they always take the inline-view branch whatever the
      // database requires.
      if (doesRequireSelectInJoin() && !to.isInlineView())
      {
        // This must run before getAllReferencedColumns so that those children's columns are
        // included in the subquery's select list.
        to.addCustomConsistentChildrenAsReferencedColumns();
        Collection<DBColumnData> columns = to.getAllReferencedColumns();
        // Produces '(select <col> <alias>, <col> <alias> from <base name>) <alias name>', with a
        // comma between columns and none after the last.
        sb.append("(select ");
        Iterator<DBColumnData> iterator = columns.iterator();
        while(iterator.hasNext())
        {
          DBColumnData columnData = iterator.next();
          columnData.appendColumnSQL(false, sb);
          sb.append(' ').append(columnData.getColumnAliasForSelectJoin());
          if(iterator.hasNext())
          {
            sb.append(", ");
          }
        }
        sb.append(" from ").append(to._baseTableAlias.getBaseName()).append(") ");
        to._baseTableAlias.appendAliasName(sb);
      }
      else if (to.isInlineView())
      {
        //Process inline views
        sb.append('(');
        // The view's query is regenerated for its primary table, selecting only the columns this
        // table object references. Its bound values are then copied into values so they travel
        // with the from text.
        SQLGenerator generator = new SQLGenerator(to.getInlineViewQuery().getPrimaryTableObject(), false);
        List<QueryColumnBeanPath> path = new ArrayList<QueryColumnBeanPath>();
        for (DBColumnData dbColumnData : to.getAllReferencedColumns())
        {
          path.add(dbColumnData.makeQueryPath());
        }
        generator.addSelectColumns(path);
        GeneratedSQLData data = generator.generateSQL(DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport());
        SQLDataHolder nestedSQL = data.getSQL(false);
        sb.append(nestedSQL.getSqlText()).append(") ");
        to._baseTableAlias.appendAliasName(sb);
        values.addAll(nestedSQL.getValues());
      }
      else
      {
        // A plain joined table is written as the base name followed by the alias name.
        sb.append(to._baseTableAlias.getBaseName()).append(' ');
        to._baseTableAlias.appendAliasName(sb);
      }
    }
    else
    {
      // The base table uses the alias's own string form.
      sb.append(to._baseTableAlias.toString());
    }
    return new SQLDataHolder(sb, values);
  }

  private static boolean doesRequireSelectInJoin()
  {
    // Returns false when no database or DBSupport is configured, so joined tables then use the
    // parenthesised plain-table form.
    return DatabaseDependencies.getDatabase() != null && DatabaseDependencies.getDatabase().getDBSupport() != null && DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport().requiresSelectInJoinTables();
  }

  private static SQLDataHolder getHavingClause(DBQuerySupport dbSupport, TableObjectImpl to)
  {
    // An empty holder is returned when there is no having restriction.
    return (to._havingRestriction == null) ? new SQLDataHolder() :
      RestrictionBuilder.getSQLClauses(dbSupport, to._havingRestriction);
  }
}
