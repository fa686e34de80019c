/*
 * Walks a queue of beans and writes each one as an element through the abstract createElement,
 * setAttributeValue and endElement hooks, which a subclass implements for a concrete output. Each
 * bean gets an id from getOrCreateId. Column values become attributes, links become attributes
 * that hold the target's id, and typekeys become attributes holding a t-numbered id. Keys that
 * were linked to but never written in full are remembered. finishExport drains the queue, then
 * writes a reference element for each such key, loading the bean from the bundle, and then writes
 * one element per typekey, before throwing if any errors were collected. _bean and _type hold the
 * element currently being written so that subclasses can report errors against it.
 */
package gw.api.importing;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;
import gw.transaction.Bundle;
import gw.xml.xsd.info.XSDNodeTypeInfo;
import gw.xml.xsd.typeloader.XSDBuiltInTypeFactory;
import gw.xml.xsd.typewrapper.EncodedStringTypeWrapper;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.namespace.QName;

public abstract class XmlExporter
{
  /**
   * Pending beans; execute drains it. As a HashSet it has no fixed order and keeps one copy of
   * equal beans.
   */
  private final Set<KeyableBean>        _beans;
  /**
   * Keys whose bean has been written, in full or as a reference element; add and addAll skip
   * these.
   */
  private final Set<Key>                _definedElements = new HashSet<Key>(512);
  private final Map<Key, String>        _keyToID         = new HashMap<Key, String>(512);
  /**
   * Keys linked to but not yet written; initElement removes a key once its bean is written, so
   * finishReferences only sees keys that were never exported in full.
   */
  private final Set<Key>                _referencedElements    = new HashSet<Key>(512);
  private final Map<TypeKey, String>    _referencedTypeKeys = new HashMap<TypeKey, String>(512);
  private final List<String> _errors                    = new ArrayList<String>(512);
  private boolean _finished;

  private KeyableBean _bean;
  private IEntityType _type;

  public abstract InputStream getInputStream() throws FileNotFoundException;
  abstract String getNamespace( IEntityType type );
  public abstract void setAttributeValue( String name, String value );
  abstract void endElement();
  protected abstract void createElement(QName qName);
  /**
   * Hook consulted for each link to a not yet defined key; returning true makes createElement load
   * the linked bean and queue it for full export. The default keeps every link as a reference
   * only.
   */
  public boolean addReference(KeyableBean bean, Key key) {
    return false;
  }
  /**
   * Hook called for each remaining referenced key in finishReferences before its id is looked up;
   * it does nothing by default.
   */
  protected void checkReferenceKey( Key key )
  {

  }

  /**
   * The counter is the map size and is shared by both prefixes: on an empty map a Domain key gets
   * d0, and a following new Other key gets o1.
   */
  protected String getOrCreateId( Key key )
  {
    String id = _keyToID.get( key );
    if( id == null )
    {
      switch( ImportingUtil.getWhichSchema( key.getRootType() ) )
      {
        case Domain:
          id = "d" + _keyToID.size();
          break;
        case Other:
          id = "o" + _keyToID.size();
          break;
      }
      _keyToID.put( key, id );
    }
    return id;
  }
  /**
   * Sorting by name gives a stable attribute order; because the TreeSet compares only names,
   * properties with equal names keep just the first one added.
   */
  public Set<IEntityPropertyInfo> getProperties(KeyableBean bean) {
    IEntityType type = bean.getEntityIntrinsicType();
    TreeSet<IEntityPropertyInfo> propertyInfos = new TreeSet<IEntityPropertyInfo>(new Comparator<IEntityPropertyInfo>() {
      @Override
      public int compare(IEntityPropertyInfo lhs, IEntityPropertyInfo rhs) {
        return lhs.getName().compareTo(rhs.getName());
      }
    });
    for (IPropertyInfo pi : type.getTypeInfo().getProperties()) {
      if (pi instanceof IEntityPropertyInfo) propertyInfos.add((IEntityPropertyInfo)pi);
    }
    return propertyInfos;
  }
  protected KeyableBean getBean()
  {
    return _bean;
  }

  protected IEntityType getType()
  {
    return _type;
  }
  protected boolean isFinished()
  {
    return _finished;
  }
  public final List<String> getErrors()
  {
    return _errors;
  }
  public XmlExporter( Collection<KeyableBean> beans )
  {
    // Copies the given beans into the queue; null starts it empty.
    _beans = beans == null ? new HashSet<KeyableBean>() : new HashSet<KeyableBean>( beans );
  }
  /**
   * Presets the id for a key, which getOrCreateId then returns instead of generating one.
   */
  public final void addId( Key key, String id )
  {
    _keyToID.put( key, id );
  }
  public final boolean isDefined( Key key ) {return _definedElements.contains( key );}

  public final void add( KeyableBean bean )
  {
    if( !_definedElements.contains( bean.getId() ) )
    {
      _beans.add( bean );
    }
  }

  public final void addAll( Collection<KeyableBean> beans )
  {
    for( KeyableBean bean : beans )
    {
      if( !_definedElements.contains( bean.getId() ) )
      {
        _beans.add( bean );
      }
    }
  }

  /**
   * Each bean is removed before it is written because createElement may add newly linked beans to
   * _beans; a new iterator each round lets the loop continue until no bean is pending.
   */
  public final void execute()
  {
    while( !_beans.isEmpty() )
    {
      Iterator<KeyableBean> itr = _beans.iterator();
      KeyableBean bean = itr.next();
      itr.remove();
      createElement( bean );
    }
  }

  public final void createElement( KeyableBean bean )
  {
    IEntityType type = (IEntityType) bean.getIntrinsicType();
    String namespace = getNamespace(type);
    // The element is named after the type's relative name in the namespace that the subclass
    // chooses for it.
    startElement(bean, new QName(namespace, type.getRelativeName()));
    Set<IEntityPropertyInfo> propertyInfos = getProperties(bean);
    for( IEntityPropertyInfo pi : propertyInfos )
    {
      try
      {
        // These properties are skipped; the id and public id are already written by initElement as
        // id and public-id.
        if (
                !pi.getName().equals("ID") &&
                        !pi.getName().equals("PublicID") &&
                        !pi.getName().equals("ArchiveID") &&
                        !pi.getName().equals("ArchivePartition") &&
                        !pi.getName().equals("Subtype")
        ) {
          // Column values are written only when the column is not denormalized and the value is
          // not null.
          if (pi instanceof IColumnPropertyInfo) {
            IColumnPropertyInfo cpi = (IColumnPropertyInfo) pi;
            if (!cpi.isDenorm()) {
              Object obj = bean.getFieldValue(pi, false);
              if (obj == null) continue;

              IType childType = pi.getFeatureType();
              String value = toXmlValue(childType, obj);
              setAttributeValue(pi.getName(), value);
            }
          } else if (pi instanceof ILinkPropertyInfo) {
            ILinkPropertyInfo ilpi = (ILinkPropertyInfo) pi;
            if (!ilpi.isVirtual()) {
              Key key = (Key)bean.getFieldValue(pi, false);
              if (key != null) {
                if (!alreadySeenElementReference(key, pi.getName())) {
                  if (addReference(bean, key)) {
                    Object obj = pi.getAccessor().getValue(bean);
                    KeyableBean refBean = (KeyableBean) obj;
                    add(refBean);
                  }
                }
              }
            }
          } else if (pi instanceof ITypekeyPropertyInfo) {
            // The first use of a typekey gives it t plus the current count, such as t0 and then
            // t1; later uses of the same typekey reuse that id.
            Object obj = pi.getAccessor().getValue(bean);
            if (obj == null) continue;

            TypeKey tk = (TypeKey) obj;
            String id = _referencedTypeKeys.get(tk);
            if (id == null) {
              id = "t" + _referencedTypeKeys.size();
              _referencedTypeKeys.put(tk, id);
            }
            setAttributeValue(pi.getName(), id);
          }
        }
      }
      catch( Exception e )
      {
        // Any failure is rethrown with the type and property name, for example Address.City.
        throw new RuntimeException( "On " + type.getRelativeName() + "." + pi.getName(), e );
      }
    }
    endElement();
  }

  /**
   * String values are encoded with EncodedStringTypeWrapper; other types look up the built-in XSD
   * wrapper by type name and convert to its storage form, and with no wrapper the result is null.
   */
  public static String toXmlValue(IType childType, Object obj) {
    String value = null;
    if (IJavaType.STRING.equals(childType)) {
      value = EncodedStringTypeWrapper.encode((String) obj);
    } else {
      XSDNodeTypeInfo typeInfo = XSDBuiltInTypeFactory.getWrapperTypeByXSDIntrinsicTypeName(childType.getName());
      if (typeInfo != null) {
        value = (String) typeInfo.getValueInfo().getTypeWrapper().toStorage(obj);
      }
    }
    return value;
  }

  /**
   * execute runs first so every queued bean is written, and only the keys still undefined get
   * reference elements; the errors are checked last, and if any exist _finished stays false.
   */
  public void finishExport( Bundle safeBundle )
  {
    execute();
    finishReferences( safeBundle );
    finishTypeKeys();

    if ( !_errors.isEmpty() )
    {
      throw new RuntimeException( _errors.toString() );
    }
    _finished = true;
  }
  public void releaseResources()
  {
  }

  /**
   * Always writes the link attribute; it returns true when the target key is already defined, and
   * otherwise records the key as referenced and returns false.
   */
  private boolean alreadySeenElementReference( Key key, String fromAttribName )
  {
    setAttributeValue( fromAttribName, getOrCreateId( key ) );

    if( !_definedElements.contains( key ) )
    {
      _referencedElements.add( key );
      return false;
    } else {
      return true;
    }
  }

  /**
   * The current bean and type are set before createElement so that a subclass can use them in its
   * error messages.
   */
  private void startElement(KeyableBean bean, QName qName) {
    _bean = bean;
    _type = bean.getEntityIntrinsicType();
    createElement( qName );
    initElement( bean );
  }
  private void initElement( KeyableBean bean )
  {
    // The bean's key is marked defined, so a bean written after it was linked to is not also
    // emitted as a reference element.
    setAttributeValue("id", getOrCreateId(bean.getId()));
    setAttributeValue( "public-id", bean.getPublicID() );
    _definedElements.add( bean.getId() );
    _referencedElements.remove(bean.getId());
  }

  /**
   * Inverting the map into a TreeMap writes the typekey elements in string order of their ids, so
   * t10 comes before t2.
   */
  private void finishTypeKeys()
  {
    TreeMap<String, TypeKey> work = new TreeMap<String, TypeKey>();
    for( Map.Entry<TypeKey, String> entry : _referencedTypeKeys.entrySet() )
    {
      String id = entry.getValue();
      TypeKey typekey = entry.getKey();
      work.put( id, typekey );
    }
    for( Map.Entry<String, TypeKey> entry : work.entrySet() )
    {
      String id = entry.getKey();
      TypeKey typekey = entry.getValue();
      createElement( ImportingUtil.TYPEKEY_EL );

      IType type = typekey.getIntrinsicType();
      setAttributeValue("id", id);
      setAttributeValue("code", typekey.getCode());
      setAttributeValue("display-name", typekey.getDisplayName());
      if (typekey.isRetired()) {
        setAttributeValue("retired", "true");
      }
      setAttributeValue("type", type.getName());

      endElement();
    }
  }

  private void finishReferences(Bundle safeBundle)
  {

    // Drains the referenced set into a map sorted by id; getOrCreateId returns the id that was
    // already created when the link was written.
    TreeMap<String, Key> work = new TreeMap<String, Key>();
    for( Iterator<Key> itr = _referencedElements.iterator(); itr.hasNext(); )
    {
      Key key = itr.next();
      itr.remove();
      checkReferenceKey( key );
      work.put( getOrCreateId( key ), key );
    }
    for( Map.Entry<String, Key> entry : work.entrySet() )
    {
      // Each bean is loaded from the bundle and written as a reference element with id, public-id,
      // type name and, if it has one, its display name.
      KeyableBean bean = (KeyableBean) safeBundle.getBundle().loadBean( entry.getValue() );

      createElement( ImportingUtil.REFERENCE_EL );
      initElement( bean );
      IEntityType type = (IEntityType) bean.getIntrinsicType();
      setAttributeValue("type", type.getName());
      if( bean.hasDisplayName() )
      {
        setAttributeValue("display-name", bean.getDisplayName());
      }
      endElement();
    }
  }
  }
