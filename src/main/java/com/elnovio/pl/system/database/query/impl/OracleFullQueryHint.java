/*
 * Oracle FULL hint bound to one table. setQuery or setTable records the entity type and table
 * object, and the hint later writes FULL(alias) after SELECT using that table's alias. Only the
 * first binding takes effect, because each setter first checks whether the entity type is already
 * set.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.Query;
import gw.api.database.Table;
import gw.api.database.TableQueryHint;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;

import java.io.IOException;

/**
 * Query hint for Oracle that appends the Full hint with the provided query's
 * primary table object if the query executed against Oracle.
 */
public class OracleFullQueryHint extends OracleQueryHintBase implements TableQueryHint
{
  private IEntityType _entityType;
  private TableObject _tableObject;

  public OracleFullQueryHint()
  {}

  /**
   * {@inheritDoc}
   */
  public <T extends Bean> void setQuery(Query<T> query)
  {
    setQuery(query.getRawQuery());
  }

  /**
   * {@inheritDoc}
   */
  public <T extends Bean> void setQuery(final QueryImpl<T> query)
  {
    ArgCheck.nonNull(query, "query");
    // A hint already bound by setTable or by an earlier setQuery keeps its table, so later calls
    // are ignored.
    if (_entityType == null )
    {
      _entityType = query.getPrimaryTableObject().getPrimaryObjectType();
      _tableObject = query.getPrimaryTableObject();
    }
  }

  /**
   * {@inheritDoc}
   */
  public <T extends Bean> void setTable ( Table<T> table )
  {
    ArgCheck.nonNull(table, "table");
    if ( _entityType == null )
    {
      _entityType = table.getEntityType();
      _tableObject = InternalMethods.asTableInternal(table).getInternalTableObject();
    }
  }

  public boolean shouldAppendAfterSelect()
  {
    return true;
  }

  public void appendHintAfterSelect( Appendable sqlBuilder )
  {
    try
    {
      sqlBuilder.append("FULL(");
      // A prior setQuery or setTable call is required, because _tableObject is only assigned
      // there.
      sqlBuilder.append(_tableObject.getTableAliasStore().getAlias());
      sqlBuilder.append(")");
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }
}
