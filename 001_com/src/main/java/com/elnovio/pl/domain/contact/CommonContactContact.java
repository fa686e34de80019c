package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.CommonContactContactStubI;
import typekey.ContactBidiRel;

import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;

/**
 * One relationship between two contacts. Every accessor takes the caller's contact, because the
 * other side and the relationship type depend on which contact is looking.
 */
@PublishInGosu
public interface CommonContactContact extends CommonContactContactStubI
{

    /**
     * Returns the CommonContact on the other side of this relationship from the given one.
     */
    public abstract CommonContact getOtherCommonContact(CommonContact otherBaseContact);

  /**
   * Returns the relationship type as seen from the given CommonContact.
   */
  public abstract ContactBidiRel getCommonBidiRel(CommonContact otherGroup);

  /**
   * Returns the type of the CommonContact on the other side of this relationship.
   */
  public IType getOtherCommonContactType(CommonContact otherBaseContact);

  /**
     * Sets the CommonContact on the other side of this relationship.
     * @param newOtherCommonContact
     */
    public abstract void setOtherCommonContact(CommonContact newOtherCommonContact, CommonContact otherBaseContact);

  /**
   * Sets the bidiRel field.
   * @param commonBidiRel the relationship type.
   */
  public abstract void setCommonBidiRel(CommonContact otherCommonContact, ContactBidiRel commonBidiRel);


}
