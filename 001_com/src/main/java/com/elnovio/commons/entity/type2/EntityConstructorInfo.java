/*
 * Describes the static constructor of an entity type: one BundleProvider argument, from which the
 * bundle is taken and asked for a new bean of the owner entity type. The owner type, the
 * single-parameter list and the handler are each created lazily once under the type system's
 * global lock. getName returns a full signature that includes the parameter type names, built from
 * the display name and getParameters.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.commons.entity.EntityBundle;

import gw.entity.IEntityType;
import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ParameterInfoBuilder;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassInstance;
import gw.util.concurrent.LazyVar;

import java.util.Collections;
import java.util.List;
import java.util.Map;

class EntityConstructorInfo extends BaseFeatureInfo implements IConstructorInfo
{
     /**
      * Resolved on the first getType call and held for later calls.
      */
     private LazyVar<IType> _type = new LazyVar<IType>(TypeSystem.getGlobalLock()) {
         protected IType init() {
            return getOwnersType();
          }
     };
     /**
      * The one parameter is named after the BundleProvider type's name and has an empty
      * description. The handler's argument check requires exactly this one argument.
      */
     private LazyVar<IParameterInfo[]> _params = new LazyVar<IParameterInfo[]>(TypeSystem.getGlobalLock()) {
         protected IParameterInfo[] init() {
             IType bpType = TypeSystem.get(BundleProvider.class);
             IParameterInfo prop = new ParameterInfoBuilder()
                    .withName(bpType.getName())
                    .withType(bpType)
                    .withDescription("")
                    .build(EntityConstructorInfo.this);
             return new IParameterInfo[] { prop };
         }
     };
     /**
      * Built on the first getConstructor call; every later call gets the same adapter.
      */
     private LazyVar<IConstructorHandler> _ctorHandler = new LazyVar<IConstructorHandler>(TypeSystem.getGlobalLock()) {
       @Override
       protected IConstructorHandler init() {
         return new ConstructorHandlerAdapter();
       }
     };

    public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
      return Collections.emptyMap();
    }

    public EntityConstructorInfo( IFeatureInfo container )
    {
       super( container );
    }

    /**
     * The owner's relative name is used both as the display name and as the prefix of the
     * signature.
     */
    public String getDisplayName() {
        return getOwnersType().getRelativeName();
    }

    /**
     * With display name "Foo" and one parameter whose type name is T, this gives "Foo( T )". With
     * no parameters it gives "Foo()", with no inner spaces. Parameter names separate with ", ".
     */
    private String makeSignature() {
        String name = getDisplayName();
        name += "(";
        IParameterInfo[] parameterInfos = getParameters();
        if (parameterInfos.length > 0) {
            name += " ";
            for (int i = 0; i < parameterInfos.length; i++) {
                IParameterInfo iParameterInfo = getParameters()[i];
                if (i != 0) {
                    name += ", ";
                }
                name += iParameterInfo.getFeatureType().getName();
            }
            name += " ";
        }
        name += ")";
        return name;
    }

   /**
    * Construction needs no receiver; the adapter rejects a non-null enclosing instance.
    */
   public boolean isStatic()
   {
      return true;
   }

   public String getName()
   {
      // To support type resolution by name exactly for constructors, we create a name that includes
      // the parameter types, e.g. "Foo( Type1, Type2 )".  These can never clash because
      // of the presence of parens and spaces.
      return makeSignature();
    }

    public IType getType() {
        return _type.get();
    }

    public IParameterInfo[] getParameters() {
        return _params.get();
    }

    /**
     * Returns the shared lazily created adapter.
     */
    public IConstructorHandler getConstructor() {
      return _ctorHandler.get();
    }

    public List<IExceptionInfo> getExceptions() {
      return Collections.emptyList();
    }

    /**
     * Checks the arguments in a fixed order, each with its own exception: a count other than one
     * (or a null array) gives IllegalArgumentException, a null argument gives
     * NullPointerException, and a non-BundleProvider gives IllegalArgumentException.
     */
    private final class ConstructorHandlerAdapter implements IConstructorHandler {
      public Object newInstance( Object ... args ) {
        if(args == null || args.length != 1) {
          throw new IllegalArgumentException("Wrong number of arguments to constructor.");
        }
        if(args[0] == null) {
          throw new NullPointerException();
        }
        if(!(args[0] instanceof BundleProvider)) {
          throw new IllegalArgumentException(args[0] + " is not a proper BundleProvider type.");
        }
        EntityBundle bundle = ((BundleProvider)args[0]).getBundle();
        // The owner type is cast to IEntityType, so an owner that is not an entity type fails here
        // with a ClassCastException.
        return bundle.newBeanInstance((IEntityType)getOwnersType());
      }

    	public Object newInstance(IGosuClassInstance enclosingClassInstance, Object... args)
	    {
		    // Only static construction is allowed: an enclosing instance is refused, and a null
		    // one falls through to the varargs overload.
		    if (enclosingClassInstance != null) {
			    throw new UnsupportedOperationException("Can't construct non-static inner classes on entities.");
		    }
		    return newInstance(args);
	    }
    }
}
