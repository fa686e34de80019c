/*
 * Declares the Gosu-visible contract for a role assignment that links a user and a group with a
 * UserRole typelist value. The user and the group are each offered both as Key IDs and as beans.
 * The owner accessor is hidden from scripts, while every other property is fully scriptable.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.assignment.gen.UserRoleAssignmentBaseStubI;
import com.elnovio.pl.domain.assignment.tl.UserRole;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface UserRoleAssignmentBase extends UserRoleAssignmentBaseStubI
{
  /**
   * Hidden from Gosu, so only Java code can reach the owning bean.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  KeyableBean getUserRoleOwner();
  
  /**
   * Foreign key "fasttrack" property.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Key getGroupID();
  /**
   * Foreign key "fasttrack" property.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setGroupID( Key val );
  
  /**
   * Group as a bean, alongside the Key-valued GroupID accessors above.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public GroupBase getGroup();
  @Scriptable(ScriptabilityModifier.ALL)
  public void setGroup( GroupBase val );
  
  /**
   * Foreign key "fasttrack" property.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Key getUserID();
  /**
   * Foreign key "fasttrack" property.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setUserID( Key val );
  
   /**
    * User as a bean, alongside the Key-valued UserID accessors above.
    */
   @Scriptable(ScriptabilityModifier.ALL)
  public UserBase getUser();
  @Scriptable(ScriptabilityModifier.ALL)
  public void setUser( UserBase val );
    /**
   * Typelist property.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserRole getAssignmentRole();
  /**
   * Typelist property.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setAssignmentRole( UserRole val );
  
}
