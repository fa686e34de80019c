// Stand-in for the scripting-language runtime's method of a Java-backed type (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.java;

import gw.lang.javadoc.IDocRef;
import gw.lang.javadoc.IMethodNode;
import gw.lang.javadoc.IParamNode;
import gw.lang.parser.IExpression;
import gw.lang.parser.TypeVarToTypeMap;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGenericTypeVariable;

import java.lang.reflect.Method;

public interface IJavaMethodInfo extends IMethodInfo
{
  IJavaClassMethod getMethod();

  Method getRawMethod();

  int getModifiers();

  IGenericTypeVariable[] getTypeVariables();

  IType getParameterizedReturnType( IType... typeParams );

  IType[] getParameterizedParameterTypes( IType... typeParams );

  IType[] getParameterizedParameterTypes2( IType ownersType, IType... typeParams );

  TypeVarToTypeMap inferTypeParametersFromArgumentTypes( IType... argTypes );

  TypeVarToTypeMap inferTypeParametersFromArgumentTypes2( IType owningParameterizedType, IType... argTypes );

  boolean hasAnnotationDefault();

  Object getAnnotationDefault();

  IDocRef<IMethodNode> getMethodDocs();

  IDocRef<IParamNode> getDocsForParam( int paramIndex );

  String getShortDescription();

  IExpression[] getDefaultValueExpressions();
}
