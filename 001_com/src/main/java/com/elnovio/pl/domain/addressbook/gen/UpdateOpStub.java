/*
 * Base proxy for the UpdateOp entity, adding only the two subtype accessors on top of the
 * versionable bean proxy.
 */
package com.elnovio.pl.domain.addressbook.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.addressbook.UpdateOp;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

/**
 * Basic information needed to perform a change to an entity.
 */
@SuppressWarnings({"UnusedDeclaration", "serial"})
public abstract class UpdateOpStub extends AbstractVersionableBeanProxy implements UpdateOpStubI
{
  
  //------------------------------------------------------------------------
  // SubtypeBean
  //------------------------------------------------------------------------

  @Override
  public SubtypeKey getSubtype() {
    // Keyed by UpdateOp's own type, while each subtype stub keys the same dynamic property by its
    // own concrete type.
    return (SubtypeKey) getFieldValue(SUBTYPE_DYNPROP.get(UpdateOp.TYPE.get()));
  }
  
  @Override
  public void setSubtype(SubtypeKey key) {
    setFieldValue(SUBTYPE_DYNPROP.get(UpdateOp.TYPE.get()), key);
  }
  
  
}
