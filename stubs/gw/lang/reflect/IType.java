// Stand-in for the scripting-language runtime's type interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import gw.lang.reflect.gs.IGenericTypeVariable;

public interface IType extends Serializable
{
  String getName();

  String getDisplayName();

  String getRelativeName();

  String getNamespace();

  ITypeLoader getTypeLoader();

  IType getSupertype();

  IType getEnclosingType();

  IType getGenericType();

  boolean isFinal();

  boolean isInterface();

  boolean isEnum();

  List<? extends IType> getInterfaces();

  boolean isParameterizedType();

  boolean isGenericType();

  IGenericTypeVariable[] getGenericTypeVariables();

  IType getParameterizedType( IType... ofType );

  IType[] getTypeParameters();

  Set<? extends IType> getAllTypesInHierarchy();

  boolean isArray();

  boolean isPrimitive();

  IType getArrayType();

  Object makeArrayInstance( int iLength );

  Object getArrayComponent( Object array, int iIndex ) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;

  void setArrayComponent( Object array, int iIndex, Object value ) throws IllegalArgumentException, ArrayIndexOutOfBoundsException;

  int getArrayLength( Object array ) throws IllegalArgumentException;

  IType getComponentType();

  boolean isAssignableFrom( IType type );

  boolean isMutable();

  ITypeInfo getTypeInfo();

  void unloadTypeInfo();

  boolean isValid();

  int getModifiers();

  boolean isAbstract();

  boolean isDiscarded();

  void setDiscarded( boolean bDiscarded );

  boolean isCompoundType();

  Set<IType> getCompoundTypeComponents();
}
