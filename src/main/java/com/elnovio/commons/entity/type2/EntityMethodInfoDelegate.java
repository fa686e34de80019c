/*
 * Wraps a Java method info so that it shows up as a member of another feature. Almost every query
 * is passed straight to the wrapped source method. getContainer returns the container given to the
 * constructor, and getOwnersType asks that container. getSource gives back the wrapped method
 * itself. Calls go through a new handler that passes each call to the source's own handler.
 */
package com.elnovio.commons.entity.type2;

import gw.lang.javadoc.IDocRef;
import gw.lang.javadoc.IMethodNode;
import gw.lang.javadoc.IParamNode;
import gw.lang.parser.IExpression;
import gw.lang.parser.TypeVarToTypeMap;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IMethodInfoDelegate;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.reflect.java.IJavaClassMethod;
import gw.lang.reflect.java.IJavaMethodInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class EntityMethodInfoDelegate implements IJavaMethodInfo, IMethodInfoDelegate {

  /**
   * The wrapped method; almost all answers come from here, and getSource returns it unchanged.
   */
  private IJavaMethodInfo _mi;
  /**
   * Supplies the container and the owner type that callers see, in place of the source's own.
   */
  private IFeatureInfo _container;

  public EntityMethodInfoDelegate(IFeatureInfo container, IJavaMethodInfo source) {
    _container = container;
    _mi = source;
  }

  public IParameterInfo[] getParameters() {
    return _mi.getParameters();
  }

  public IType getReturnType() {
    return _mi.getReturnType();
  }

  /**
   * Returns a new handler on every call. The handler asks the source for its call handler each
   * time it is invoked, so it always uses whatever handler the source returns at that moment. The
   * context and the argument array are passed on unchanged.
   */
  public IMethodCallHandler getCallHandler() {
    return new IMethodCallHandler() {
      public Object handleCall(Object ctx, Object ... args) {
        return _mi.getCallHandler().handleCall(ctx, args);
      }
    };
  }

  public String getReturnDescription() {
    return _mi.getReturnDescription();
  }

  public List<IExceptionInfo> getExceptions() {
    return _mi.getExceptions();
  }

  public IFeatureInfo getContainer() {
    return _container;
  }

  /**
   * The owner comes from the container, not the source, so the method appears to belong to the
   * type that contains it.
   */
  public IType getOwnersType() {
    return _container.getOwnersType();
  }

  public String getName() {
    return _mi.getName();
  }

  public String getDisplayName() {
    return _mi.getDisplayName();
  }

  public String getDescription() {
    return _mi.getDescription();
  }

  public boolean isScriptable() {
    return _mi.isScriptable();
  }

  public boolean isDeprecated() {
    return _mi.isDeprecated();
  }

  public String getDeprecatedReason() {
    return _mi.getDeprecatedReason();
  }

  public boolean isDefaultImpl() {
    return _mi.isDefaultImpl();
  }

  public boolean isVisible( IScriptabilityModifier constraint ) {
    return _mi.isVisible( constraint );
  }

  public boolean isHidden() {
    return _mi.isHidden();
  }

  public boolean isStatic() {
    return _mi.isStatic();
  }

  public boolean isPrivate() {
    return _mi.isPrivate();
  }

  public boolean isInternal() {
    return _mi.isInternal();
  }

  public boolean isProtected() {
    return _mi.isProtected();
  }

  public boolean isPublic() {
    return _mi.isPublic();
  }

  public boolean isAbstract() {
    return _mi.isAbstract();
  }

  public boolean isFinal() {
    return _mi.isFinal();
  }

  public List<IAnnotationInfo> getAnnotations() {
    return _mi.getAnnotations();
  }

  public List<IAnnotationInfo> getAnnotationsOfType(IType type) {
    return _mi.getAnnotationsOfType(type);
  }

  public IAnnotationInfo getAnnotation(IType type) {
    return _mi.getAnnotation(type);
  }

  public boolean hasDeclaredAnnotation(IType type) {
    return _mi.hasDeclaredAnnotation(type);
  }

  public boolean hasAnnotation(IType type) {
    return _mi.hasAnnotation(type);
  }

  public boolean hasAnnotationDefault() {
    return _mi.hasAnnotationDefault();
  }

  public Object getAnnotationDefault() {
    return _mi.getAnnotationDefault();
  }

  public IMethodInfo getSource() {
    return _mi;
  }

  public IGenericTypeVariable[] getTypeVariables() {
    return _mi.getTypeVariables();
  }

  public IType getParameterizedReturnType( IType... typeParams ) {
    return _mi.getParameterizedReturnType( typeParams );
  }

  public IType[] getParameterizedParameterTypes( IType... typeParams ) {
    return _mi.getParameterizedParameterTypes( typeParams );
  }

  public IType[] getParameterizedParameterTypes2( IType ownersType, IType... typeParams ) {
    return _mi.getParameterizedParameterTypes2( ownersType, typeParams );
  }

  @Override
  public TypeVarToTypeMap inferTypeParametersFromArgumentTypes2( IType owningParameterizedType, IType... argTypes ) {
    return _mi.inferTypeParametersFromArgumentTypes2( owningParameterizedType, argTypes );
  }

  public TypeVarToTypeMap inferTypeParametersFromArgumentTypes( IType... argTypes ) {
    return _mi.inferTypeParametersFromArgumentTypes( argTypes );
  }

  public List<IAnnotationInfo> getDeclaredAnnotations() {
    return _mi.getDeclaredAnnotations();
  }

  public String toString() {
    return _mi.toString();
  }

  /**
   * Gives the same array as getParameters; getGenericReturnType likewise gives the same type as
   * getReturnType.
   */
  public IParameterInfo[] getGenericParameters() {
    return _mi.getParameters();
  }

  public IType getGenericReturnType() {
    return _mi.getReturnType();
  }

  public IJavaClassMethod getMethod() {
    return _mi.getMethod();
  }

  public IDocRef<IMethodNode> getMethodDocs() {
    return _mi.getMethodDocs();
  }

  public Method getRawMethod() {
    return _mi.getRawMethod();
  }

  public int getModifiers() {
    return _mi.getModifiers();
  }

  public String getShortDescription() {
    return _mi.getShortDescription();
  }

  public IDocRef<IParamNode> getDocsForParam( int paramIndex ) {
    return _mi.getDocsForParam( paramIndex);
  }

  @Override
  public IExpression[] getDefaultValueExpressions() {
    // With no source method this returns IExpression.EMPTY_ARRAY instead of asking _mi.
    return _mi != null ? _mi.getDefaultValueExpressions() : IExpression.EMPTY_ARRAY;
  }
  
  /**
   * Collects the names in parameter order; a method with no parameters gives an empty array.
   */
  public String[] getParameterNames() {
    List<String> names = new ArrayList<String>();
    for(IParameterInfo pi : getParameters() ) {
      names.add(pi.getName());
    }
    return names.toArray(new String[names.size()]);
  }

}
