/*
 * Hands out descending negative keys from a per-instance counter; starting from -1, getNextIDRange
 * with numIDs 3 returns key -1 and leaves the next key at -5.
 */
package com.elnovio.pl.domain.entity.impl;

import gw.pl.persistence.core.Key;
import com.elnovio.pl.system.bundle.KeyGenerator;

import gw.entity.IEntityType;

public class LocalKeyGenerator implements KeyGenerator
{
  int _nextId = -1;

  public Key getNextID( IEntityType mapping )
  {
    return new Key( mapping, _nextId-- );
  }

  public Key getNextIDRange( IEntityType mapping, int numIDs )
  {
    Key returnKey = getNextID(mapping);
    _nextId -= numIDs;
    return returnKey;
  }
}
