/*
 * Unchecked exception raised while DelegateMap resolves and validates an entity's
 * interface-to-implementation mapping. It carries an ErrorCode so callers can tell failure kinds
 * apart without parsing text. Package-private factories, one per code, build the localized message
 * from a DisplayKey and the offending types.
 */
package com.elnovio.pl.persistence.code;

import gw.api.locale.DisplayKey;
import gw.lang.reflect.IType;

public class InvalidDelegateMapException extends RuntimeException {
  private final ErrorCode _errorCode;

  public enum ErrorCode {
    /**
     * Raised from DelegateImplType's constructor when no constructor accepts the entity type.
     */
    NO_VALID_CONSTRUCTOR,
    AMBIGUOUS_IMPLEMENTATION_CONFIG,
    ABSTRACT_IMPLEMENTATION,
    IMPLEMENTATION_DOES_NOT_IMPLEMENT_INTERFACE,
    MULTIPLE_IMPLEMENTATIONS_OF_BEAN_PROXY;
  }

  /**
   * Private, so every instance comes from a factory that pairs its code with the matching message
   * key.
   */
  private InvalidDelegateMapException(ErrorCode errorCode, String message) {
    super(message);
    _errorCode = errorCode;
  }

  static InvalidDelegateMapException newAbstractImplementationException(DelegateImplType implType) {
    return new InvalidDelegateMapException(ErrorCode.ABSTRACT_IMPLEMENTATION,
        DisplayKey.get("InvalidDelegateMapException.AbstractImplementation", implType));
  }

  /**
   * candidateType1 is the replacement found so far. It is non-null whenever DelegateMap calls
   * this, because getMoreSpecificType throws only when both compared types are set.
   */
  static InvalidDelegateMapException newAmbiguousImplementationConfigException(IType implType, IType candidateType1, IType candidateType2) {
    return new InvalidDelegateMapException(ErrorCode.AMBIGUOUS_IMPLEMENTATION_CONFIG,
        DisplayKey.get("InvalidDelegateMapException.AmbiguousImplementationConfig", implType.getName(), candidateType1.getName(), candidateType2.getName()));
  }

  static InvalidDelegateMapException newImplementationDoesNotImplementInterfaceException(DelegateImplType implType, IType interfaceType) {
    return new InvalidDelegateMapException(ErrorCode.IMPLEMENTATION_DOES_NOT_IMPLEMENT_INTERFACE,
        DisplayKey.get("InvalidDelegateMapException.ImplementationDoesNotImplementInterface", implType, interfaceType.getName()));
  }

  static InvalidDelegateMapException newMultipleImplementationsOfBeanProxyException(DelegateImplType implType1, DelegateImplType implType2) {
    return new InvalidDelegateMapException(ErrorCode.MULTIPLE_IMPLEMENTATIONS_OF_BEAN_PROXY,
        DisplayKey.get("InvalidDelegateMapException.MultipleImplementationsOfBeanProxy", implType1, implType2));
  }

  static InvalidDelegateMapException newNoValidConstructorException(IType implType, IType entityType) {
    return new InvalidDelegateMapException(ErrorCode.NO_VALID_CONSTRUCTOR,
        DisplayKey.get("InvalidDelegateMapException.NoValidConstructor", implType.getName(), entityType.getName()));
  }

  public ErrorCode getErrorCode() {
    return _errorCode;
  }
}
