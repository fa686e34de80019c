/*
 * Checks that the target table of an INSERT is found when a newline, rather than a space, follows
 * its name. Dynamic proxies supply a table named T1 and an instance that returns that table only
 * when returnExistingOracleTable is asked for T1.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OracleQueryImplCoreTest {

  @Test
  public void insertTableIsFoundWhenANewlineFollowsItsName() {
    OracleTable t1 = (OracleTable) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{OracleTable.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            // Identity-based hashCode and equals let the proxy be stored in the returned set and
            // found there. The default branch returns null, which cannot be unboxed to an int
            // hash.
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            case "getName": return "T1";
            default: return null;
          }
        });
    OracleInstance instance = (OracleInstance) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{OracleInstance.class},
        (proxy, method, args) -> "returnExistingOracleTable".equals(method.getName()) && "T1".equals(args[0]) ? t1 : null);
    OracleQueryImpl query = new OracleQueryImpl(instance, "sql1", "INSERT INTO T1\nSELECT ID FROM T2", null, null);
    query.getUpperCaseQueryText(); // fills the upper-case text that getParticipatingTables reads

    Set<OraclePersistedTable> tables = query.getParticipatingTables();

    assertEquals(1, tables.size());
    assertTrue(tables.contains(t1));
  }
}
