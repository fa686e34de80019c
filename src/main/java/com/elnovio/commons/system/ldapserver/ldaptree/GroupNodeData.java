package com.elnovio.commons.system.ldapserver.ldaptree;

import java.util.List;

/**
 * A group's name, display name and the user names of its members.
 */
public class GroupNodeData
{
  private final String _name;
  private final String _displayName;
  private final List<String> _users;

  public GroupNodeData( String name, String displayName, List<String> users )
  {
    _name = name;
    _displayName = displayName;
    _users = users;
  }

  public String getName()
  {
    return _name;
  }

  public String getDisplayName()
  {
    return _displayName;
  }

  /**
   * The member user names; the list is filled in after the data is made.
   */
  public List<String> getUsers()
  {
    return _users;
  }
}
