/*
 * Builds an Oracle UPDATE on an updatable join view for an update builder whose restriction has
 * joins. Every target column, and every source column or database-function literal on the
 * right-hand side, gets a generated alias col0, col1, and so on through mapColumnRef. That method
 * records the alias in a shared map and adds the column to the derived table's select list.
 * generateSQL then renders that derived table from the restriction, strips its outer SELECT
 * wrapper and writes a SET clause in terms of the aliases. The alias state lives in instance
 * fields and is never reset, so a second call on one instance would keep earlier aliases and
 * select entries.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.upgrade.before.BeforeUpgradeDerivedTableColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeSelectBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UpdateBuilderJoinGeneratorOracle implements IUpdateJoinGenerator, OracleUpdateJoinColumnAliasMapper {
  /**
   * Next alias number: a new column gets "col" plus this value, then the value increments.
   */
  private int _columnAliasIndex = 0;
  /**
   * Maps each column reference to its alias, so a column used twice, or as both target and source,
   * is selected only once.
   */
  private final Map<IBeforeUpgradeColumnRefInternal, String> _mapColumnToAlias = new HashMap<IBeforeUpgradeColumnRefInternal, String>();
  /**
   * List of columns in the "SELECT" portion of the "updatable join view"
   */
  private final List<BeforeUpgradeDerivedTableColumn> _selectList = new ArrayList<>();

  /**
   * Generates an update on an updatable join view, of the form
   * <p/>
   * UPDATE (SELECT [hints] col AS col0, ... FROM ... INNER JOIN ... ON (...) [WHERE ...]) SET col0 = ..., ...
   * <p/>
   * Optional ORDERED, USE_MERGE and USE_NL hints are added for each join when set or configured.
   */
  @Override
  public String generateSQL(Map<IBeforeUpgradeColumnRefInternal, Object> mappedValues, BeforeUpgradeUpdateBuilder updateBuilder, ArrayList<ADTValuePair> list) {
    // The restriction is the select builder that carries the joins and WHERE conditions; it must
    // have at least one join.
    BeforeUpgradeSelectBuilder selectBuilder = updateBuilder.getRestrictionInternal();
    assert !selectBuilder._joins.isEmpty();

    StringBuilder sqlText = new StringBuilder("UPDATE ");
    sqlText.append("(SELECT ");

    // Hints are emitted once per join, so with two joins and ORDERED enabled the text holds
    // ORDERED twice; USE_MERGE pairs each joined table's alias with the update table's alias.
    if (updateBuilder.isUseMergeHintSetOrConfigured() ||
        updateBuilder.isOrderedHintSetOrConfigured() ||
        updateBuilder.isUseNlHintSetOrConfigured()) {
      sqlText.append("/*+ ");
      for (BeforeUpgradeSelectBuilder.JoinInfo join: selectBuilder._joins) {
        if (updateBuilder.isOrderedHintSetOrConfigured()) {
          sqlText.append("ORDERED ");
        }
        if (updateBuilder.isUseMergeHintSetOrConfigured()) {
          sqlText.append("USE_MERGE(");
          join._query.getTableAliasSupplier().appendTableAlias(sqlText);
          sqlText.append(" ");
          updateBuilder.getTableAliasSupplier().appendTableAlias(sqlText);
          sqlText.append(") ");
        }
        // The update builder is passed as the driving table, so top-level USE_NL hints pair its
        // alias with each joined table, while nested joins pair their own parent with the child.
        maybeAddUseNLHint(updateBuilder, sqlText, join, updateBuilder);
      }
      sqlText.append("*/ ");
    }

    // Have the columns ready for the updatable inner join view
    // Besides adding to the query, populates the _mapColumnToAlias
    for (Map.Entry<IBeforeUpgradeColumnRefInternal, Object> entry : mappedValues.entrySet()) {
      final IBeforeUpgradeColumnRefInternal targetColumn = entry.getKey();
      addSelectAndAliasForColumn(targetColumn);

      // Only column references and function literals need aliases on the right-hand side; plain
      // literals are bound later through appendRHS, and subqueries cannot be expressed in this
      // form.
      Object value = entry.getValue();
      if (value instanceof IBeforeUpgradeColumnRefInternal) {
        addSelectAndAliasForColumn((IBeforeUpgradeColumnRefInternal) value);
      } else if (value instanceof BeforeUpgradeDBFunctionLiteral) {
        addSelectAndAliasForColumn((BeforeUpgradeDBFunctionLiteral) value);
      } else if (value instanceof BeforeUpgradeDMLBuilderWithMapBase.SubQueryData) {
        throw new IllegalArgumentException("Cannot set column \"" + targetColumn.getColumnName() + "\" with a subquery in a update-join.");
      } else {
        // do nothing, literals do not need aliasing
      }
    }

    // The select list is complete at this point and its order matches alias numbering, so col0 is
    // the first column mapped.
    IBeforeUpgradeSelectBuilder derivedTable = selectBuilder.createQueryOnDerivedTable(_selectList.toArray(new BeforeUpgradeDerivedTableColumn[_selectList.size()]));
    String inner = derivedTable.generateQueryButDontExecute("*");
    assert inner.startsWith("SELECT * FROM (SELECT ");
    // The derived table renders as "SELECT * FROM (SELECT ...". Dropping that fixed prefix leaves
    // the inner select list, FROM, joins and WHERE, which follow the "UPDATE (SELECT " and hints
    // already written.
    sqlText.append(inner.substring("SELECT * FROM (SELECT ".length()));
    sqlText.append(" SET ");

    // This second pass over the same map writes "alias = value" pairs and relies on the first pass
    // having aliased every key.
    boolean first = true;
    //add SET clause
    for (Map.Entry<IBeforeUpgradeColumnRefInternal, Object> entry : mappedValues.entrySet()) {
      if (first) {
        first = false;
      } else {
        sqlText.append(", ");
      }

      final IBeforeUpgradeColumnRefInternal targetColumn = entry.getKey();
      Object value = entry.getValue();
      final String targetAlias = _mapColumnToAlias.get(targetColumn);
      sqlText.append(targetAlias) // _mapColumnToAlias populated in prior addSelectAndAliasFor*
        .append(" = ");
      if (value instanceof IBeforeUpgradeColumnRefInternal) {
        IBeforeUpgradeColumnRefInternal srcColumn =
                (IBeforeUpgradeColumnRefInternal) value;
        // A source column is referenced by its alias inside the view; setting A from B, for
        // example, gives "col0 = col1".
        sqlText.append(_mapColumnToAlias.get(srcColumn));
      } else {
        // Other values are appended by the update builder, which may add bind values to list; it
        // is given the derived table's column reference for the target alias.
        updateBuilder.appendRHS(sqlText, list,  (IBeforeUpgradeColumnRefInternal) derivedTable.getColumnRef(targetAlias), value);
      }
    }
    return sqlText.toString();
  }

  /**
   * Walks the join tree depth-first, emitting USE_NL(parent child) for each joined query that has
   * the hint set or configured.
   */
  private void maybeAddUseNLHint(BeforeUpgradeUpdateBuilder updateBuilder,
                                 StringBuilder sqlText,
                                 BeforeUpgradeSelectBuilder.JoinInfo join,
                                 IQueryableTable drivingTable) {
    if (updateBuilder.isUseNlHintSetOrConfigured(join._query)) {
        sqlText.append("USE_NL(");
        drivingTable.getTableAliasSupplier().appendTableAlias(sqlText);
        sqlText.append(" ");
        join._query.getTableAliasSupplier().appendTableAlias(sqlText);
        sqlText.append(") ");
    }
    for (BeforeUpgradeSelectBuilder.JoinInfo innerJoinInfo: join._query._joins) {
      maybeAddUseNLHint(updateBuilder, sqlText, innerJoinInfo, join._query);
    }
  }


  private void addSelectAndAliasForColumn(IBeforeUpgradeColumnRefInternal columnRef) {
    mapColumnRef(columnRef);
  }

  /**
   * Function literals rewrite their own column references through this object's mapColumnRef,
   * which aliases each referenced column and adds it to the select list.
   */
  private void addSelectAndAliasForColumn(BeforeUpgradeDBFunctionLiteral literal) {
    literal.substituteColumnAliasInOracleUpdateJoin(this);
  }

  @Override
  public String mapColumnRef(IBeforeUpgradeColumnRefInternal columnRef) {
    String alias = _mapColumnToAlias.get(columnRef);
    if (alias == null) {
      alias = "col" + _columnAliasIndex;
      _columnAliasIndex++;
      _mapColumnToAlias.put(columnRef, alias);
      _selectList.add(new BeforeUpgradeDerivedTableColumn(columnRef, alias));
    }
    return alias;
  }
}
