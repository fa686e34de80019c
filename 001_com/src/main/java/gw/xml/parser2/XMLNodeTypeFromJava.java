/*
 * Presents a Java node class (a subclass of PLXMLNode) as an IType. Its names and namespace come
 * from the Java class and package. Supertype and interface types are looked up through
 * XMLNodeIntrinsicTypeFactory. Arrays are built from the node class, and member details come from
 * XMLNodeIntrinsicTypeInfoFromJava.
 */
package gw.xml.parser2;

import gw.lang.reflect.DefaultArrayType;
import gw.lang.reflect.IType;
import gw.xml.IXMLNode;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class XMLNodeTypeFromJava extends XMLNodeType implements IXmlNodeTypeFromJava {
  protected Class<? extends PLXMLNode> _nodeClass;
  
  public XMLNodeTypeFromJava( Class<? extends PLXMLNode> nodeClass ) {
    _nodeClass = nodeClass;
  }
  
  @Override
  public String getName() {
    return _nodeClass.getName();
  }
  
  @Override
  public String getDisplayName() {
    return getName();
  }
  
  @Override
  public String getRelativeName() {
    return _nodeClass.getSimpleName();
  }
  @Override
  public String getNamespace() {
    return _nodeClass.getPackage().getName();
  }

  @Override
  public IType getSupertype() {
    // The hierarchy stops at PLXMLNode or IXMLNode, so a class that directly extends PLXMLNode
    // reports no supertype.
    if ( _nodeClass.getSuperclass() == null || _nodeClass.getSuperclass() == PLXMLNode.class ||
         _nodeClass.getSuperclass() == IXMLNode.class) {
      return  null;
    } else {
      return XMLNodeIntrinsicTypeFactory.getType( (Class<? extends PLXMLNode>) _nodeClass.getSuperclass() );
    }
  }

  @Override
  public List<? extends IType> getInterfaces()
  {
    ArrayList<IType> types = new ArrayList<IType>();
    
    Class[] classes = _nodeClass.getInterfaces();
    for( int i = 0; i < classes.length; i++ )
    {
      Class aClass = classes[i];
      // Only interfaces assignable to IXMLNode are kept. Each one adds its whole hierarchy, and
      // the list is not de-duplicated when two interfaces share ancestors.
      if( IXMLNode.class.isAssignableFrom( aClass ) )
      {
        IXmlNodeType type = (IXmlNodeType)XMLNodeIntrinsicTypeFactory.getType( aClass );
        types.addAll( type.getAllTypesInHierarchy() );
      }
    }
    
    return types;
  }

  @Override
  public IType getArrayType() {
    return new DefaultArrayType(this, _nodeClass, getTypeLoader());
  }
  
  @Override
  public Object makeArrayInstance( int iLength ) {
    // The array component type is the Java node class, matching the class passed to
    // DefaultArrayType above.
    return Array.newInstance( _nodeClass, iLength);
  }

  @Override
  protected XMLNodeInstanceTypeInfo createTypeInfo()
  {
    return new XMLNodeIntrinsicTypeInfoFromJava( _nodeClass, this );
  }
}
