/*
 * Holds a bean path whose leaf must be a typekey entity property, and reads the typekey value at
 * that leaf from a root bean. Only the path is stored, so serialization covers just that path.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.beanpath.BeanPath;

import gw.entity.IEntityPropertyInfo;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bean;

import java.io.Serializable;

class DependeeTypeKey implements Serializable
{

  private BeanPath _beanPath;

  /**
   * Creates a DependeeTypeKey.
   * @param beanPath the path to the dependent field; its leaf must be a typekey entity property.
   */
  public DependeeTypeKey( BeanPath beanPath )
  {
    _beanPath = beanPath;

    // These checks only run when assertions are enabled. With them off, a bad path is accepted
    // here and fails later in getTypekey, either as a ClassCastException or as a
    // NullPointerException.
    assert _beanPath.getLeafProperty() !=null : "The leaf field of a DependeeTypeKey must exist (beanpath \"" + beanPath.getFullPath() + "\")";
    assert _beanPath.getLeafProperty() instanceof IEntityPropertyInfo : "The leaf field of a DependeeTypeKey must be a entity property (beanpath \"" + beanPath.getFullPath() + "\")";
    assert ((IEntityPropertyInfo)_beanPath.getLeafProperty()).isTypekey() : "The leaf field of a DependeeTypeKey must be a TypeKey (beanpath \"" + beanPath.getFullPath() + "\")";
  }

  public BeanPath getBeanPath()
  {
    return _beanPath;
  }

  public ITypekeyPropertyInfo getTypekey()
  {
    return ((IEntityPropertyInfo)_beanPath.getLeafProperty()).asTypekey();
  }

  public TypeKey getFieldValue( Bean rootBean )
  {
    // Whatever the path yields from rootBean is cast to TypeKey; any other value type throws
    // ClassCastException.
    return (TypeKey)_beanPath.getLeafFieldValue( rootBean );
  }

}
