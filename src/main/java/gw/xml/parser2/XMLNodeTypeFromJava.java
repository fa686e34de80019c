/*
 * Describes a Java class that extends PLXMLNode as a type-system type, reading its name,
 * namespace, supertype and interfaces from the class by reflection. Supertypes and node interfaces
 * resolve through XMLNodeIntrinsicTypeFactory, so the hierarchy is built from further factory-made
 * types, and member details come from the type info made in createTypeInfo.
 */
package gw.xml.parser2;

import gw.lang.reflect.DefaultNonLoadableArrayType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.IXMLNode;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class XMLNodeTypeFromJava extends XMLNodeType implements IXmlNodeTypeFromJava
{
  protected Class<? extends PLXMLNode> _nodeClass;

  public XMLNodeTypeFromJava( Class<? extends PLXMLNode> opClass )
  {
    _nodeClass = opClass;
  }

  public String getName()
  {
    return _nodeClass.getName();
  }

  public String getDisplayName()
  {
    return getName();
  }

  public String getRelativeName()
  {
    return _nodeClass.getSimpleName();
  }

  public String getNamespace()
  {
    return _nodeClass.getPackage().getName();
  }

  public IType getSupertype()
  {
    // The hierarchy stops at the node base types: a class directly under PLXMLNode or IXMLNode, or
    // with no superclass, has no supertype.
    if( _nodeClass.getSuperclass() == null || _nodeClass.getSuperclass() == PLXMLNode.class || _nodeClass.getSuperclass() == IXMLNode.class )
    {
      return null;
    }
    return XMLNodeIntrinsicTypeFactory.getType( (Class<? extends PLXMLNode>) _nodeClass.getSuperclass() );
  }

  public List<? extends IType> getInterfaces()
  {
    ArrayList<IType> types = new ArrayList<IType>();
    Class[] classes = _nodeClass.getInterfaces();
    for( int i = 0; i < classes.length; i++ )
    {
      Class aClass = classes[i];
      // Only interfaces that are XML node types contribute, and each adds its whole hierarchy
      // rather than just itself.
      if( IXMLNode.class.isAssignableFrom( aClass ) )
      {
        IXmlNodeType type = XMLNodeIntrinsicTypeFactory.getType( aClass );
        types.addAll( type.getAllTypesInHierarchy() );
      }
    }

    return types;
  }

  public IType getArrayType()
  {
    return new DefaultNonLoadableArrayType( this, TypeSystem.getJavaClassInfo( _nodeClass, TypeSystem.getGlobalModule() ), getTypeLoader() );
  }

  public Object makeArrayInstance( int iLength )
  {
    return Array.newInstance( _nodeClass, iLength );
  }

  protected XMLNodeInstanceTypeInfo createTypeInfo()
  {
    return new XMLNodeIntrinsicTypeInfoFromJava( _nodeClass, this );
  }
}
