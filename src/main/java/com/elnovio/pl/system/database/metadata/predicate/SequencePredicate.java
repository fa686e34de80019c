/*
 * Matches auto-increment column metadata whose scalar view names a sequence. The shared stateless
 * INSTANCE can serve every caller.
 */
package com.elnovio.pl.system.database.metadata.predicate;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import org.apache.commons.collections.Predicate;

public class SequencePredicate implements Predicate
{

  public static final Predicate INSTANCE = new SequencePredicate();

  public boolean evaluate( Object o )
  {
    // The auto-increment test runs first, so asScalar is only reached for auto-increment columns.
    return ((DBColumnMetadata)o).isAutoIncrement() && ((DBColumnMetadata)o).asScalar().getSequenceName() != null;
  }
}
