package com.elnovio.pl.system.database.query.impl;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.ISelectQueryBuilder;

import java.io.IOException;

/**
 * This inserts the Oracle hint "USE_HASH(inner outer)" which instructs the optimizer to hash join the two
 * tables specified as opposed to other join methods.
 */
public class OracleUseHashQueryHint extends OracleQueryHintBase
{
  private final TableObject _tableObject1;
  private final TableObject _tableObject2;

  /**
   * Creates a hint to join two tables using a hash join
   *
   * @param table1 The inner table of the join.
   * @param table2 The outer table of the join.
   */
  public OracleUseHashQueryHint(ISelectQueryBuilder<?> table1, ISelectQueryBuilder<?> table2)
  {
    // Null builders are rejected here. Table objects are fixed at construction, and their aliases
    // are read only when the hint is appended.
    _tableObject1 = getTableObject(Preconditions.checkNotNull(table1, "table1 cannot be null"));
    _tableObject2 = getTableObject(Preconditions.checkNotNull(table2, "table2 cannot be null"));
  }

  @Override
  public boolean shouldAppendAfterSelect ()
  {
    return true;
  }

  @Override
  public void appendHintAfterSelect ( Appendable sqlBuilder )
  {
    try
    {
      // Writes USE_HASH(inner outer), keeping the aliases in constructor order.
      sqlBuilder.append("USE_HASH(");
      sqlBuilder.append(_tableObject1.getTableAliasStore().getAlias());
      sqlBuilder.append(" ");
      sqlBuilder.append(_tableObject2.getTableAliasStore().getAlias());
      sqlBuilder.append(")");
    }
    catch ( IOException e )
    {
      throw new RuntimeException ( e );
    }
  }

  private TableObject getTableObject(ISelectQueryBuilder<?> table)
  {
    return InternalMethods.asISimpleQueryBuilderInternal(table).getOldTableObjectObject();
  }
}
