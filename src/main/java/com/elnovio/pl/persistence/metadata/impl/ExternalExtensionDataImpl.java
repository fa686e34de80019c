/*
 * Concrete extension type that adds nothing to ExtensionDataImpl, so it can be instantiated.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class ExternalExtensionDataImpl extends ExtensionDataImpl
{
  public ExternalExtensionDataImpl()
  {
    super();
  }
}
