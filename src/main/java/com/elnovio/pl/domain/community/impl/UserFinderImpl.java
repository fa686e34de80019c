/*
 * Registers a user finder that locates each user's spatial point through the contact's primary
 * address, for proximity searches. getSpatialTableAndColumn reuses the address join that the
 * contact criteria already made, if there is one. Otherwise it joins User to Contact to
 * PrimaryAddress on the query and returns that table with its SpatialPoint column.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Address;
import entity.Contact;
import entity.ContactSearchCriteria;
import entity.User;
import entity.UserSearchCriteria;

public class UserFinderImpl extends AbstractUserFinder
{
  public static void init ()
  {
    // Installs a new instance as the shared user finder, which callers then get from
    // PLDependencies.getUserFinder.
    PLDependencies.setUserFinder( new UserFinderImpl() );
  }

  static UserFinderImpl newForTest()
  {
    return new UserFinderImpl();
  }

  protected UserFinderImpl()
  {
  }

  @Override
  public String getBeanPathToSpatialColumnFromUser ()
  {
    return "User.Contact.PrimaryAddress.SpatialPoint";
  }
  @Override
  public SpatialTableAndColumn getSpatialTableAndColumn( QueryImpl< User > visibleMatchingCriteriaQuery, UserSearchCriteria searchCriteria )
  {
    ContactSearchCriteria contactSearchCriteria = searchCriteria.getContact();
    TableObject userContactAddress = contactSearchCriteria == null ? null :
                                     InternalMethods.asContactSearchCriteriaInternal( contactSearchCriteria ).getJoinToAddressTable();
    // Reached when there is no contact criteria or it made no address join, so the address table
    // is joined here instead.
    if( userContactAddress == null )
    {
      userContactAddress = visibleMatchingCriteriaQuery.getPrimaryTableObject()
        .join( User.CONTACT_PROP.get())
        .join( Contact.PRIMARYADDRESS_PROP.get());
    }
    return new SpatialTableAndColumn( userContactAddress, userContactAddress.getColumn( Address.SPATIALPOINT_PROP.get()) );
  }
}
