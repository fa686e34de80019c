/*
 * Describes one static constructor for an entity type, taking a single BundleProvider parameter
 * and carried out by an EntityConstructorHandler. The owner type, parameter array and handler are
 * each built on first use through LockingLazyVar and then reused. Each depends on getOwnersType()
 * of the container passed to the constructor. getName returns the full signature string rather
 * than a bare name.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.type.EntityConstructorHandler;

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
import gw.pl.persistence.core.BundleProvider;
import gw.util.concurrent.LockingLazyVar;

import java.util.Collections;
import java.util.List;

class EntityConstructorInfo extends BaseFeatureInfo implements IConstructorInfo {

  @Override
  public List<IAnnotationInfo> getDeclaredAnnotations() {
    return Collections.emptyList();
  }

  private LockingLazyVar<IType> _type = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return getOwnersType();
    }
  };

  private LockingLazyVar<IParameterInfo[]> _params = new LockingLazyVar<IParameterInfo[]>() {
    @Override
    protected IParameterInfo[] init() {
      IType bpType = TypeSystem.get(BundleProvider.class);
      // The single parameter is named after the BundleProvider type's full name, has an empty
      // description and is owned by this constructor info.
      IParameterInfo prop = new ParameterInfoBuilder().withName(bpType.getName()).withType(bpType).withDescription("").build(EntityConstructorInfo.this);
      return new IParameterInfo[]{prop};
    }
  };

  private LockingLazyVar<IConstructorHandler> _ctorHandler = new LockingLazyVar<IConstructorHandler>() {
    @Override
    protected IConstructorHandler init() {
      return new EntityConstructorHandler(getOwnersType());
    }
  };

  public EntityConstructorInfo(IFeatureInfo container) {
    super(container);
  }

  @Override
  public String getDisplayName() {
    return getOwnersType().getRelativeName();
  }

  /**
   * Builds the owner's relative name followed by the parameter type names in parentheses. For
   * owner "Claim" with one parameter of type name T this gives "Claim( T )"; an empty array would
   * give "Claim()".
   */
  private String makeSignature() {
    String name = getDisplayName();
    name += "(";
    IParameterInfo[] parameterInfos = getParameters();
    if (parameterInfos.length > 0) {
      name += " ";
      for (int i = 0; i < parameterInfos.length; i++) {
        // getParameters returns the same cached array each time, so indexing it again matches
        // parameterInfos.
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

  @Override
  public boolean isStatic() {
    return true;
  }

  @Override
  public String getName() {
    return makeSignature();
  }

  @Override
  public IType getType() {
    return _type.get();
  }

  @Override
  public IParameterInfo[] getParameters() {
    return _params.get();
  }

  /**
   * The handler is created once from the owner type and shared by all callers.
   */
  public IConstructorHandler getConstructor() {
    return _ctorHandler.get();
  }

  @Override
  public List<IExceptionInfo> getExceptions() {
    return Collections.emptyList();
  }

  @Override
  public boolean isDefault() {
    return false;
  }
}
