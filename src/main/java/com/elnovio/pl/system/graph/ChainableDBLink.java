package com.elnovio.pl.system.graph;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;

import gw.pl.persistence.core.Key;

/**
 * A ChainableDBLink is a DB (SQL) representation of a link which can be used in any chain or query.
 */
interface ChainableDBLink extends Link
{
  /**
   * Callers use initQuery first, then restrictToTarget on that query's primary table object.
   */
  Query initQuery();

  TableObject joinWith( TableObject tableObject );

  void restrictToTarget( TableObject tableObject, Key target );
}
