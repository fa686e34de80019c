/*
 * Wraps a table column for Gosu scripts. Scripts see only the column's property name, while the
 * constructor and the raw column are hidden from scripts for internal query code.
 */
package gw.api.database;

import com.elnovio.pl.system.database.TableObjectColumn;
import com.elnovio.pl.system.database.query2.impl.ColumnRefInternal;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class ColumnRef implements ColumnRefInternal {
  private TableObjectColumn _column;

  @Scriptable(ScriptabilityModifier.HIDDEN)
  protected ColumnRef(TableObjectColumn col) {
    _column = col;
  }

  @Scriptable
  public String getName() {
    // The name is the column's property name, not necessarily its database column name.
    return _column.getPropertyName();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public TableObjectColumn getQueryRef() {
    return _column;
  }
}
