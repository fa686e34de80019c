/*
 * Binds the base class's relationship constraint checks to the Contact and ContactContact
 * entities. The relationship pairs come from the contact configuration held by PLDependencies.
 * ContactContact's sourceContact and relatedContact links serve as the source and target columns,
 * and its relationship typekey column selects each relationship's rows.
 */
package com.elnovio.pl.domain.contact.dbchecks;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactContact;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.ITypekeyPropertyInfo;

public class ContactRelationshipConstraintsDBCheckBuilder
    extends ContactRelationshipConstraintsDBCheckBuilderBase
{
  protected ContactRelationshipConfigFile getContactRelationshipConfig()
  {
    return PLDependencies.getContactConfiguration().getContactRelationshipConfigFile();
  }

  protected IEntityType getContactType()
  {
    return Contact.TYPE.get();
  }

  protected IEntityType getContactContactType()
  {
    return ContactContact.TYPE.get();
  }

  /**
   * Target side of each link; the zero-or-one source check groups rows by this column.
   */
  protected ILinkPropertyInfo getTargetContactProperty()
  {
    return ContactContact.RELATEDCONTACT_PROP.get();
  }

  protected ILinkPropertyInfo getSourceContactProperty()
  {
    return ContactContact.SOURCECONTACT_PROP.get();
  }

  protected ITypekeyPropertyInfo getRelationshipProperty()
  {
    return ContactContact.RELATIONSHIP_PROP.get();
  }

  public void buildConsistencyChecks(ConsistencyCheckList ccl)
  {
  }
}
