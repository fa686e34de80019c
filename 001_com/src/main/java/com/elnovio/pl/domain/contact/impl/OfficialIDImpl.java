/*
 * Builds a localized label for an official ID from its contact's display name and its ID type.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.OfficialID;
import com.elnovio.pl.domain.contact.gen.OfficialIDStub;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;

public class OfficialIDImpl extends OfficialIDStub implements OfficialID {

  public String getOfficialIDInsuredAndType() {
    // The display name fills the first argument and the type the second. getContact() must be
    // non-null here.
    String ret = PLDependencies.getLocales().getProperty(
        PLDisplayKeys.Java_OfficialID_InsuredAndOfficialIDType,
        new Object[]{
            this.getContact().getDisplayName(),
            this.getOfficialIDType()
        });

    return ret;
  }
}
