/*
 * Gathers the errors and warnings from validateSchema runs into two hash sets, so entries equal by
 * location and message are kept once. The getters return fresh lists, and logResults sorts each
 * list by location before logging it.
 */
package gw.xml.parser2;

import gw.util.ILogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SchemaValidationResults
{
  private Set<SchemaValidationError> _errors = new HashSet<SchemaValidationError>();
  private Set<SchemaValidationError> _warnings = new HashSet<SchemaValidationError>();

  public void addError( SchemaValidationError error )
  {
    _errors.add( error );
  }

  public void addWarning( SchemaValidationError warning )
  {
    _warnings.add( warning );
  }

  public List<SchemaValidationError> getErrors()
  {
    // Returns a new list on each call, so sorting it, as logResults does, leaves the stored set
    // untouched.
    return new ArrayList<SchemaValidationError>( _errors );
  }

  public List<SchemaValidationError> getWarnings()
  {
    return new ArrayList<SchemaValidationError>( _warnings );
  }

  public void logResults( ILogger logger, String desc )
  {
    List<SchemaValidationError> errors = getErrors();
    Collections.sort( errors );
    // An empty section prints nothing, header included. Warnings are also written with
    // logger.error.
    if ( errors.size() > 0 )
    {
      logger.error( "***************************" );
      logger.error( "SCHEMA ERRORS IN " + desc );
      for ( SchemaValidationError error : errors )
      {
        logger.error( error );
      }
    }

    List<SchemaValidationError> warnings = getWarnings();
    Collections.sort( warnings );
    if ( warnings.size() > 0 )
    {
      logger.error( "***************************" );
      logger.error( "SCHEMA WARNINGS IN " + desc );
      for ( SchemaValidationError warning : warnings )
      {
        logger.error( warning );
      }
    }
  }

  /**
   * Warnings do not count toward this result.
   */
  public boolean hasErrors() {
    return !_errors.isEmpty();
  }
}
