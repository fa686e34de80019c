/*
 * Stores a Long clock state as a decimal string in the Parameter row named
 * TestingClock:CurrentTime, and reads it back by querying that row's string column.
 */
package com.elnovio.pl.plugin.system.internal;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Parameter;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.pl.persistence.core.Bundle;

import java.util.OptionalLong;

abstract class LongBasedTestingClock extends ClusterWideTestingClockBase<Long>
{
  private static final String TESTING_CLOCK_CURRENT_TIME = "TestingClock:CurrentTime";

  @Override
  protected final Long loadStateFromDatabase( boolean initialization )
  {
    Query<?> query = new QueryImpl<>( Parameter.TYPE.get() );
    query.getPrimaryTableObject().getRestriction().compareEquals( Parameter.PARAMETERNAME_PROP.get(), TESTING_CLOCK_CURRENT_TIME, false );
    IQueryResult<?, QueryRow> processor = query.select( new QueryColumnBeanPath( Parameter.STRINGVALUE_PROP.get() ) );
    // At most one row is expected; no row yields null, which start treats as nothing stored yet.
    QueryRow result = processor.getAtMostOneRow();
    // The stored string must parse as a long, or NumberFormatException is thrown.
    return result != null ? Long.parseLong( (String)result.getColumn( 0 ) ) : null;
  }

  @Override
  protected final void saveStateToDatabase( Long state, OptionalLong currentTime )
  {
    // Each save uses its own new bundle and commits it before returning, so members that reload
    // afterwards read this value.
    Bundle bundle = new EntityBundleImpl();
    PLDependencies.getParameterAccess().setParameterString( bundle, TESTING_CLOCK_CURRENT_TIME, Long.toString( state ) );
    bundle.commit();
  }
}
