/*
 * Adds person-specific contact behavior: a mobile primary phone is formatted from its country,
 * number and extension, and people sort by last name, then first name, then suffix.
 */
package com.elnovio.pl.domain.contact.impl;

import entity.Person;

import gw.api.util.PhoneUtil;
import gw.api.util.phone.GWPhoneNumber;
import gw.pl.util.StringUtil;

import typekey.PrimaryPhoneType;

public class PersonImpl extends ContactImpl {

    public PersonImpl(Person owner) {
        super(owner);
    }

    protected Person getOwner() {
        return (Person) super.getOwner();
    }

    @Override
    public String getPrimaryPhoneValue() {
        String value;
        // Only a mobile primary phone is handled here; any other phone type, or none, defers to
        // the base class.
        if (PrimaryPhoneType.TC_MOBILE.get().equals(getOwner().getPrimaryPhone()))
        {
            final GWPhoneNumber phone = buildPrimaryPhoneValue(
                    getOwner().getCellPhoneCountry(),
                    getOwner().getCellPhone(),
                    getOwner().getCellPhoneExtension());

            // When no phone number can be built from the parts, the raw cell phone string is
            // returned unformatted.
            if (phone != null)
            {
                // The number is formatted relative to the user's default phone country, with the
                // extension rendered in localized form.
                value = phone.formatWithLocalizedExtension(PhoneUtil.getUserDefaultPhoneCountry());
            }
            else
            {
                value = getOwner().getCellPhone();
            }
        }
        else
        {
            value = super.getPrimaryPhoneValue();
        }

        return value;
    }

    @Override
    public String getPrimarySortValue() {
      return getOwner().getLastName();
    }

    @Override
    public String getSecondarySortValue() {
      return getOwner().getFirstName();
    }

    @Override
    public String getTertiarySortValue() {
      // A null suffix becomes empty, so the tertiary sort key is never null.
      return StringUtil.asStringOrEmpty(getOwner().getSuffix());
    }
}
