/*
 * Holds, for one contact model, the contact entity type, its primary-address link property, its
 * link-id column property, and the address and address-correction entity types. The five values
 * are set only by the constructor and read back through plain getters.
 */
package com.elnovio.pl.domain.contact;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

public class ContactTypeStructure
{
  private IEntityType _contact = null;
  /**
   * Stored under the wider IEntityPropertyInfo type; the getter narrows it back with asLink.
   */
  private IEntityPropertyInfo _contactPrimaryAddressProperty = null;
  private IColumnPropertyInfo _contactLinkIdProperty = null;
  private IEntityType _address = null;
  private IEntityType _addressCorrection = null;

  public ContactTypeStructure(
    IEntityType contact,
    ILinkPropertyInfo contactPrimaryAddressProperty,
    IColumnPropertyInfo contactLinkIdProperty,
    IEntityType address,
    IEntityType addressCorrection
    )
  {
    _contact = contact;
    _contactPrimaryAddressProperty = contactPrimaryAddressProperty;
    _contactLinkIdProperty = contactLinkIdProperty;
    _address = address;
    _addressCorrection = addressCorrection;
  }

  public IEntityType getContact()
  {
    return _contact;
  }

  public ILinkPropertyInfo getContactPrimaryAddressProperty()
  {
	  // A null primary-address property passed to the constructor fails here, not at construction.
	  return _contactPrimaryAddressProperty.asLink();
  }

  public IColumnPropertyInfo getContactLinkIdProperty()
  {
	  return  _contactLinkIdProperty;
  }

  public IEntityType getAddress()
  {
    return _address;
  }

  public IEntityType getAddressCorrection()
  {
    return _addressCorrection;
  }
}
