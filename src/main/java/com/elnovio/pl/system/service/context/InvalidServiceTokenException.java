package com.elnovio.pl.system.service.context;

import com.elnovio.pl.system.exception.InvalidSessionException;

/**
 * Thrown when a service token names a session that is unknown or has expired.
 */
public class InvalidServiceTokenException extends InvalidSessionException {

  public InvalidServiceTokenException() {
    super();
  }
}
