/*
 * Checks that AlterOptimizerDynamicSampling, in shouldAlterSession, records the session's current
 * dynamic sampling level as the value to put back after the query. The global locale factory and
 * database are replaced with proxies, the database answering an Oracle support whose
 * optimizer_dynamic_sampling reads "0", and both globals are restored in finally so later tests
 * see the originals.
 */
package gw.api.database.optimizer.oracle;

import static org.junit.Assert.assertEquals;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocaleFactory;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.OracleSupport;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class AlterOptimizerDynamicSamplingTest {

  @Test
  public void restoresTheSessionDynamicSamplingLevel() {
    // Saved before any swap so the finally block restores the originals even when the check or the
    // assertion throws.
    LocaleFactory oldLocales = MetadataDependencies.getLocaleFactory();
    Database oldDatabase = DatabaseDependencies.getDatabase();
    try {
      MetadataDependencies.setLocaleFactory((LocaleFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
          new Class<?>[]{LocaleFactory.class}, (proxy, method, args) -> null));
      OracleSupport support = new OracleSupport() {
        @Override
        public String getv$parameter2StringValue(String paramName, String assumedDefault) {
          // Any other parameter gets the caller's assumed default, so only the sampling level is
          // pinned.
          return paramName.equals("optimizer_dynamic_sampling") ? "0" : assumedDefault;
        }

        @Override
        public String getSemiJoinNested() {
          return "choose";
        }
      };
      // Only getDBSupport answers the support above; every other Database method returns null.
      DatabaseDependencies.setDatabase((Database) Proxy.newProxyInstance(getClass().getClassLoader(),
          new Class<?>[]{Database.class}, (proxy, method, args) -> method.getName().equals("getDBSupport") ? support : null));

      AlterOptimizerDynamicSampling optimizer = new AlterOptimizerDynamicSampling();
      optimizer.shouldAlterSession();
      assertEquals("0", optimizer._afterQueryValue);
    } finally {
      MetadataDependencies.setLocaleFactory(oldLocales);
      DatabaseDependencies.setDatabase(oldDatabase);
    }
  }
}
