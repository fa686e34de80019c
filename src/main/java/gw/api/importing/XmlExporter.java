/*
 * Writes a set of beans as XML elements. Each element's attributes hold the bean's column values,
 * the ids of the beans it links to and the ids of its typekeys. Reference, typekey and encryption
 * elements are added at the end. Subclasses supply the writing primitives (createElement,
 * setAttributeValue, endElement, writeSimpleStringBody) and the stream of the result. Each bean
 * key gets a document id "d<n>" and each typekey an id "t<n>", numbered in order of first use.
 * _definedElements and _referencedElements record which linked keys got a full element, so the
 * rest are written as reference elements. execute may run repeatedly as beans are added,
 * finishExport must come last, and only a finishExport with no errors makes isFinished true.
 */
package gw.api.importing;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;
import entity.KeyableBean;

import gw.api.system.PLConfigParameters;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.ITypeList;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.internal.xml.XmlSchemaTypeToJavaTypeMappings;
import gw.internal.xml.XmlSimpleValueInternals;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.plugin.util.IEncryption;
import gw.xml.TypeRef;
import gw.xml.util.Pair;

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

/**
 * Generic implementation for turning beans into XML.
 */
public abstract class XmlExporter {

  /**
   * Pending beans, drained by execute; being a HashSet, it writes them in hash order, not
   * insertion order.
   */
  private final Set<KeyableBean> _beans;
  /**
   * Keys already written as a bean or reference element; initElement is the only place that adds
   * to it.
   */
  protected final Set<Key> _definedElements = new HashSet<Key>(512);
  /**
   * Key to document id, filled by getOrCreateId and addId.
   */
  private final Map<Key, String> _keyToID = new HashMap<Key, String>(512);
  /**
   * Linked keys whose target has no element yet, each with the link that last pointed at it;
   * initElement removes a key once it is written, and finishReferences drains the rest.
   */
  protected final Map<Key, ILinkPropertyInfo> _referencedElements = new HashMap<Key, ILinkPropertyInfo>(512);
  /**
   * Typekey to its "t<n>" id.
   */
  private final Map<TypeKey, String> _referencedTypeKeys = new HashMap<TypeKey, String>(512);
  /**
   * Write failures collected by subclasses; finishExport throws if any are present.
   */
  private final List<String> _errors = new ArrayList<String>(512);
  private boolean _finished;
  /**
   * Bean currently being written, set by startElement and read through getBean, mainly for
   * subclass error messages.
   */
  private KeyableBean _bean;
  private IEntityType _type;
  /**
   * Stays null when no encryption is configured, which turns encryptValue and finishEncryption
   * into no-ops.
   */
  private ImportingUtil.Encryption _encryption;

  protected XmlExporter(Collection<KeyableBean> beans) {
    this(beans, null /*use default*/);
  }

  /**
   * Null beans means an empty set. A null id falls back to the configured default. An empty id,
   * given or configured, disables encryption. An unknown id throws IllegalArgumentException.
   */
  protected XmlExporter(Collection<KeyableBean> beans, String encryptionId) {
    _beans = beans == null ? new HashSet<KeyableBean>() : new HashSet<KeyableBean>(beans);
    if (encryptionId == null) {
      encryptionId = PLConfigParameters.DefaultXmlExportIEncryptionId.getValue();
    }
    if (encryptionId != null && encryptionId.length() != 0) {
      IEncryption encryption = PLDependencies.getEncryptionManager().getEncryptionById(encryptionId);
      if (encryption == null) {
        throw new IllegalArgumentException("encryption " + encryptionId + " not found");
      }
      _encryption = new ImportingUtil.Encryption(encryption);
    }
  }

  public abstract InputStream getInputStream() throws FileNotFoundException;

  @Deprecated
  abstract String getNamespace(IEntityType type);

  public abstract void setAttributeValue(String name, String value);

  abstract void endElement();

  protected abstract void createElement(QName qName);

  protected abstract void writeSimpleStringBody(String body);

  /**
   * Returning true makes createElement queue the linked bean for a full element; the default false
   * leaves every undefined link as a reference element.
   */
  public boolean addReference(KeyableBean bean, Key key) {
    return false;
  }

  /**
   * Called once per pending reference in finishReferences before its element is written, with the
   * last link that referred to it.
   */
  protected void checkReferenceKey(Key key, ILinkPropertyInfo linkProperty) {
    //do nothing
  }

  /**
   * New ids are "d" plus the map size, so with an empty map the first key gets "d0" and the next
   * new key "d1"; a key already mapped, including through addId, keeps its id.
   */
  protected String getOrCreateId(Key key) {
    String id = _keyToID.get(key);
    if (id == null) {
      id = "d" + _keyToID.size();
      _keyToID.put(key, id);
    }
    return id;
  }

  /**
   * Sorted by name so each bean's attributes come out in a stable order.
   */
  public Set<IEntityPropertyInfo> getProperties(KeyableBean bean) {
    IEntityType type = bean.getIntrinsicType();
    TreeSet<IEntityPropertyInfo> propertyInfos = new TreeSet<IEntityPropertyInfo>(new Comparator<IEntityPropertyInfo>() {
      @Override
      public int compare(IEntityPropertyInfo lhs, IEntityPropertyInfo rhs) {
        return lhs.getName().compareTo(rhs.getName());
      }
    });
    for (IPropertyInfo pi : type.getTypeInfo_Entity().getProperties()) {
      if (pi instanceof IEntityPropertyInfo) {
        propertyInfos.add((IEntityPropertyInfo) pi);
      }
    }
    return propertyInfos;
  }

  public final List<String> getErrors() {
    return _errors;
  }

  public final void addId(Key key, String id) {
    _keyToID.put(key, id);
  }

  public final boolean isDefined(Key key) {
    return _definedElements.contains(key);
  }

  /**
   * Skips beans that already have an element; the set absorbs duplicates among pending beans.
   */
  public final void add(KeyableBean bean) {
    if (!_definedElements.contains(bean.getID())) {
      _beans.add(bean);
    }
  }

  public final void addAll(Collection<KeyableBean> beans) {
    for (KeyableBean bean : beans) {
      if (!_definedElements.contains(bean.getID())) {
        _beans.add(bean);
      }
    }
  }

  /**
   * Re-reads the iterator each pass because createElement may add linked beans to _beans; it stops
   * only once nothing new is queued.
   */
  public final void execute() {
    while (!_beans.isEmpty()) {
      Iterator<KeyableBean> itr = _beans.iterator();
      KeyableBean bean = itr.next();
      itr.remove();
      createElement(bean);
    }
  }

  /**
   * Opens the element and writes id attributes through startElement, then one attribute per
   * property, then closes it. Any failure is rethrown naming Type.Property.
   */
  public final void createElement(KeyableBean bean) {
    IEntityType type = bean.getIntrinsicType();
    String namespace = getNamespace(type);
    startElement(bean, new QName(namespace, type.getRelativeName()));
    Set<IEntityPropertyInfo> propertyInfos = getProperties(bean);
    for (IEntityPropertyInfo pi : propertyInfos) {
      // Denormalized properties are not written.
      if (InternalMethods.asIEntityPropInfoInternal(pi).isDenorm()) {
          continue;
      }

      try {
        // ID and PublicID are written by initElement; the other identity properties listed are
        // left out.
        if (!pi.getName().equals("ID") && !pi.getName().equals("PublicID") && !pi.getName().equals("ArchiveID") && !pi.getName().equals("ArchivePartition") && !pi.getName().equals("Subtype")) {
          if (pi instanceof IColumnPropertyInfo) {
            IColumnPropertyInfo cpi = (IColumnPropertyInfo) pi;
            Object obj = bean.getFieldValue(pi);
            // Null column values get no attribute at all.
            if (obj == null) {
              continue;
            }
            IType childType = pi.getFeatureType();
            String value = toXmlValue(childType, obj);
            String encryptedValue = encryptValue(cpi, value);
            // An encrypted value goes under the name plus "_Encrypted", so a property Ssn would
            // appear as Ssn_Encrypted.
            if (encryptedValue != null) {
              setAttributeValue(pi.getName() + "_Encrypted", encryptedValue);
            } else {
              setAttributeValue(pi.getName(), value);
            }
          } else if (pi instanceof ILinkPropertyInfo) {
            ILinkPropertyInfo ilpi = (ILinkPropertyInfo) pi;
            if (InternalMethods.asILinkPropInfoInternal(ilpi).isVirtual()) {
              handleVirtualLink(bean, ilpi);
              continue;
            }
            Key key = (Key) InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(pi);
            if (key != null) {
              // Effective-dated links and the fixed-id property keep the raw key number, for
              // example key 1234 gives "1234", so no document id or reference element is made for
              // them.
              if (pi instanceof ILinkPropertyInfo && (InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo) pi).isEffDated())
                      || pi.equals(EffDated.FIXEDID_DYNPROP.get(bean.getIntrinsicType()))) {
                String value = toXmlValue(TypeSystem.get(Long.class), key.getValue());
                setAttributeValue(pi.getName(), value);
              } else if (!alreadySeenElementReference(bean, ilpi, key) && addReference(bean, key)) {
                Object obj = pi.getAccessor().getValue(bean);
                KeyableBean refBean = (KeyableBean) obj;
                add(refBean);
              }
            }
          } else if (pi instanceof ITypekeyPropertyInfo) {
            Object obj = pi.getAccessor().getValue(bean);
            if (obj == null) {
              continue;
            }
            TypeKey tk = (TypeKey) obj;
            // The first typekey met gets "t0"; meeting the same typekey again reuses its id.
            String id = _referencedTypeKeys.get(tk);
            if (id == null) {
              id = "t" + _referencedTypeKeys.size();
              _referencedTypeKeys.put(tk, id);
            }
            setAttributeValue(pi.getName(), id);
          }
        }
      } catch (Exception e) {
        throw new RuntimeException("On " + type.getRelativeName() + "." + pi.getName(), e);
      }
    }
    endElement();
  }

  /**
   * Hook for virtual links; by default they write nothing.
   */
  protected void handleVirtualLink(KeyableBean fromBean, ILinkPropertyInfo virtualLinkInfo) {
  }

  /**
   * Null means no encryption applies and the plain value is written.
   */
  protected String encryptValue(IColumnPropertyInfo cpi, String value) {
    return getEncryption() != null
        && shouldEncryptProperty(cpi)
        ? getEncryption().encryptValue(cpi, value)
        : null;
  }

  protected ImportingUtil.Encryption getEncryption() {
    return _encryption;
  }

  protected boolean shouldEncryptProperty(IColumnPropertyInfo cpi) {
    return cpi instanceof IEntityPropertyInfo
        && InternalMethods.asIEntityPropInfoInternal(cpi).isEncrypted();
  }

  /**
   * Strings use the encoded-string factory, and other types use the schema mapping of their type
   * name. A type with no mapping throws IllegalArgumentException, which createElement wraps with
   * the property name.
   */
  public static String toXmlValue(IType childType, Object obj) {
    XmlSimpleValueFactory o = null;
    if (JavaTypes.STRING().equals(childType)) {
      o = XmlSimpleValueInternals.ENCODED_STRING_INSTANCE;
    } else {
      Pair<QName, ? extends XmlSimpleValueFactory> pair = XmlSchemaTypeToJavaTypeMappings.javaToSchemaIfValid(TypeRef.getByName(childType.getName()));
      if(pair!=null) {
         o = (XmlSimpleValueFactory) pair.getSecond();
      }
    }
    if (o == null) {
      throw new IllegalArgumentException("Type " + childType.getName() + " is not exportable");
    }
    return o.makeSimpleValue(obj).getStringValue();
  }

  /**
   * execute runs first so that every queued bean is defined before finishReferences decides what
   * is still only referenced. On errors it throws and _finished stays false, so getInputStream
   * keeps refusing.
   */
  public void finishExport(Bundle safeBundle) {
    execute();
    finishReferences(safeBundle);
    finishTypeKeys();
    finishEncryption();
    if (!_errors.isEmpty()) {
      throw new RuntimeException(_errors.toString());
    }
    _finished = true;
  }

  /**
   * The encryption object fills in the attributes and returns the body of one closing encryption
   * element.
   */
  private void finishEncryption() {
    if (getEncryption() != null) {
      Map<String, String> attributes = new HashMap<String, String>();
      String body = getEncryption().finishExport(attributes);
      createElement(ImportingUtil.ENCRYPTION_EL);
      for (Map.Entry<String, String> el : attributes.entrySet()) {
        setAttributeValue(el.getKey(), el.getValue());
      }
      writeSimpleStringBody(body);
      endElement();
    }
  }

  /**
   * Releases any resources held by this exporter. Subclasses override
   * this to clean up.
   */
  public void releaseResources() {
    //override to clean up
  }

  private void finishTypeKeys() {
    // Sorts by id string, so ids t0, t1, t2 … t10 come out as t0, t1, t10, t2.
    TreeMap<String, TypeKey> work = new TreeMap<String, TypeKey>();
    for (Map.Entry<TypeKey, String> entry : _referencedTypeKeys.entrySet()) {
      String id = entry.getValue();
      TypeKey typekey = entry.getKey();
      work.put(id, typekey);
    }

    for (Map.Entry<String, TypeKey> entry : work.entrySet()) {
      String id = entry.getKey();
      TypeKey typekey = entry.getValue();
      createElement(ImportingUtil.TYPEKEY_EL);

      ITypeList type = typekey.getIntrinsicType();
      setAttributeValue("id", id);
      setAttributeValue("code", typekey.getCode());
      setAttributeValue("display-name", typekey.getDisplayName());
      if(typekey.isRetired()) {
        setAttributeValue("retired", "true");
      }
      setAttributeValue("type", type.getName());
      endElement();
    }
  }

  /**
   * Entries are removed as they are read, and the rest are written as reference elements sorted by
   * id string.
   */
  private void finishReferences(Bundle safeBundle) {
    TreeMap<String, Key> work = new TreeMap<String, Key>();
    Iterator<Map.Entry<Key, ILinkPropertyInfo>> itr = _referencedElements.entrySet().iterator();
    while (itr.hasNext()) {
      Map.Entry<Key, ILinkPropertyInfo> entry = itr.next();
      itr.remove();
      Key key = entry.getKey();
      ILinkPropertyInfo linkProperty = entry.getValue();
      if (linkProperty != null) {
        checkReferenceKey(key, linkProperty);
      }

      // The id was created when the link attribute was written, so getOrCreateId returns that same
      // id here.
      work.put(getOrCreateId(key), key);
    }

    for (Map.Entry<String, Key> entry : work.entrySet()) {
      KeyableBean bean = safeBundle.getBundle().loadBean(entry.getValue());
      createElement(ImportingUtil.REFERENCE_EL);
      // initElement also marks the key as defined.
      initElement(bean);
      IEntityType type = bean.getIntrinsicType();
      setAttributeValue("type", type.getName());
      if (InternalMethods.asKeyableBeanInternal(bean).hasDisplayName()) {
        setAttributeValue("display-name", bean.getDisplayName());
      }
      endElement();
    }
  }

  protected KeyableBean getBean() {
    return _bean;
  }

  protected IEntityType getType() {
    return _type;
  }

  protected boolean isFinished() {
    return _finished;
  }

  /**
   * Writes the link attribute as the target's document id in every case. It returns true when the
   * target already has an element; otherwise it records the key as pending and returns false.
   */
  protected boolean alreadySeenElementReference(KeyableBean fromBean, ILinkPropertyInfo linkProperty, Key key) {
    setAttributeValue(linkProperty.getName(), getOrCreateId(key));
    if (!_definedElements.contains(key)) {
      _referencedElements.put(key, linkProperty);
      return false;
    } else {
      return true;
    }
  }

  /**
   * The current bean and type are set before createElement so subclass error messages can name
   * them.
   */
  private void startElement(KeyableBean bean, QName qName) {
    _bean = bean;
    _type = bean.getIntrinsicType();
    createElement(qName);
    initElement(bean);
  }

  private void initElement(KeyableBean bean) {
    setAttributeValue("id", getOrCreateId(bean.getID()));
    setAttributeValue("public-id", bean.getPublicID());
    setAttributeValue("db-id", Long.toString(bean.getID().getValue()));
    _definedElements.add(bean.getID());
    // Cancels any pending reference, so a bean that is referenced first and written in full later
    // gets no reference element.
    _referencedElements.remove(bean.getID());
  }

}
