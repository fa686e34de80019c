/*
 * Keeps a weakly held entity property info together with its owner type and name, so the info can
 * be fetched again after it is collected or after the type system refreshes. _setFeature must run
 * before getFeature, equals or hashCode, because it fills the reference, type and name. It also
 * records the refresh checksum, which getFeature compares to decide whether the cached info is
 * current.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IRelativeTypeInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.ref.WeakReference;

public abstract class AbstractEntityPropertyInfoRef implements IEntityPropertyInfoRef {
  /**
   * Volatile, so the unlocked first read in getFeature sees a reference that was published inside
   * the lock.
   */
  private volatile WeakReference<IEntityPropertyInfo> _feature;

  private IType _type;
  private String _name;
  /**
   * -1 means no checksum has been recorded yet, so isStale reports true.
   */
  private int _mdVersion = -1;

  public AbstractEntityPropertyInfoRef() {
  }

  @Override
  public IFeatureInfo getFeature() {
    IEntityPropertyInfo ref = _feature.get();
    // Double-checked: the test is repeated under the type system lock so only one thread reloads.
    if (isStale() || ref == null) {
      TypeSystem.lock();
      try {
        ref = _feature.get();
        if (isStale() || ref == null) {
          // Looks the property up again by owner type and name and adopts that ref's weak
          // reference; the cast expects the type info to return a ref of this family.
          AbstractEntityPropertyInfoRef infoRef = (AbstractEntityPropertyInfoRef) ((IRelativeTypeInfo) _type.getTypeInfo()).getProperty(_type, _name);
          _feature = infoRef._feature;
          ref = _feature.get();
          _mdVersion = TypeSystem.getRefreshChecksum();
        }
      }
      finally {
        TypeSystem.unlock();
      }
    }
    return ref;
  }

  void _setFeature(IEntityPropertyInfo feature) {
    assert feature != null;
    _feature = new WeakReference<IEntityPropertyInfo>(feature);
    _mdVersion = TypeSystem.getRefreshChecksum();
    _type = feature.getOwnersType();
    _name = feature.getName();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    AbstractEntityPropertyInfoRef that = (AbstractEntityPropertyInfoRef) o;

    // Only name and owner type take part, not the referenced info, so a ref stays equal across
    // reloads.
    if (!_name.equals(that._name)) {
      return false;
    }
    return _type.equals(that._type);

  }

  @Override
  public int hashCode() {
    int result = _type.hashCode();
    result = 31 * result + _name.hashCode();
    return result;
  }

  private boolean isStale() {
    return _mdVersion != TypeSystem.getRefreshChecksum();
  }
}
