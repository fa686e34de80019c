/*
 * A Person contact that reads a mobile primary phone from the cell phone field and sorts by last
 * name, then first name, then suffix.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.Person;
import com.elnovio.pl.domain.contact.gen.PersonStub;
import com.elnovio.pl.domain.contact.tl.PrimaryPhoneType;
import com.elnovio.util.StringUtil;

/**
 * Represents a Person contact.
 */
public class PersonImpl extends PersonStub implements Person {

  // A mobile primary phone is read from the cell phone field
  @Override
  public String getPrimaryPhoneValue() {
    String ret = null;
    // The typekey is the receiver of equals, so a null primary phone falls through to the
    // inherited lookup.
    if (PrimaryPhoneType.TC_MOBILE.get().equals(getPrimaryPhone())) {
      ret = this.getCellPhone();
    } else {
      ret = super.getPrimaryPhoneValue();
    }

    return ret;
  }

  public String getPrimarySortValue() {
    return getLastName();
  }

  public String getSecondarySortValue() {
    return getFirstName();
  }

  public String getTertiarySortValue() {
    // A null suffix is read as an empty string for the tertiary sort key.
    return StringUtil.asStringOrEmpty(getSuffix());
  }
}
