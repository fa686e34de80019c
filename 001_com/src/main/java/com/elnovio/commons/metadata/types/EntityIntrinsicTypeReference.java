package com.elnovio.commons.metadata.types;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.typelist.SubtypeKey;

import gw.entity.IEntityType;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LazyVar;

/**
 * Holds a reference, by name, to an entity type that will ultimately reside in the TypeSystem. The name is
 * fully qualified; only the part after the last '.' is used to look up the type.
 */
public class EntityIntrinsicTypeReference<T extends Bean> implements IEntityTypeCache {
  private String _fqn;

  /**
   * Resolved lazily under the type system's global lock. Only the simple name is used:
   * "entity.Foo" looks up "Foo".
   */
  private LazyVar<IType> _reference = new LazyVar<IType>(TypeSystem.getGlobalLock()) {
    @Override
    protected IType init() {
      return MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(_fqn.substring(_fqn.lastIndexOf('.') + 1));
    }
  };


  public EntityIntrinsicTypeReference( String fqn ) {
    _fqn = fqn;
  }

  public IEntityType get() {
    IType iIntrinsicType = _reference.get();
    // An error type or the ErrorEntity placeholder is not kept. The cached value is cleared and
    // looked up once more, so a type that becomes available later can still be found.
    if (iIntrinsicType != null && (iIntrinsicType instanceof IErrorType || "entity.ErrorEntity".equals(iIntrinsicType.getName()))) {
      _reference.clear();
      iIntrinsicType = _reference.get();
    }
    // Checked only with assertions enabled. Without them, a non-entity result fails at the cast
    // below.
    assert iIntrinsicType instanceof IEntityType : "type " + _fqn + " is not an entity type when looked up.  It is a " + (iIntrinsicType == null ? "<null>" : iIntrinsicType.getClass());
    return (IEntityType) iIntrinsicType;
  }

  public T newInstance(EntityBundle bundle) {
    return (T) bundle.newBeanInstance(get());
  }

  public T newInstance(EntityBundle bundle, SubtypeKey subtype) {
    // Uses the subtype key's entity type, not this reference's type.
    return (T) bundle.newBeanInstance(subtype.getEntityIntrinsicType());
  }

  public String getName() {
    return _fqn;
  }
}
