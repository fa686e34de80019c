/*
 * Holds caller-supplied stored-procedure SQL as an upgrade step and runs it through the standard
 * database's update call, passing a flag that controls escape processing.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.schema.OrderKeys;
import com.elnovio.pl.system.database.schema.Upgrader;

public class CreateStoredProcedureStep extends SQLStep
{
  private boolean _disableEscapeProcssing = false;

  public CreateStoredProcedureStep( String name, String sql, boolean disableEscapeProcessing )
  {
    super( OrderKeys.CREATE_STORED_PROCEDURE );
    _disableEscapeProcssing = disableEscapeProcessing;

    setObjName( name );
    setSql( sql );
  }

  /**
   * Requires the database to be a StandardDatabase; on any other implementation the cast throws
   * ClassCastException.
   */
  public void executeStep(Upgrader u)
  {
    ((StandardDatabase)getDatabase()).update( getSql(), _disableEscapeProcssing );
  }
}
