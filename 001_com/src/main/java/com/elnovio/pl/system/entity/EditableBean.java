/*
 * Entity contract that records which user created and which last updated a bean. Scripts can read
 * both users, but the setters are hidden from them.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.Editable;
import com.elnovio.pl.domain.community.UserBase;

import gw.entity.EntityName;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@EntityName( name = "entity.Editable" )
public interface EditableBean
    extends Editable, VersionableBean
{

  @Scriptable( ScriptabilityModifier.ALL )
  UserBase getCreateUser();


  @Scriptable( ScriptabilityModifier.HIDDEN )
  void setCreateUser( UserBase user );


  @Scriptable( ScriptabilityModifier.HIDDEN )
  void setUpdateUser( UserBase user );

  @Scriptable( ScriptabilityModifier.ALL )
  UserBase getUpdateUser();

}
