/*
 * Base type info for XML node types, giving fixed empty answers for events, annotations,
 * deprecation and description and taking its name from the owning node type. Subclasses provide
 * the field, attribute and property lists. From those properties this class finds which
 * child-element or child-list property can hold a child of a given node type, and caches the
 * answer per type in a concurrent map.
 */
package gw.xml.parser2;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.xml.IXMLNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class XMLNodeInstanceTypeInfo implements ITypeInfo
{
  private IXmlNodeType _ownersType;
  // values are either an XMLFieldDeclaration or NULL_DECL
  private Map<IXmlNodeType, Object> _fieldsByType = new ConcurrentHashMap<IXmlNodeType, Object>( 16, 0.75f, 4 );
  /**
   * Sentinel stored for "no matching field", since ConcurrentHashMap cannot hold null values; it
   * lets a negative result be cached too.
   */
  private static final Object NULL_DECL = new Object();


  public XMLNodeInstanceTypeInfo( IXmlNodeType ownersType )
  {
    _ownersType = ownersType;
  }

  public abstract List<XMLFieldDeclaration> getFields();

  public abstract Map<String, XMLAttributeDeclaration> getAttributeMap();

  public abstract Map<String, String> getAttributeDefaults();

  public abstract List<Class<? extends IXMLNode>> getLegalChildren();

  @Override
  public List<IEventInfo> getEvents()
  {
    return Collections.<IEventInfo>emptyList();
  }

  @Override
  public IEventInfo getEvent( CharSequence event )
  {
    return null;
  }

  public IFeatureInfo getContainer()
  {
    return null;
  }

  public IType getOwnersType()
  {
    return _ownersType;
  }

  public String getName()
  {
    return _ownersType.getName();
  }

  public String getDisplayName()
  {
    return getName();
  }


  public String getDescription()
  {
    return null;
  }

  public Map<IType, List<IAnnotationInfo>> getAnnotations()
  {
    return Collections.emptyMap();
  }

  public List<IAnnotationInfo> getAnnotation( IType type )
  {
    return Collections.emptyList();
  }

  /**
   * Given an XML node type, find a field, if any, that can accept a child of the given type
   *
   * @param type the child type to look for
   * @return the XML property info field declaration that can accept the given child
   */
  public XMLFieldDeclaration getFieldForNodeType( IXmlNodeType type )
  {
    // A miss computes and stores the result; two threads missing at once may both compute it, and
    // the later put replaces the earlier.
    Object decl = _fieldsByType.get( type );
    if( decl == null )
    {
      decl = findFieldForNodeType( type );
      _fieldsByType.put( type, decl );
    }
    // Identity comparison against the sentinel turns a cached negative back into null for callers.
    if( decl == NULL_DECL )
    {
      return null;
    }

    return (XMLFieldDeclaration) decl;
  }

  private Object findFieldForNodeType( IXmlNodeType type )
  {
    // Properties are scanned in getProperties order and the first match wins, so if several
    // properties could accept the type, the earliest one is used.
    for( IPropertyInfo propInfo : getProperties() )
    {
      if( propInfo instanceof XMLChildListPropertyInfo )
      {
        XMLChildListPropertyInfo xmlChildPropInfo = (XMLChildListPropertyInfo)propInfo;
        // A list property accepts the type when the list's component type is assignable from it,
        // so a list of a base node type accepts any of its subtypes.
        if( xmlChildPropInfo.getFeatureType().getComponentType().isAssignableFrom( type ) )
        {
          return xmlChildPropInfo.getField();
        }
      }
      else if( propInfo instanceof XMLChildElementPropertyInfo )
      {
        XMLChildElementPropertyInfo xmlChildPropInfo = (XMLChildElementPropertyInfo)propInfo;
        if( xmlChildPropInfo.getFeatureType().isAssignableFrom( type ) )
        {
          return xmlChildPropInfo.getField();
        }
      }
    }
    return NULL_DECL;
  }

  /**
   * Collects the field of every child-element and child-list property in property order; attribute
   * and node-value properties are skipped.
   */
  public List<XMLFieldDeclaration> getChildFields()
  {
    List<XMLFieldDeclaration> fields = new ArrayList<XMLFieldDeclaration>();
    for( IPropertyInfo property: getProperties() )
    {
      if( property instanceof XMLChildListPropertyInfo )
      {
        fields.add( ((XMLChildListPropertyInfo)property).getField() );
      }
      else if( property instanceof XMLChildElementPropertyInfo )
      {
        fields.add( ((XMLChildElementPropertyInfo)property).getField() );
      }
    }
    return fields;
  }

  public String getDeprecatedReason()
  {
    return null;
  }

  public boolean isDeprecated()
  {
    return false;
  }

  public boolean hasAnnotation( IType type )
  {
    return false;
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations()
  {
    return Collections.emptyMap();
  }
}
