/*
 * Shared base for the include and exclude relationship nodes. It holds the relationship code and
 * the subtype-inheritance flag. The flag defaults to false here, unlike IgnoreProperty, so
 * relationship entries stay on their own type unless enabled.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import typekey.ContactBidiRel;

public abstract class RelationshipSyncConfigBase
    extends AbstractNode
{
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

  private ContactBidiRel _contactBidiRelCode;
  private boolean _appliesToSubtypes;
}
