package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.OracleSupport;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * <code>query_rewrite_integrity</code> decides whether to guarantee 100% integrity
 * (results are not stale). As Data in the tables are updated, optimizer views become stale,
 * which affects views results. If the value is set to <code>stale_tolerated</code>,
 * then the data selected is stale. If <code>query_rewrite_integrity</code> is set to <code>enforced</code>,
 * data selected is the latest data.
 */
@PublishInGosu
public class OracleQueryRewriteIntegrity extends OracleQueryOptimizer {
  public static final String DEFAULT_OPTION = "enforced";

  public static final String STALE_OPTION = "stale_tolerated";

  protected String _staleness;

  /**
   * @param staleness Represents how fresh the query should be.
   * Can be <code>stale_tolerated</code> or <code>enforced</code>
   */
  @Scriptable
  public OracleQueryRewriteIntegrity(String staleness) {
    // staleness is sent unquoted as the before-query value, for example stale_tolerated.
    super("query_rewrite_integrity", staleness);
    _staleness = staleness;
  }

  @Override
  protected boolean shouldAlterSession() {
    // The current session value becomes the value restored after the query.
    _afterQueryValue = ((OracleSupport) DatabaseDependencies.getDatabase()
        .getDBSupport()).getQueryRewritIntegrity();
    // Exact, case-sensitive match; a session value differing only in case still triggers the alter
    // and its restore.
    return !_afterQueryValue.equals(_staleness);
  }
}
