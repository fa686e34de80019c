/*
 * Builds ou=groups and one LdapGroupNode child for each map entry. It keeps the children in a list
 * for listing and in a map keyed by the lowercased group ID for lookup by name, and overrides both
 * child accessors to use them.
 */
package com.elnovio.commons.system.ldapserver.ldaptree;

import com.elnovio.commons.system.ldapserver.LdapServer;

import gw.pl.persistence.core.Key;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry ou=groups with one child per group, named cn=<group ID> since group names need not be unique.
 */
public class LdapGroupsNode extends LdapNode
{
  private final List<LdapNode> _groupList;
  /**
   * Two IDs with the same lowercased text share one key, and the later one replaces the earlier
   * here; the list still holds both.
   */
  private final Map<String, LdapNode> _groupMap;

  public LdapGroupsNode( LdapNode elnovioNode, LdapServer ldapServer, Map<Key, GroupNodeData> groupUsers )
  {
    super( elnovioNode, new Pair<>( "ou", "groups" ), new String[]{"organizationalunit"}, ldapServer );

    putAttribute( "cn", "Groups" );
    _groupList = new ArrayList<>();
    _groupMap = new HashMap<>();
    for( Map.Entry<Key, GroupNodeData> group : groupUsers.entrySet() )
    {
      // The group node's constructor also adds it to LdapNode's own child list, which the override
      // of getChildren no longer returns.
      LdapNode node = new LdapGroupNode( this, group.getKey(), group.getValue(), ldapServer );
      _groupList.add( node );
      _groupMap.put( group.getKey().toString().toLowerCase(), node );
    }
  }

  @Override
  public List<LdapNode> getChildren()
  {
    return _groupList;
  }

  @Override
  public LdapNode getChild( Pair<String, String> relativeName )
  {
    // Only cn names a child here.
    if( !relativeName.getFirst().equals( "cn" ) )
    {
      // Names arrive here lowercased when called from getObjectByRelativeName, so "CN" in a
      // request still reaches this lookup.
      return null;
    }
    return _groupMap.get( relativeName.getSecond().toLowerCase() );
  }
}
