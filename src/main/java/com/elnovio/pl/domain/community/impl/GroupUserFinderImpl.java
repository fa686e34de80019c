/*
 * Supplies the spatial location of a group member for group-user queries. It provides both a bean
 * path and the address table with its `SpatialPoint` column inside a given query. `init` registers
 * the single instance with `PLDependencies`, and the private constructor leaves that as the only
 * way to create it.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Address;
import entity.Contact;
import entity.ContactSearchCriteria;
import entity.GroupUser;
import entity.User;
import entity.UserSearchCriteria;

public class GroupUserFinderImpl extends AbstractGroupUserFinder
{
  public static void init()
  {
    PLDependencies.setGroupUserFinder( new GroupUserFinderImpl() );
  }

  private GroupUserFinderImpl()
  {
  }

  public String getBeanPathToSpatialColumnFromGroupUser()
  {
    // The path runs `GroupUser` → `User` → `Contact` → `PrimaryAddress` → `SpatialPoint`, the same
    // chain the fallback join builds.
    return "GroupUser.User.Contact.PrimaryAddress.SpatialPoint";
  }

  public AbstractGroupUserFinder.SpatialTableAndColumn getSpatialTableAndColumn( QueryImpl<GroupUser> visibleMatchingCriteriaQuery, UserSearchCriteria searchCriteria )
  {
    // find existing table to join from
    ContactSearchCriteria contact = searchCriteria.getContact();
    // Reuses the address table already joined by the contact criteria so a second address join is
    // not added. Null contact criteria, or criteria with no address join, leave this null.
    TableObject addressTable = contact == null ? null : InternalMethods.asContactSearchCriteriaInternal(contact).getJoinToAddressTable();

    if ( addressTable == null )
    {
      // join from GroupUser
      addressTable = visibleMatchingCriteriaQuery.getPrimaryTableObject().join( GroupUser.USER_PROP.get() )
                                                                         .join( User.CONTACT_PROP.get() )
                                                                         .join( Contact.PRIMARYADDRESS_PROP.get() );
    }
    // The column is taken from whichever table was chosen, so it always belongs to a table in this
    // query.
    return new AbstractGroupUserFinder.SpatialTableAndColumn( addressTable, addressTable.getColumn( Address.SPATIALPOINT_PROP.get() ) );
  }

}
