/*
 * Versioned key for an effective-dated bean that also keeps the bean's effective-dated key, read
 * once when the key is built.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedKey;

import java.io.Serializable;

public class EffDatedVersionKey extends VersionedKey implements Serializable
{
  private EffDatedKey _effDatedKey;


  public EffDatedVersionKey( EffDated bean )
  {
    super( bean );
    _effDatedKey = bean.getEffDatedKey();
  }


  public EffDatedKey getEffDatedKey()
  {
    return _effDatedKey;
  }
}
