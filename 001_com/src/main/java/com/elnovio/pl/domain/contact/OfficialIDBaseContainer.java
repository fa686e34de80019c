/*
 * Lets an owner list its official IDs, add one from an ID type and issuing state, and remove one
 * by its key.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.contact.tl.OfficialIDType;
import com.elnovio.pl.system.typelist.tl.State;

public interface OfficialIDBaseContainer {
  public OfficialIDBase[] getOfficialIDBases();

  public void addToOfficialIDs(OfficialIDType officialIDType, State state);

  public void removeFromOfficialIDs(Key officialIDKey);
}
