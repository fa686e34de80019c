package com.elnovio.pl.system.database;

/**
 * A sql query - one or more have to be executed against a database successfully in order to certify
 * that the database has been correctly set up.
 */
public class DBValidationCheck
{
  /**
   * What the query must give for the check to pass.
   */
  public enum CheckType
  {
    /** No rows. */
    NO_MATCH,
    /** The value 1. */
    VALUE_ONE
  }

  public DBValidationCheck()
  {
  }

  public DBValidationCheck( final String validationSQL, final String validationDescription, final CheckType checkType )
  {
    this( validationSQL, validationDescription, checkType, true );
  }

  /**
   * @param fatal whether a failing check stops the upgrade, rather than only being logged
   */
  public DBValidationCheck( final String validationSQL, final String validationDescription, final CheckType checkType, final boolean fatal )
  {
    _validatationSQL = validationSQL;
    _validationDescription = validationDescription;
    _checkType = checkType;
    _fatal = fatal;
  }

  private CheckType _checkType;

  private boolean _fatal = true;

  public CheckType getCheckType()
  {
    return _checkType;
  }

  public boolean isFatal()
  {
    return _fatal;
  }

  public String getValidationSQL()
  {
    return _validatationSQL;
  }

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
