/*
 * Database exception for null-constraint violations. The message combines the entity name and ID
 * list with the violation list. Entity and field names are kept so the exception can be converted
 * into an XML required-field SOAP exception.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.webservices.XMLRequiredFieldException;

import gw.api.locale.DisplayKey;
import gw.api.webservice.exception.SOAPException;

import java.util.List;

public class DBNullConstraintException extends DBException implements ConvertToSOAPException
{
  private String[] _fieldNames;
  private String _entityName;

  public DBNullConstraintException(String idList, List nullFieldViolations, String entityName, String[] fieldNames)
  {
    // entityName and idList are joined with no separator and passed as one message argument, with
    // nullFieldViolations as the second.
    super(DisplayKey.get("Java.Database.DBException.NullConstraintViolation", entityName + idList, nullFieldViolations));
    _fieldNames = fieldNames;
    _entityName = entityName;
  }

  public String[] getFieldNames()
  {
    return _fieldNames;
  }

  public String getEntityName()
  {
    return _entityName;
  }

  @Override
  public SOAPException convertToSOAPException()
  {
    return new XMLRequiredFieldException( getEntityName(), getFieldNames() ).convertToSOAPException();
  }
}
