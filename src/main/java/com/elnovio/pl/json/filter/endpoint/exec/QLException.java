package com.elnovio.pl.json.filter.endpoint.exec;

/**
 * Unchecked wrapper for a failure while executing a QL request.
 */
public class QLException extends RuntimeException
{
  public QLException( Throwable cause )
  {
    super( cause );
  }
}
