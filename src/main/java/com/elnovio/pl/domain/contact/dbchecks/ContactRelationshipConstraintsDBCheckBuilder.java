/*
 * Supplies the concrete contact entity types, the contact-to-contact link and typekey properties,
 * and the relationship configuration that the base class needs to build loader integrity checks on
 * relationship constraints. It adds no consistency checks; all its checks come from the inherited
 * loader-check method, which calls these getters for each configured relationship pair.
 */
package com.elnovio.pl.domain.contact.dbchecks;

import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Contact;
import entity.ContactContact;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.ITypekeyPropertyInfo;

/**
 * Concrete check builder that builds loader integrity checks based on
 * enforced contact relationship constraints.
 */
public class ContactRelationshipConstraintsDBCheckBuilder extends ContactRelationshipConstraintsDBCheckBuilderBase
{

  /**
   * No consistency checks are built.
   */
  public void buildConsistencyChecks(ConsistencyCheckList ccList)
  {
  }

  /**
   * Read on each loader-check build, so the checks follow whatever relationship pairs the contact
   * configuration holds at that moment.
   */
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
   * The related-contact column is the "target" side: the base class groups on it for the
   * zero-or-one-source check and joins on it for the target type check.
   */
  protected ILinkPropertyInfo getTargetContactProperty()
  {
    return ContactContact.RELATEDCONTACT_PROP.get();
  }

  /**
   * The source-contact column is grouped on for the zero-or-one-target check and joined on for the
   * source type check.
   */
  protected ILinkPropertyInfo getSourceContactProperty()
  {
    return ContactContact.SOURCECONTACT_PROP.get();
  }

  protected ITypekeyPropertyInfo getRelationshipProperty()
  {
    return ContactContact.RELATIONSHIP_PROP.get();
  }

}
