/*
 * Describes a non-static constructor for the parent entity type that takes an effective-dated
 * branch and two dates. The instance comes from the branch's newUnslicedBeanInstance call, using
 * those dates as the effective and expiration dates. This class is its own constructor handler.
 * Its owner type and parameter list are built lazily under the type system's global lock. Building
 * the parameters walks the entity's supertype chain to find the branch type and throws if none is
 * found.
 */
package com.elnovio.commons.entity.type2;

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
import gw.lang.reflect.java.IJavaType;
import gw.util.concurrent.LazyVar;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

class EffDatedWindowedConstructorInfo extends BaseFeatureInfo implements IConstructorInfo, IConstructorHandler   {

  private IEntityType _entityType;
  private String _name;
  /**
   * Resolved on the first getType call and held from then on; the global type-system lock means
   * concurrent type loading sees one value.
   */
  private LazyVar<IType> _type = new LazyVar<IType>(TypeSystem.getGlobalLock()) {
    @Override
    protected IType init() {
      return getOwnersType();
    }
  };
  /**
   * Order matters: branch type, then two dates, matching args[0], args[1] and args[2] as
   * newInstance reads them. A missing branch type throws out of getParameters rather than at
   * construction.
   */
  private LazyVar<IParameterInfo[]> _params = new LazyVar<IParameterInfo[]>(TypeSystem.getGlobalLock()) {
    @Override
    protected IParameterInfo[] init() {
      IType argType = getEffDatedbranchType();
      if (argType == null) {
        throw new RuntimeException("Cannot create EffDatedContructorInfo for an entity without a valid EffDatedBranchType.");
      }
      
      IParameterInfo prop1 = new SimpleParameterInfo(EffDatedWindowedConstructorInfo.this, argType, 0);
      IParameterInfo prop2 = new SimpleParameterInfo(EffDatedWindowedConstructorInfo.this, IJavaType.DATE, 0);
      IParameterInfo prop3 = new SimpleParameterInfo(EffDatedWindowedConstructorInfo.this, IJavaType.DATE, 0);
      return new IParameterInfo[]{prop1, prop2, prop3};
    }
  };

  /**
   * The constructed type is the parent of intrType, not intrType itself. The name is fixed here,
   * so an owner whose relative name is "Foo" is always named "Foo()", whatever the parameters.
   */
  public EffDatedWindowedConstructorInfo(EntityTypeInfoBase intrType) {    
    super(intrType);
    _entityType = intrType.getParentType();
    _name = getOwnersType().getRelativeName() + "()";
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }

  public boolean isStatic() {
    return false;
  }

  public String getName() {
    return _name;
  }

  public IType getType() {
    return _type.get();
  }

  public IParameterInfo[] getParameters() {
    return _params.get();
  }

  /**
   * This class implements IConstructorHandler, so the handler is the info object itself.
   */
  public IConstructorHandler getConstructor() {
    return this;
  }

  public List<IExceptionInfo> getExceptions() {
    return Collections.emptyList();
  }

  /**
   * Callers must pass arguments in getParameters order. A wrong type gives a ClassCastException,
   * and fewer than three arguments gives an ArrayIndexOutOfBoundsException.
   */
  @Override
  public Object newInstance(Object... args) {
    EffDatedBranch arg = (EffDatedBranch) args[0];
    Date effDate = (Date) args[1];
    Date expDate = (Date) args[2];
    return arg.newUnslicedBeanInstance(_entityType, effDate, expDate);
  }

  /**
   * The enclosing instance is ignored, and the arguments go to the varargs overload unchanged.
   */
  public Object newInstance(IGosuClassInstance enclosingClassInstance, Object... args) {
    return newInstance(args);
  }

  /**
   * Climbs supertypes until one is an IEntityTypeInternal. For example, a subtype that is not
   * internal but whose supertype is gets the supertype's branch type. Reaching a null supertype
   * throws. A null branch type is returned as is, and _params turns it into an exception.
   */
  private IType getEffDatedbranchType() {
    IType seedType = _entityType;
    while (!(seedType instanceof IEntityTypeInternal)) {
      seedType = seedType.getSupertype();
      if (seedType == null) {
        throw new IllegalStateException("Cannot create an Effective Dated constructor for entity that is not a standard entity or subtype.");
      }
    }

    IEntityTypeInternal entityType = (IEntityTypeInternal) seedType;
    return entityType.getEffDatedBranchType();
  }  
}
