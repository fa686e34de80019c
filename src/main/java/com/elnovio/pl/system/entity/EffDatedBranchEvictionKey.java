/*
 * Versioned key built from a key alone, used for evicting effective-dated branches.
 */
package com.elnovio.pl.system.entity;

import gw.pl.persistence.core.Key;

import java.io.Serializable;

public class EffDatedBranchEvictionKey extends VersionedKey implements Serializable
{

  public EffDatedBranchEvictionKey( Key id )
  {
    super( id );
  }

}
