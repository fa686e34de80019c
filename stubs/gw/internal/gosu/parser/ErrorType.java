// Stand-in for the scripting-language runtime's type standing for a name that does not resolve (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.gs.IGenericTypeVariable;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ErrorType implements IErrorType
{
  private final String _name;
  private final ParseResultsException _error;

  public ErrorType( String name )
  {
    this( name, null );
  }

  public ErrorType( String name, ParseResultsException error )
  {
    _name = name;
    _error = error;
  }

  public ParseResultsException getError()
  {
    return _error;
  }

  public String getName() { return _name; }
  public String getDisplayName() { return _name; }
  public String getRelativeName() { return _name; }
  public String getNamespace() { return ""; }
  public ITypeLoader getTypeLoader() { return null; }
  public IType getSupertype() { return null; }
  public IType getEnclosingType() { return null; }
  public IType getGenericType() { return null; }
  public boolean isFinal() { return false; }
  public boolean isInterface() { return false; }
  public boolean isEnum() { return false; }
  public List<? extends IType> getInterfaces() { return Collections.emptyList(); }
  public boolean isParameterizedType() { return false; }
  public boolean isGenericType() { return false; }
  public IGenericTypeVariable[] getGenericTypeVariables() { return new IGenericTypeVariable[0]; }
  public IType getParameterizedType( IType... ofType ) { return this; }
  public IType[] getTypeParameters() { return null; }
  public Set<? extends IType> getAllTypesInHierarchy() { return Collections.singleton( this ); }
  public boolean isArray() { return false; }
  public boolean isPrimitive() { return false; }
  public IType getArrayType() { return this; }
  public Object makeArrayInstance( int iLength ) { throw new UnsupportedOperationException( "Unresolved type " + _name ); }
  public Object getArrayComponent( Object array, int iIndex ) { throw new IllegalArgumentException( _name + " is not an array" ); }
  public void setArrayComponent( Object array, int iIndex, Object value ) { throw new IllegalArgumentException( _name + " is not an array" ); }
  public int getArrayLength( Object array ) { throw new IllegalArgumentException( _name + " is not an array" ); }
  public IType getComponentType() { return null; }
  public boolean isAssignableFrom( IType type ) { return type == this; }
  public boolean isMutable() { return false; }
  public ITypeInfo getTypeInfo() { return null; }
  public void unloadTypeInfo() { }
  public boolean isValid() { return false; }
  public int getModifiers() { return 0; }
  public boolean isAbstract() { return false; }
  public boolean isDiscarded() { return false; }
  public void setDiscarded( boolean bDiscarded ) { }
  public boolean isCompoundType() { return false; }
  public Set<IType> getCompoundTypeComponents() { return null; }

  @Override
  public String toString()
  {
    return _name;
  }
}
