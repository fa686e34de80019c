/*
 * Abstract proxy for the ContactUpdateResult entity that implements ContactUpdateResultStubI by
 * reading and writing fields through the inherited field methods. Each property is addressed by
 * the matching static cache on the interface. Contact and ContactValidationResult each have a Key
 * form and a bean form on one shared property, plus a merge method. TempToPermEntrys is an array
 * property changed one element at a time.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.TempToPermEntry;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.validation.old.ValidationResult;

public abstract class ContactUpdateResultStub extends AbstractVersionableBeanProxy implements ContactUpdateResultStubI
{
  public Key getContactID()
  {
    // The Key form and getContact share CONTACT_PROP; this call omits the true flag and casts to
    // Key, while the bean form passes true and casts to Contact.
    return (Key) getFieldValue(ContactUpdateResultStubI.CONTACT_PROP.get());
  }

  public void setContactID(Key key)
  {
    setFieldValue(ContactUpdateResultStubI.CONTACT_PROP.get(), key);
  }

  public Contact getContact()
  {
    return (Contact) getFieldValue(ContactUpdateResultStubI.CONTACT_PROP.get(), true);
  }

  public void setContact(Contact bean)
  {
    setFieldValue(ContactUpdateResultStubI.CONTACT_PROP.get(), bean, true);
  }

  public void mergeImportedContact(Contact bean)
  {
    // Merging goes through mergeForeignKeyBean on the same link property as the setters.
    mergeForeignKeyBean(ContactUpdateResultStubI.CONTACT_PROP.get(), bean);
  }

  public Key getContactValidationResultID()
  {
    // Same pattern as Contact: without the flag the value is cast to Key; with it, to
    // ValidationResult.
    return (Key) getFieldValue(ContactUpdateResultStubI.CONTACTVALIDATIONRESULT_PROP.get());
  }

  public void setContactValidationResultID(Key key)
  {
    setFieldValue(ContactUpdateResultStubI.CONTACTVALIDATIONRESULT_PROP.get(), key);
  }

  public ValidationResult getContactValidationResult()
  {
    return (ValidationResult) getFieldValue(ContactUpdateResultStubI.CONTACTVALIDATIONRESULT_PROP.get(), true);
  }

  public void setContactValidationResult(ValidationResult bean)
  {
    setFieldValue(ContactUpdateResultStubI.CONTACTVALIDATIONRESULT_PROP.get(), bean, true);
  }

  public void mergeImportedContactValidationResult(ValidationResult bean)
  {
    mergeForeignKeyBean(ContactUpdateResultStubI.CONTACTVALIDATIONRESULT_PROP.get(), bean);
  }

  public TempToPermEntry[] getTempToPermEntrys()
  {
    // Any field value that is not a TempToPermEntry array fails this cast with a
    // ClassCastException.
    return (TempToPermEntry[]) (TempToPermEntry[]) getFieldValue(ContactUpdateResultStubI.TEMPTOPERMENTRYS_PROP.get());
  }

  public void addToTempToPermEntrys(TempToPermEntry bean)
  {
    addArrayElement(ContactUpdateResultStubI.TEMPTOPERMENTRYS_PROP.get(), bean);
  }

  public void removeFromTempToPermEntrys(Key key)
  {
    // This overload loads the bean for the key from the current bundle, then removes it as the
    // bean overload does.
    removeArrayElement(ContactUpdateResultStubI.TEMPTOPERMENTRYS_PROP.get(), getBundle().loadBean(key));
  }

  public void removeFromTempToPermEntrys(TempToPermEntry bean)
  {
    removeArrayElement(ContactUpdateResultStubI.TEMPTOPERMENTRYS_PROP.get(), bean);
  }
}
