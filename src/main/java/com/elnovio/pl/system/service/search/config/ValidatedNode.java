package com.elnovio.pl.system.service.search.config;

/**
 * A search config node that is filled in while the config is read and then validated once.
 * Setters may only run before validation, the resolved values may only be read after it.
 */
public abstract class ValidatedNode
{
  private boolean _validated;

  protected void setValidated()
  {
    _validated = true;
  }

  public boolean isValidated()
  {
    return _validated;
  }

  protected void ensureValidated()
  {
    if (!_validated)
    {
      throw new IllegalStateException(getClass().getSimpleName() + " has not been validated yet");
    }
  }

  protected void ensureNotValidated()
  {
    if (_validated)
    {
      throw new IllegalStateException(getClass().getSimpleName() + " has already been validated and cannot be changed");
    }
  }
}
