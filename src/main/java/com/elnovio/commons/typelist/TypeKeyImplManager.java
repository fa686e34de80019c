package com.elnovio.commons.typelist;

import com.elnovio.commons.metadata.MetadataDependencies;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.util.concurrent.LockingLazyVar;

/**
 * Lazily creates and holds the TypeKeyImpl of a typekey
 *
 */
public class TypeKeyImplManager {

  private final TypeKey _owner;
  private final String _typecode;
  private final LockingLazyVar<TypeKeyImpl> _lazyTypeKeyImpl;

  /**
   * Constructor
   */
  private TypeKeyImplManager(TypeKey owner, String typecode) {
    _owner = owner;
    _typecode = typecode;
    // The TypeKeyImpl is built at most once under the lazy variable's lock, and again after
    // resetTypeKeyImpl.
    _lazyTypeKeyImpl = new LockingLazyVar<TypeKeyImpl>() {
      @Override
      protected TypeKeyImpl init() {
        return createTypeKeyImpl();
      }
    };
  }

  /*
   * Creates a new instance of the TypeKeyImplManager
   */
  public static TypeKeyImplManager newInstance(TypeKey owner, String typecode) {
    return new TypeKeyImplManager(owner, typecode);
  }

  /*
   * Getter for the TypeKeyImpl
   */
  public TypeKeyImpl getTypeKeyImpl() {
    return _lazyTypeKeyImpl.get();
  }

  /*
   * Resets the typekey impl so that it is re-created when someone calls getTypeKeyImpl
   */
  public void resetTypeKeyImpl() {
    // The next getTypeKeyImpl builds a new TypeKeyImpl, dropping any metadata that was already
    // loaded.
    _lazyTypeKeyImpl.clear();
  }

  /**
   * The code within the list for this TypeKey instance.
   *
   * @return the code.
   */
  public String getCode() {
    return _typecode;
  }

  private TypeKeyImpl createTypeKeyImpl() {
    // The typelist is found by the owner's simple class name, so the owner class must bear exactly
    // its typelist's name.
    ITypeList<?> typeList = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(_owner.getClass().getSimpleName());
    return new TypeKeyImpl(_owner, typeList, _typecode);
  }
}
