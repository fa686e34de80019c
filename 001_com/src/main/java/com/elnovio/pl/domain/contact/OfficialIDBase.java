package com.elnovio.pl.domain.contact;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.pl.domain.contact.tl.OfficialIDType;
import com.elnovio.pl.system.typelist.tl.State;

/**
 * Common view of an official ID: its type and issuing state, keyed through Keyable.
 */
public interface OfficialIDBase extends Keyable {
  public OfficialIDType getOfficialIDType();

  /**
   * The state in which the official id was issued
   */
  public State getState();
}
