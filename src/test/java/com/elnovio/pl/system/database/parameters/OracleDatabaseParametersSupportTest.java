/*
 * Checks that the partitioned-table parameter set reports the partition status it reads. The test
 * swaps four global dependencies for proxies that return one fixed value, and supplies an
 * instrumentation context whose read answers with canned rows. A finally block restores the saved
 * dependencies so that later tests see the originals.
 */
package com.elnovio.pl.system.database.parameters;

import static org.junit.Assert.assertEquals;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.CurrentLocaleProvider;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContextBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.Languages;
import com.elnovio.pl.system.util.SystemClockInternal;

import gw.api.database.DatabaseParameterSet;
import gw.datatype.GWJdbcType;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class OracleDatabaseParametersSupportTest {

  /**
   * Every method of the proxy returns the same result whatever its name or arguments, so that
   * result must fit the return type of each method the code calls.
   */
  private <T> T stub(Class<T> type, Object result) {
    return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> result));
  }

  @Test
  public void partitionedTableInfoKeepsThePartitionStatus() {
    CurrentLocaleProvider oldLocale = MetadataDependencies.getCurrentLocaleProvider();
    Languages oldLanguages = PLDependencies.getLanguages();
    Object oldClock = PLDependencies.getSystemClock();
    Database oldDatabase = DatabaseDependencies.getDatabase();
    MetadataDependencies.setCurrentLocaleProvider(stub(CurrentLocaleProvider.class, null));
    PLDependencies.setLanguages(stub(Languages.class, "table"));
    PLDependencies.setSystemClock(stub(SystemClockInternal.class, 0L));
    DatabaseDependencies.setDatabase(stub(Database.class, null));
    try {
      InstrumentationContextBase context = new InstrumentationContextBase() {
        @Override
        public List<Object[]> read(GWJdbcType[] classes, String sql, String description) {
          // Queries on the partition key columns get one row: table t, column KEY_COL, position 1.
          // Any other query gets one row as wide as the requested types, with USABLE in every cell
          // except the table name t in the first.
          if (sql.contains("user_part_key_columns")) {
            return Collections.singletonList(new Object[]{"t", "KEY_COL", 1});
          }
          Object[] row = new Object[classes.length];
          Arrays.fill(row, "USABLE");
          row[0] = "t";
          return Collections.singletonList(row);
        }
      };
      DatabaseParameterSet set = new OracleDatabaseParametersSupport() {
        @Override
        public InstrumentationContextBase getContext() {
          return context;
        }
      }.getPartitionedTableInfoSet(null);
      // The status column is found by its name in the attribute names, and its value is read from
      // the first row.
      assertEquals("USABLE", set.getAttributeValues()[0][Arrays.asList(set.getAttributeNames()).indexOf("status")]);
    } finally {
      MetadataDependencies.setCurrentLocaleProvider(oldLocale);
      PLDependencies.setLanguages(oldLanguages);
      PLDependencies.setSystemClock((SystemClockInternal) oldClock);
      DatabaseDependencies.setDatabase(oldDatabase);
    }
  }
}
