/*
 * Adds a subtype getter and setter to SearchResultImpl for ExtContactSrchResult, storing the
 * SubtypeKey as a field value.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.contact.ExtContactSrchResult;
import com.elnovio.pl.system.custom.impl.SearchResultImpl;

public abstract class ExtContactSrchResultStub extends SearchResultImpl implements ExtContactSrchResultStubI
{
  public SubtypeKey getSubtype()
  {
    // The dynamic property is resolved against the ExtContactSrchResult type on each call, and the
    // result is cast to SubtypeKey.
    return (SubtypeKey) getFieldValue(ExtContactSrchResultStubI.SUBTYPE_DYNPROP.get(ExtContactSrchResult.TYPE.get()));
  }

  public void setSubtype(SubtypeKey key)
  {
    setFieldValue(ExtContactSrchResultStubI.SUBTYPE_DYNPROP.get(ExtContactSrchResult.TYPE.get()), key);
  }
}
