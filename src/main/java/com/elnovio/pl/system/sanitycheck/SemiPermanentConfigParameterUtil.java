/*
 * Reads and updates SystemParameter rows whose name is the config parameter name prefixed with
 * sp_config_param_, so a parameter Foo is stored under sp_config_param_Foo. Reads run a query
 * directly, while writes run a prebuilt SQL update inside a system service transaction.
 */
package com.elnovio.pl.system.sanitycheck;

import com.elnovio.pl.domain.upgrader.impl.SystemParameterImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.SystemParameter;

import gw.pl.util.GWRunnable;

/**
 * Reads and writes the values of semi-permanent config parameters stored in the SystemParameter table.
 */
public class SemiPermanentConfigParameterUtil
{
  /**
   * Looks up at most one row with the prefixed name and returns its value, or null when no such
   * row exists.
   */
  public static String getParamValueFromDB( String parameterName )
  {
    SystemParameter systemParameter = null;

    Query q = new QueryImpl( SystemParameter.TYPE.get() );
    q.getPrimaryTableObject().getRestriction().compareEquals( SystemParameter.NAME_PROP.get(), "sp_config_param_" + parameterName, false );
    systemParameter = (SystemParameter)q.getProcessor().getAtMostOneRow();

    return systemParameter == null ? null : systemParameter.getValue();
  }

  public static void setParamValueInDB( final String parameterName, String value ) throws TransactionException
  {
    // The update SQL is built before the transaction starts, from the prefixed name and the new
    // value. The anonymous runnable only executes it.
    final String sql = SystemParameterImpl.getSQLForUpdatingSystemParameter( "sp_config_param_" + parameterName, value );
    ServerDependencies.getTransactionManager().execute( new SystemServiceTransaction( new GWRunnable()
    {
      public void run() throws Exception
      {
        int rowsUpdated = DatabaseDependencies.getDatabaseAccessor().update( sql );

        // Only an existing row can be updated. Zero matches, meaning the row was never created, or
        // more than one match raises a TransactionException inside the transaction, reporting the
        // name and the count.
        if( rowsUpdated != 1 )
        {
          String errorMessage = String.format( "Expected to find exactly 1 row to update in SYSTEMPARAMETER table, for the config param name '%s'. Found %d row(s) instead!",
              parameterName, rowsUpdated );
          throw new TransactionException( errorMessage );
        }
      }
    } ) );
  }
}
