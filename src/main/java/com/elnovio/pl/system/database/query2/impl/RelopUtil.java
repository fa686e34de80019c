package com.elnovio.pl.system.database.query2.impl;

import gw.api.database.Relop;

/**
 * Turns the query API's relational operators into the database layer's.
 */
final class RelopUtil {

  private RelopUtil() {
  }

  static com.elnovio.commons.util.Relop toDBRelop(Relop op) {
    return op.toDBRelop();
  }
}
