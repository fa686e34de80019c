/*
 * Type info for XML nodes whose structure is declared as public static field-declaration constants
 * on a Java node class and its supertypes. The constructor runs assignProperties once. Its call to
 * compileFields walks the class hierarchy, gathering declarations so that subclasses override or
 * remove inherited ones, and records any primary-attribute marker. assignProperties then sorts
 * each declaration into attribute, child-element, node-value or child-list property infos, legal
 * child classes and attribute defaults, and locks those collections. The getters afterwards only
 * read these fixed results, and the exposed methods are two hidden property-change listener
 * methods shared by every instance.
 */
package gw.xml.parser2;

import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.SimpleMethodInfo;
import gw.util.GosuCollectionUtil;
import gw.util.Stack;
import gw.util.concurrent.LazyVar;
import gw.xml.IXMLNode;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XMLNodeIntrinsicTypeInfoFromJava extends XMLNodeInstanceTypeInfo
{
  private Class<? extends PLXMLNode>       _nodeClass;
  private List<IPropertyInfo>              _properties;
  private List<XMLFieldDeclaration>        _fields;
  private Map<String, XMLAttributeDeclaration>  _attributeMap;
  private Map<String, String>              _attributeDefaults;
  private List<Class<? extends IXMLNode>>              _legalChildren;

  /**
   * Built on first use and shared by all instances; both methods are marked hidden to scripts.
   */
  private static final LazyVar<List<IMethodInfo>> METHODS = new LazyVar<List<IMethodInfo>>()
  {
    protected List<IMethodInfo> init()
    {
      ArrayList<IMethodInfo> lst = new ArrayList<IMethodInfo>();
      lst.add( new SimpleMethodInfo( ScriptabilityModifiers.HIDDEN, PLXMLNode.class, "addPropertyChangeListener",
                                     new Class[]{PropertyChangeListener.class} ) );
      lst.add( new SimpleMethodInfo( ScriptabilityModifiers.HIDDEN, PLXMLNode.class, "removePropertyChangeListener",
                                     new Class[]{PropertyChangeListener.class} ) );
      return lst;
    }
  };

  /**
   * Set as a side effect of addFields during compileFields and read by assignProperties right
   * after, so compileFields must run before the attribute loop.
   */
  private XMLPrimaryAttribute _primaryAttribute;

  public XMLNodeIntrinsicTypeInfoFromJava( Class<? extends PLXMLNode> nodeClass, IXmlNodeType ownersType )
  {
    super( ownersType );
    _nodeClass = nodeClass;
    // Runs after _nodeClass is assigned because compileFields starts its walk from it.
    assignProperties();
  }

  public List<XMLFieldDeclaration> getFields()
  {
    return _fields;
  }

  public Map<String, XMLAttributeDeclaration> getAttributeMap()
  {
    return _attributeMap;
  }

  public Map<String, String> getAttributeDefaults()
  {
    return _attributeDefaults;
  }

  public List<Class<? extends IXMLNode>> getLegalChildren()
  {
    return _legalChildren;
  }

  public List<? extends IPropertyInfo> getProperties()
  {
    // Returns a fresh copy so callers can change the list without touching the locked one.
    return new ArrayList<IPropertyInfo>( _properties );
  }

  public IPropertyInfo getProperty( CharSequence propName )
  {
    // Linear search in property order; the first property with an equal name is returned, or null
    // if none matches.
    for( IPropertyInfo property: _properties )
    {
      if( property.getName().equals( propName ) )
      {
        return property;
      }
    }

    return null;
  }

  public CharSequence getRealPropertyName( CharSequence propName )
  {
    return null;
  }

  public List<IMethodInfo> getMethods()
  {
    return METHODS.get();
  }

  public IMethodInfo getMethod( CharSequence methodName, IType ... params )
  {
    return ITypeInfo.FIND.method( getMethods(), methodName, params );
  }

  public IMethodInfo getCallableMethod( CharSequence method, IType... params )
  {
    return ITypeInfo.FIND.callableMethod( getMethods(), method, params );
  }

  public List<IConstructorInfo> getConstructors()
  {
    return Collections.emptyList();
  }

  public IConstructorInfo getConstructor( IType ... params )
  {
    return null;
  }

  public IConstructorInfo getCallableConstructor( IType... params )
  {
    return null;
  }

  protected void assignProperties()
  {
    _fields = compileFields();

    HashMap<String, XMLAttributeDeclaration> attributeMap = new HashMap<String, XMLAttributeDeclaration>();
    HashMap<String, String> attributeDefaults = new HashMap<String, String>();

    _properties = new ArrayList<IPropertyInfo>();
    _legalChildren = new ArrayList<Class<? extends IXMLNode>>();
    for( XMLFieldDeclaration field : _fields )
    {
      if( field instanceof XMLAttributeDeclaration )
      {
        XMLAttributeDeclaration attribute = (XMLAttributeDeclaration) field;
        // Marks the attribute equal to the declaration held by the primary-attribute marker; if
        // several classes in the hierarchy declare a marker, the one processed last by addFields
        // counts.
        if( _primaryAttribute != null && _primaryAttribute.getAttr().equals( attribute ) )
        {
          attribute.setPrimary( true );
        }
        attributeMap.put( attribute.getAttributeName(), attribute );
        // Only attributes with a non-null default appear in the defaults map, keyed by the XML
        // attribute name.
        if( attribute.getDefault() != null )
        {
          attributeDefaults.put( attribute.getAttributeName(), attribute.getDefault() );
        }

        _properties.add( createAttributePropertyInfo( attribute ) );
      }
      else if( field instanceof XMLChildElementDeclaration )
      {
        XMLChildElementDeclaration childElement = (XMLChildElementDeclaration) field;
        _legalChildren.add( childElement.getElementClass() );

        _properties.add( createChildElementPropertyInfo( childElement ) );
      }
      else if( field instanceof XMLNodeValueDeclaration )
      {
        _properties.add( createNodeValuePropertyInfo( (XMLNodeValueDeclaration) field ) );
      }
      else
      {
        // Any declaration not matching the three earlier kinds is taken to be a child list;
        // another kind would throw ClassCastException here.
        XMLChildListDeclaration childList = (XMLChildListDeclaration) field;
        _legalChildren.add( childList.getElementClass() );

        _properties.add( createChildListPropertyInfo( (XMLChildListDeclaration) field ) );
      }
    }

    // Locking happens after the loop because the lists and maps are filled incrementally above.
    _legalChildren = GosuCollectionUtil.compactAndLockList( _legalChildren );
    _properties    = GosuCollectionUtil.compactAndLockList( _properties );
    _attributeDefaults = GosuCollectionUtil.compactAndLockHashMap( attributeDefaults );
    _attributeMap  = GosuCollectionUtil.compactAndLockHashMap( attributeMap );

  }

  protected IPropertyInfo createAttributePropertyInfo( XMLAttributeDeclaration decl )
  {
    return new XMLAttributePropertyInfo( decl, this );
  }

  protected IPropertyInfo createChildElementPropertyInfo( XMLChildElementDeclaration decl )
  {
    return new XMLChildElementPropertyInfo( decl, this );
  }

  protected IPropertyInfo createChildListPropertyInfo( XMLChildListDeclaration decl )
  {
    return new XMLChildListPropertyInfo( decl, this );
  }

  protected IPropertyInfo createNodeValuePropertyInfo( XMLNodeValueDeclaration decl )
  {
    return new XMLNodeValuePropertyInfo( decl, this );
  }

  protected List<XMLFieldDeclaration> compileFields() {
    // Fields are added from the most distant supertype down to the node class itself, so fields of the
    // same name declared further down override the ones added before, provided the override is legal.
    Map<String, XMLFieldDeclaration> fields = new HashMap<String, XMLFieldDeclaration>();

    // Breadth-first walk: the queue holds classes still to visit and the stack records visit
    // order, so popping yields the farthest supertypes first.
    List<Class> classQueue = new ArrayList<Class>();
    Stack<Class> classStack = new Stack<Class>();
    classQueue.add( _nodeClass );
    while (!classQueue.isEmpty()) {
      Class cls = classQueue.remove(0);
      // The superclass of Object and of an interface is null, and the walk stops at PLXMLNode, so
      // declarations on PLXMLNode and its supertypes are never collected.
      if (cls != null && cls != PLXMLNode.class) {
        classStack.push(cls);
        classQueue.add(cls.getSuperclass());
        classQueue.addAll( Arrays.asList( cls.getInterfaces() ) );
      }
    }
    while (!classStack.isEmpty()) {
      addFields(fields, classStack.pop());
    }

    // The result follows HashMap order, not declaration order, and so does the property order
    // built from it.
    return new ArrayList<XMLFieldDeclaration>(fields.values());
  }

  // Collects the public static field declarations of the given class. A declaration replaces an
  // existing one of the same property name; a prohibited attribute removes it instead.
  private void addFields( Map<String, XMLFieldDeclaration> fields, Class nodeClass )
  {
    Field[] declaredFields = nodeClass.getDeclaredFields();
    for( Field declaredField : declaredFields )
    {
      // Only public static fields typed as a field declaration count; instance fields and
      // non-public constants are ignored.
      if( XMLFieldDeclaration.class.isAssignableFrom( declaredField.getType() )
          && Modifier.isStatic( declaredField.getModifiers() ) && Modifier.isPublic( declaredField.getModifiers() ) )
      {
        try
        {
          XMLFieldDeclaration field = (XMLFieldDeclaration)declaredField.get( null );
          // A declaration whose property name is already present is checked against the inherited
          // one by assertLegalOverride, even when the new one is a prohibition.
          if( fields.containsKey( field.getPropertyName() ) )
          {
            XMLFieldDeclaration existingField = fields.get( field.getPropertyName() );
            existingField.assertLegalOverride( field, nodeClass.getName() );
          }
          if( field instanceof XMLAttributeDeclaration && ((XMLAttributeDeclaration)field).isProhibited() )
          {
            // A prohibited attribute drops the inherited declaration of that name, so a subclass
            // can forbid an attribute its superclass allows; if none exists this does nothing.
            fields.remove( field.getPropertyName() );
          }
          else
          {
            fields.put( field.getPropertyName(), field );
          }
        }
        catch( IllegalAccessException e )
        {
          // Access failures are rethrown unchecked, which aborts construction of this type info.
          throw new RuntimeException( e );
        }
      }
      else if( XMLPrimaryAttribute.class.isAssignableFrom( declaredField.getType() )
               && Modifier.isStatic( declaredField.getModifiers() ) && Modifier.isPublic( declaredField.getModifiers() ) )
      {
        try
        {
          // A class later in the pop order replaces an earlier marker, so the node class's own
          // marker wins over inherited ones.
          _primaryAttribute = (XMLPrimaryAttribute)declaredField.get( null );
        }
        catch( IllegalAccessException e )
        {
          throw new RuntimeException( e );
        }
      }
    }
  }


}
