/*
 * Extends the contact-to-contact link interface with what the implementation needs. It lets
 * callers read and assign the link's source contact, target contact and relationship value. It
 * also exposes link property metadata and the relationship configuration.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.CommonContact;
import com.elnovio.pl.domain.contact.CommonContactContact;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.tl.ContactRel;

import gw.entity.ILinkPropertyInfo;

public interface CommonContactContactImplCallback extends CommonContactContact
{
  public abstract CommonContact getSourceCommonContact();
  public abstract void setSourceCommonContact(CommonContact value);
  public abstract void setTargetCommonContact(CommonContact value);
  public abstract void setRelationship(ContactRel value);

  public abstract CommonContact getTargetCommonContact();
  public abstract ContactRel getRelationship();

  /**
   * Property metadata for each end of the link.
   */
  public abstract ILinkPropertyInfo getSourceContactProperty();
  public abstract ILinkPropertyInfo getTargetContactProperty();
  public abstract ContactRelationshipConfigFile getContactRelationshipConfig();
}
