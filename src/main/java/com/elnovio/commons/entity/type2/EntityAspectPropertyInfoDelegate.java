/*
 * Metadata queries such as name, visibility, modifiers and annotations all go straight to the
 * source property. Only a few things differ from the source. The feature type can be narrowed with
 * setIntrinsicType. The container and owner type come from the container given at construction.
 * Presentation info is fixed to the default, and isAbstract always answers false. For value
 * access, a set aspect field name makes every get and set first fetch an aspect object from the
 * context by reflection, then apply the source accessor to that object.
 */
package com.elnovio.commons.entity.type2;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaBasePropertyInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Property info that delegates to a source property, reading and writing values through the
 * entity's aspect object when an aspect field name is set
 */
class EntityAspectPropertyInfoDelegate implements IPropertyInfo {

  private IJavaBasePropertyInfo _source;
  /**
   * Null until setIntrinsicType is called; while null, the source's own feature type is reported.
   */
  private IType _moreSpecificType;
  private IFeatureInfo _container;
  /**
   * Null means no redirection, so the source accessor sees the context as given.
   */
  private String _aspectFieldName;

  public EntityAspectPropertyInfoDelegate(IFeatureInfo container, IJavaBasePropertyInfo source, String aspectFieldName) {
    _container = container;
    _source = source;
    _aspectFieldName = aspectFieldName;
  }

  @Override
  public IType getFeatureType() {
    return _moreSpecificType != null ? _moreSpecificType : _source.getFeatureType();
  }

  public void setIntrinsicType(IType intrinsicType) {
    _moreSpecificType = intrinsicType;
  }

  @Override
  public boolean isReadable() {
    return _source.isReadable();
  }

  @Override
  public boolean isWritable(IType whosAskin) {
    return _source.isWritable(whosAskin);
  }

  @Override
  public boolean isWritable() {
    return _source.isWritable();
  }

  @Override
  public boolean isStatic() {
    return _source.isStatic();
  }

  @Override
  public IPropertyAccessor getAccessor() {
    // A new accessor is built on each call, and it asks the source for its accessor on every get
    // or set rather than keeping one.
    return new IPropertyAccessor() {
      @Override
      public Object getValue(Object ctx) {
        ctx = maybeGetAspectObject(ctx);
        return _source.getAccessor().getValue(ctx);
      }

      @Override
      public void setValue(Object ctx, Object value) {
        ctx = maybeGetAspectObject(ctx);
        _source.getAccessor().setValue(ctx, value);
      }
    };
  }

  /**
   * With aspect field name "Foo", this calls the public no-argument method getFooAspect() on the
   * context, using the name exactly as stored, so its case must match. getMethod only finds public
   * methods, inherited ones included. A null context or null name returns the context unchanged.
   * Every reflection failure is rethrown as an unchecked RuntimeException; for
   * InvocationTargetException, the getter's own exception is nested inside it.
   */
  private Object maybeGetAspectObject(Object ctx) {
    if (ctx != null && _aspectFieldName != null) {
      try {
        Method method = ctx.getClass().getMethod("get" + _aspectFieldName + "Aspect");
        ctx = method.invoke(ctx);
      } catch (NoSuchMethodException e) {
        throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      } catch (InvocationTargetException e) {
        throw new RuntimeException(e);
      }
    }
    return ctx;
  }

  public IPresentationInfo getPresentationInfo() {
    // Always the default presentation, whatever the source reports.
    return IPresentationInfo.Default.GET;
  }

  @Override
  public String getName() {
    return _source.getName();
  }

  @Override
  public String getDisplayName() {
    return _source.getDisplayName();
  }

  @Override
  public String getDescription() {
    return _source.getDescription();
  }

  @Override
  public boolean isHidden() {
    return _source.isHidden();
  }

  @Override
  public boolean isDeprecated() {
    return _source.isDeprecated();
  }

  @Override
  public String getDeprecatedReason() {
    return _source.getDeprecatedReason();
  }

  @Override
  public boolean isDefaultImpl() {
    return _source.isDefaultImpl();
  }

  @Override
  public boolean isPrivate() {
    return _source.isPrivate();
  }

  @Override
  public IFeatureInfo getContainer() {
    return _container;
  }

  @Override
  public IType getOwnersType() {
    // Taken from the container rather than the source, so the owner reported is that of the
    // wrapping type.
    return _container.getOwnersType();
  }

  @Override
  public List<IAnnotationInfo> getAnnotationsOfType(IType type) {
    return _source.getAnnotationsOfType( type );
  }

  @Override
  public boolean hasAnnotation(IType type) {
    return _source.hasAnnotation( type );
  }

  @Override
  public IAnnotationInfo getAnnotation(IType type) {
    return _source.getAnnotation( type );
  }

  @Override
  public boolean hasDeclaredAnnotation(IType type) {
    return _source.hasDeclaredAnnotation( type );
  }

  @Override
  public List<IAnnotationInfo> getAnnotations() {
    return _source.getAnnotations();
  }

  @Override
  public boolean isVisible(IScriptabilityModifier constraint) {
    return _source.isVisible( constraint );
  }

  @Override
  public boolean isScriptable() {
    return _source.isScriptable();
  }

  public boolean isAbstract() {
    // Fixed to false regardless of the source property.
    return false;
  }

  @Override
  public boolean isFinal() {
    return _source.isFinal();
  }

  @Override
  public boolean isInternal() {
    return _source.isInternal();
  }

  @Override
  public boolean isProtected() {
    return _source.isProtected();
  }

  @Override
  public boolean isPublic() {
    return _source.isPublic();
  }

  /**
   * Lets callers unwrap to the original property.
   */
  public IPropertyInfo getSource() {
    return _source;
  }

  @Override
  public List<IAnnotationInfo> getDeclaredAnnotations() {
    return _source.getDeclaredAnnotations();
  }

  @Override
  public String toString() {
    return _source.toString();
  }
}
