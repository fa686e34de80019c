/*
 * Declares three hidden hooks: a yes-or-no check, then two callbacks that each take the database
 * and a query, named for before and after the query runs.
 */
package gw.api.database;

import com.elnovio.pl.system.database.Database;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Published to Gosu, but every method is hidden from scripts.
 */
@PublishInGosu
public interface QueryOptimizer {
  @Scriptable(ScriptabilityModifier.HIDDEN)
  boolean shouldExecute();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void executeBeforeQuery(Database db, com.elnovio.pl.system.database.Query query);

  /**
   * Takes the same two parameter types as executeBeforeQuery.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  void executeAfterQuery(Database db, com.elnovio.pl.system.database.Query query);
}
