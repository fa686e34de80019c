package com.elnovio.pl.system.exception;

import entity.Organization;

/**
 * Exception thrown if a circular organization dependency is created.
 */
public class CircularOrganizationException extends BeanCallbackException
{
  /**
   * Hands the organization that would close a cycle to the base exception.
   */
  public CircularOrganizationException( Organization organization )
  {
    super( organization );
  }
}
