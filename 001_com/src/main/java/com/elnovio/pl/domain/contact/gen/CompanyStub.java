/*
 * Company subtype of ContactImpl that keeps its subtype key in the field reached through
 * SUBTYPE_DYNPROP.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.contact.Company;
import com.elnovio.pl.domain.contact.impl.ContactImpl;

public abstract class CompanyStub extends ContactImpl implements CompanyStubI {

  /**
   * Resolves the dynamic property against Company.TYPE on each call, so getter and setter address
   * the same field.
   */
  public SubtypeKey getSubtype(  ) {
    return (SubtypeKey) getFieldValue( SUBTYPE_DYNPROP.get(Company.TYPE.get()) );
  }

  public void setSubtype( SubtypeKey key ) {
    setFieldValue( SUBTYPE_DYNPROP.get(Company.TYPE.get()), key );
  }


}
