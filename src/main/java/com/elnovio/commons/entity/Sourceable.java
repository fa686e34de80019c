/*
 * Exposes a read/write flag telling whether an entity was newly imported.
 */
package com.elnovio.commons.entity;

import gw.lang.PublishInGosu;

@Deprecated
@PublishInGosu
public interface Sourceable
{
  public boolean isNewlyImported();
  public void setNewlyImported(boolean value);
}
