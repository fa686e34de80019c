/*
 * Represents a group paired with one user of it as an assignee, which assigns an Assignable to
 * that pair and shows itself as localized text. The constructors reject null arguments, then swap
 * any non-temporary group or user for the instance the entity source loads by its id. The static
 * factory instead loads both beans from keys, checking each key's type first. Equality and hashing
 * use only the group and the user, so two assignees that differ only in display key count as equal
 * and hash alike.
 */
package gw.api.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.util.ArgCheck;

import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class UserAssignee
    implements Assignee
{
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    if( o == null || getClass() != o.getClass() )
    {
      return false;
    }

    UserAssignee that = (UserAssignee) o;

    if( !_group.equals( that._group ) )
    {
      return false;
    }
    if( !_user.equals( that._user ) )
    {
      return false;
    }

    return true;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public int hashCode()
  {
    // Combines the group hash with the user hash using multiplier 29, in the same order as the
    // equals checks, so equal assignees always hash alike.
    int result = _group.hashCode();
    result = 29 * result + _user.hashCode();
    return result;
  }

  ////////// Private //////////

  private static KeyableBean loadBean( Key id, IEntityType type )
  {
    if( id == null )
    {
      throw new IllegalArgumentException( type + " id is null" );
    }

    // The check uses isAssignableFrom, so a key whose type is a subtype of the expected type also
    // passes before the bean is loaded.
    if( !type.isAssignableFrom( id.getType() ) )
    {
      throw new IllegalArgumentException( "Id " + KeyUtil.encodeToString( id ) + " is not of type" + type );
    }

    return PLDependencies.getCommonDependencies().getEntitySource().loadBean( id );
  }

  private static KeyableBean reload( KeyableBean bean )
  {
    // A non-temporary bean is replaced by the instance the entity source loads by its id, so the
    // assignee stores that instance rather than the caller's object.
    if( !bean.isTemporary() )
    {
      return PLDependencies.getCommonDependencies().getEntitySource().loadBean( bean.getId() );
    }

    // Temporary beans are returned as is.
    return bean;
  }

  ////////// Instance variables //////////

  private GroupBase _group;
  private UserBase _user;
  private DisplayKey _displayKey;

  ////////// Scriptability //////////

  /**
   * Creates a simple assignee from the given group ID and user ID; the user ID may be null
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Assignee createSimpleAssignee( Key groupId, Key userId )
  {
    GroupBase group = (GroupBase) loadBean( groupId, GroupBase.TYPE.get() );
    // With no user key, the group itself is returned as the Assignee, so callers cannot rely on
    // getting a UserAssignee back.
    if (userId == null)
    {
      return group;
    }
    return new UserAssignee( group, (UserBase) loadBean( userId, UserBase.TYPE.get() ) );
  }

  /**
   * Creates a UserAssignee with a default display key.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserAssignee( GroupBase group, UserBase user )
  {
    this( group, user, PLDisplayKeys.Java_Assign_UserInGroupDisplay );
  }

  /**
   * Creates a UserAssignee with a custom display key.
   * @param displayKey passed to DisplayKey.localize - the first argument is the user name, the
   *        second is the group name.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserAssignee( GroupBase group, UserBase user, DisplayKey displayKey )
  {
    // These checks run before reload, so a null argument fails here with its name instead of
    // failing inside reload.
    ArgCheck.nonNull( group, "group" );
    ArgCheck.nonNull( user, "user" );
    ArgCheck.nonNull( displayKey, "displayKey" );

    _group = (GroupBase) reload( group );
    _user = (UserBase) reload( user );
    _displayKey = displayKey;
  }

  /**
   * Creates a UserAssignee with a default display key.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserAssignee( GroupUser groupUser )
  {
    this( groupUser.getGroup(), groupUser.getUser() );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void assignToThis( Assignable assignableBean ) throws NoAssignmentFoundException, IllegalAssignmentException
  {
    // Only the ids of the stored group and user reach the assignable; the display key plays no
    // part in assignment.
    assignableBean.assign( _group.getId(), _user.getId() );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String toString()
  {
    // The user name must come first and the group name second, to match the placeholder order the
    // display key expects.
    return _displayKey.localize( _user.getDisplayName(), _group.getDisplayName() );
  }
}
