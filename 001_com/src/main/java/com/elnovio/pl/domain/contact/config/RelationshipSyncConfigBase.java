/*
 * Abstract parsed configuration node holding a bidirectional contact relationship code and a flag
 * for whether it also applies to subtypes, both kept in plain fields behind the accessors.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.pl.domain.contact.tl.ContactBidiRel;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

public abstract class RelationshipSyncConfigBase
    extends AbstractNode
{
  private ContactBidiRel _contactBidiRelCode;

  public ContactBidiRel getContactBidiRelCode()
  {
    return _contactBidiRelCode;
  }

  public void setContactBidiRelCode(ContactBidiRel contactBidiRelCode)
  {
    _contactBidiRelCode = contactBidiRelCode;
  }

  public boolean isAppliesToSubtypes()
  {
    return _appliesToSubtypes;
  }

  public void setAppliesToSubtypes(boolean appliesToSubtypes)
  {
    _appliesToSubtypes = appliesToSubtypes;
  }

  /**
   * False until set.
   */
  private boolean _appliesToSubtypes;
}
