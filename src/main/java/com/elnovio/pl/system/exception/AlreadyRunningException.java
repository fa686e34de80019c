/*
 * Signals that a batch process type is already running. The message is localized from the type's
 * code, and SOAP conversion uses the same display key with the type as the BatchProcessType
 * property.
 */
package com.elnovio.pl.system.exception;

import gw.api.locale.DisplayKey;
import gw.api.webservice.exception.SOAPException;

import typekey.BatchProcessType;

public class AlreadyRunningException extends BatchProcessException implements ConvertToSOAPException {

  public AlreadyRunningException(BatchProcessType type)
  {
    super(type);
  }

  public String getMessage()
  {
    return DisplayKey.get( "Java.BatchProcess.AlreadyRunning", getType().getCode());
  }
  
  @Override
  public SOAPException convertToSOAPException()
  {
    return (SOAPException) new gw.api.webservice.exception.BatchProcessException()
        .withDisplayKey( "Java.BatchProcess.AlreadyRunning" )
        .with( "BatchProcessType", getType() );
  }
}
