/*
 * Describes a parameterless constructor for an entity type and creates instances through the
 * bundle of the current thread's bundle provider. The name is the owner's relative name followed
 * by "()", and there are no parameters, annotations or exceptions. The handler is created on the
 * first request and reused.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;

import gw.entity.IEntityType;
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
import gw.lang.reflect.gs.IGosuClassInstance;

import java.util.Collections;
import java.util.List;
import java.util.Map;

class NoArgEntityConstructorInfo extends BaseFeatureInfo implements IConstructorInfo {

  /**
   * The same empty array is returned by every getParameters call.
   */
  private IParameterInfo[] _params = new IParameterInfo[0];
  private IConstructorHandler _ctorHandler;
  private String _name;
  
  public NoArgEntityConstructorInfo( IFeatureInfo container ) {
    super( container );
    _name = getOwnersType().getRelativeName() + "()"; 
  }

  public boolean isStatic() {
    return true;
  }
  
  @Override
  public String getName() {
    return _name;
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }

  public IType getType() {
    return getOwnersType();
  }

  @Override
  public IParameterInfo[] getParameters() {
    return _params;
  }

  /**
   * A null constraint always passes; otherwise the result is whether SCRIPTABLE_UI satisfies the
   * given constraint.
   */
  public boolean isVisible( IScriptabilityModifier constraint ) {
    //XXX should this logic match the logic for the accessor infos (EntityPropertyAccessorInfo)?
    return constraint == null || ScriptabilityModifiers.SCRIPTABLE_UI.satisfiesConstraint( constraint );
  }

  @Override
  public IConstructorHandler getConstructor() {
    // Created on first call and cached without synchronisation; the adapter holds no state of its
    // own.
    if( _ctorHandler == null ) {
      _ctorHandler = new ConstructorHandlerAdapter();
    }
    return _ctorHandler;
  }

  public List<IExceptionInfo> getExceptions() {
    return Collections.emptyList();
  }

  private final class ConstructorHandlerAdapter implements IConstructorHandler {

    @Override
    public Object newInstance( Object... args ) {
      // Accepts null or an empty argument list; one or more arguments is rejected.
      if( args != null && args.length > 0 ) {
        throw new IllegalArgumentException( "Wrong number of arguments to constructor." );
      }
      else {
        // A bundle provider must be set for the calling thread, or this fails with an illegal
        // state error; the new bean is of the owner type.
        BundleProvider bundleProvider = ThreadLocalBundleProvider.get();
        if( bundleProvider == null ) {
          throw new IllegalStateException( "No thread-local bundle provider has been defined" );
        }
        return bundleProvider.getBundle().newBeanInstance( (IEntityType) getOwnersType() );
      }
    }

    /**
     * The enclosing-instance form rejects every call, whatever arguments are given.
     */
    public Object newInstance( IGosuClassInstance enclosingClassInstance, Object... args ) {
      throw new IllegalArgumentException( "Wrong number of arguments to constructor." );
    }
  }
}
