/*
 * Constructor info for an effective-dated entity. It takes a single branch argument and creates
 * the instance through that branch, acting as its own constructor handler. The parameter list is
 * built lazily on first request. To get the parameter type, it walks up from the entity type to
 * the nearest IEntityTypeInternal supertype and asks it for its branch type.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.commons.entity.effdate.EffDatedBranch;

import gw.entity.IEntityType;
import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.SimpleParameterInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassInstance;
import gw.util.concurrent.LazyVar;

import java.util.Collections;
import java.util.List;
import java.util.Map;

class EffDatedConstructorInfo extends BaseFeatureInfo implements IConstructorInfo, IConstructorHandler
{

  private IEntityType _entityType;
  private String _name;

  public EffDatedConstructorInfo( EntityTypeInfoBase intrType )
  {
    super( intrType );
    // The parent type is used both to find the branch type and as the type passed to
    // newBeanInstance.
    _entityType = intrType.getParentType();
    // Built from the owner's relative name, so "Foo" gives "Foo()" even though the constructor
    // takes one argument.
    _name = getOwnersType().getRelativeName() + "()";
  }

  private LazyVar<IType> _type = new LazyVar<IType>( TypeSystem.getGlobalLock() )
  {
    protected IType init()
    {
      final IType ownerType = getOwnersType();
      return ownerType;
    }
  };

  private LazyVar<IParameterInfo[]> _params = new LazyVar<IParameterInfo[]>( TypeSystem.getGlobalLock() )
  {
    protected IParameterInfo[] init()
    {
      // The returned type is not used.
      TypeSystem.get( BundleProvider.class );

      IType argType = getEffDatedbranchType();
      // A null branch type makes the first getParameters call throw, not construction of this
      // object.
      if (argType == null)
        throw new RuntimeException("Cannot create EffDatedContructorInfo for an entity without a valid EffDatedBranchType.");
      IParameterInfo prop = new SimpleParameterInfo( EffDatedConstructorInfo.this, argType, 0 );
      return new IParameterInfo[]{prop};
    }
  };


  @Override
  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations()
  {
    return java.util.Collections.emptyMap();
  }

  @Override
  public boolean isStatic()
  {
    return false;
  }

  @Override
  public String getName()
  {
    return _name;
  }

  public IType getType()
  {
    return _type.get();
  }

  @Override
  public IParameterInfo[] getParameters()
  {
    return _params.get();
  }

  @Override
  public IConstructorHandler getConstructor()
  {
    return this;
  }

  @Override
  public List<IExceptionInfo> getExceptions()
  {
    return Collections.emptyList();
  }

  public Object newInstance( Object... args )
  {
    // The first argument must be an EffDatedBranch. No count check is made, so an empty argument
    // array throws ArrayIndexOutOfBoundsException.
    EffDatedBranch arg = (EffDatedBranch)args[0];
    return arg.newBeanInstance( _entityType );
  }

  public Object newInstance( IGosuClassInstance enclosingClassInstance, Object... args )
  {
    // The enclosing instance is ignored.
    return newInstance( args );
  }

  private IType getEffDatedbranchType()
  {
    // Walks up supertypes until it reaches an IEntityTypeInternal. Running out of supertypes
    // throws IllegalStateException.
    IType seedType = _entityType;
    while (!(seedType instanceof IEntityTypeInternal))
    {
      seedType = seedType.getSupertype();
      if (seedType == null)
        throw new IllegalStateException("Cannot create an Effective Dated constructor for entity that is not a standard entity or subtype.");
    }
    final IEntityTypeInternal entityType = (IEntityTypeInternal) seedType;
    return entityType.getEffDatedBranchType();
  }
}
