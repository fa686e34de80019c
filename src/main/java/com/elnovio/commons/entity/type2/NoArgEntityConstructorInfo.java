/*
 * Describes a parameterless constructor for the owning entity type. It reports itself as static,
 * with no parameters, annotations or exceptions. Its display name is the owner's relative name.
 * The constructor handler is created on the first getConstructor call and reused after that.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.type.NoArgEntityConstructorHandler;

import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.IType;

import java.util.Collections;
import java.util.List;

class NoArgEntityConstructorInfo extends BaseFeatureInfo
  implements IConstructorInfo {
  /**
   * One zero-length array, created once and returned by every getParameters call.
   */
  private IParameterInfo[] _params = new IParameterInfo[0];
  private IConstructorHandler _ctorHandler;
  /**
   * Field initializers run after super(container) returns, so the owner type is already available.
   * An owner with relative name Foo gives the name Foo().
   */
  private String _name = getOwnersType().getRelativeName() + "()";

  public NoArgEntityConstructorInfo( IFeatureInfo container ) {
    super( container );
  }

  //
  // IExtensibleFeatureInfo
  //

  public boolean isStatic() {
    return true;
  }

  @Override
  public String getName() {
    return _name;
  }

  public String getDisplayName() {
    return getOwnersType().getRelativeName();
  }

  public List<IAnnotationInfo> getDeclaredAnnotations() {
    return Collections.<IAnnotationInfo>emptyList();
  }

  public IType getType() {
    return getOwnersType();
  }

  //
  // IConstructorInfo
  //

  @Override
  public IParameterInfo[] getParameters() {
    return _params;
  }

  //
  // IScriptabilityModifier
  //

  public boolean isVisible( IScriptabilityModifier constraint ) {
    // Visible when no constraint is given, or when the SCRIPTABLE_UI modifier satisfies the given
    // constraint.
    return constraint == null || ScriptabilityModifiers.SCRIPTABLE_UI.satisfiesConstraint( constraint );
  }

  @Override
  public IConstructorHandler getConstructor() {
    // The handler is built for the owner type on first use and cached in the field.
    if( _ctorHandler == null ) {
      _ctorHandler = new NoArgEntityConstructorHandler( getOwnersType() );
    }
    return _ctorHandler;
  }

  public List<IExceptionInfo> getExceptions() {
    return Collections.emptyList();
  }

  public boolean isDefault() {
    return false;
  }
}
