/*
 * Builds the entry for one group from its data: name and description attributes, plus one
 * uniquemember DN for each member user. Each DN is put together from parts, with the member's uid
 * first, then ou=people, then ou=<namespace>.
 */
package com.elnovio.commons.system.ldapserver.ldaptree;

import com.elnovio.commons.system.ldapserver.LdapDn;
import com.elnovio.commons.system.ldapserver.LdapServer;

import gw.pl.persistence.core.Key;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry cn=<group ID> of class groupofuniquenames. Each member becomes one uniquemember DN naming
 * the member's entry under ou=people.
 */
public class LdapGroupNode extends LdapNode
{
  public LdapGroupNode( LdapGroupsNode parent, Key groupId, GroupNodeData groupData, LdapServer ldapServer )
  {
    // Being built with the groups node as parent also adds this node to that parent's base child
    // list.
    super( parent, new Pair<>( "cn", groupId.toString() ), new String[]{"groupofuniquenames"}, ldapServer );

    putAttribute( "name", groupData.getName() );
    putAttribute( "description", groupData.getDisplayName() );
    for( String user : groupData.getUsers() )
    {
      List<Pair<String, String>> parts = new ArrayList<>();
      // The user name is lowercased for the DN; putAttribute keeps a duplicate DN only once.
      parts.add( new Pair<>( "uid", user.toLowerCase() ) );
      parts.add( new Pair<>( "ou", "people" ) );
      parts.add( new Pair<>( "ou", ldapServer.getNamespace() ) );
      putAttribute( "uniquemember", new LdapDn( parts ).toString() );
    }
  }
}
