/*
 * Editable entity that can be retired, and can report whether retiring it is allowed.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.EditableRetireable;

import gw.entity.EntityName;

@EntityName( name = "entity.Retireable" )
public interface EditableRetireableBean
    extends EditableRetireable, EditableBean
{

  boolean isOkToRetire();

  @Override
  Boolean isRetired();
}
