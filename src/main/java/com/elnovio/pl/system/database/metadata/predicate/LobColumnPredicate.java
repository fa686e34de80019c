/*
 * Selects columns whose persistent data type has the CLOB or BLOB JDBC type; the static
 * isLobColumn runs the same test without needing a predicate instance.
 */
package com.elnovio.pl.system.database.metadata.predicate;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import gw.datatype.GWJdbcType;

import org.apache.commons.collections.Predicate;

public class LobColumnPredicate implements Predicate {

  public boolean evaluate(Object o) {
    return isLobColumn((DBColumnMetadata) o);
  }

  public static boolean isLobColumn(DBColumnMetadata dbColumnMetadata) {
    GWJdbcType jdbcType = dbColumnMetadata.getDataType().asPersistentDataType().getJdbcType();
    return jdbcType == GWJdbcType.CLOB || jdbcType == GWJdbcType.BLOB;
  }

}
