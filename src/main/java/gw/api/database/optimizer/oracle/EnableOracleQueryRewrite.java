package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.OracleSupport;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * Set the Query Rewrite Setting as specified.
 */
@PublishInGosu
public class EnableOracleQueryRewrite extends OracleQueryOptimizer {
  public static final String FALSE_OPTION = "false";

  public static final String COST_OPTION = "true";

  public static final String FORCE_OPTION = "force";

  protected String _costOrForce;

  /**
   * @param costOrForce "true" if the cost-based approach option is enabled<br>
   * or "force" if the rule-based and cost-based approach options are enabled
   */
  @Scriptable
  public EnableOracleQueryRewrite(String costOrForce) {
    // costOrForce goes unquoted into the alter statement, so it must be a bare value such as true
    // or force.
    super("query_rewrite_enabled", costOrForce);
    _costOrForce = costOrForce;
  }

  @Override
  protected boolean shouldAlterSession() {
    // The current session value is kept as the restore value.
    _afterQueryValue = ((OracleSupport) DatabaseDependencies.getDatabase().getDBSupport()).canQueryRewrite();
    // Case-insensitive, so a session value of TRUE matches "true" and nothing is altered.
    return !_afterQueryValue.equalsIgnoreCase(_costOrForce);
  }
}
