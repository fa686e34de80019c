package com.elnovio.pl.system.database;

/**
 * A sql query - one or more have to be executed against a database successfully in order to certify
 * that the database has been correctly set up.
 */
public class DBValidationCheck
{
  /**
   * Value of validation query.
   */
  private String _validatationSQL;

  public String getValidatationSQL()
  {
    return _validatationSQL;
  }

  public void setValidatationSQL( final String value )
  {
    _validatationSQL = value;
  }

  /**
   * Check description.
   */
  private String _validationDescription;

  public String getValidationDescription()
  {
    return _validationDescription;
  }

  public void setValidationDescription( final String value )
  {
    _validationDescription = value;
  }

  /**
   * Whether this check is a count query.
   */
  private boolean _countStarQuery;

  public boolean isCountStarQuery()
  {
    return _countStarQuery;
  }

  public void setCountStarQuery( final boolean value )
  {
    _countStarQuery = value;
  }
}
