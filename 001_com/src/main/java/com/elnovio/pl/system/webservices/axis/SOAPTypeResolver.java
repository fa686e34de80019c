/*
 * Maps platform types to SOAP XML type names and back for Axis, and chooses the schema writer,
 * serializer or deserializer for a type by its category: arrays and entity collections,
 * enumerations, entities and product-model types, exceptions, and Gosu classes.
 * getTypeQNameForType builds a QName in the namespace for the type's category and records it
 * through putCachedType in two caches, one keyed by QName and one by full type name.
 * getCachedType, getDeserializer and getTypeForQName resolve incoming XML names only through these
 * caches, so a type must be named outward before its name can be read back. A third map stops two
 * different types from exporting the same relative name, and clear empties all three maps.
 */
package com.elnovio.pl.system.webservices.axis;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.product.GWProduct;
import com.elnovio.pl.system.webservices.RefTypeEnum;
import com.elnovio.pl.system.webservices.wsdl.DuplicateExportedTypeException;
import com.elnovio.util.webservices.GWEnumeration;
import com.elnovio.util.webservices.GWRemotable;

import gw.entity.IEntityCollection;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.util.concurrent.LazyVar;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.GWDeserializer;
import org.apache.axis.encoding.GWSerializer;
import org.apache.axis.encoding.GWTypeMapper;
import org.apache.axis.encoding.SchemaWriter;
import org.apache.axis.encoding.TypeMapping;

public class SOAPTypeResolver implements GWTypeMapper {
  /**
   * Holds the full type name string rather than an IType, so getCachedType reparses the name on
   * every lookup.
   */
  private final Map<QName, String> _typeCache = new ConcurrentHashMap<QName, String>();
  private final Map<String, QName> _qnameCache = new ConcurrentHashMap<String, QName>();
  /**
   * Maps a relative name to the first full type name bound to it. Only entity, product-model and
   * Gosu class types are checked and stored here.
   */
  private final Map<String, String> _relativeNameMap = new ConcurrentHashMap<String, String>();

  static final String ENTITY_NAMESPACE = "entity.webservices";
  static final String TYPEKEY_NAMESPACE = "enumeration.webservices";
  static final String FAULT_NAMESPACE = "fault.webservices";
  static final String API_NAMESPACE = "api.webservices";
  static final String PLUGIN_NAMESPACE = "plugin.webservices";
  /**
   * Each namespace reads the enabled product's code on its first get and keeps the resulting
   * string from then on.
   */
  private static final LazyVar<String> _typekeyNamespace = new LazyVar<String>() {
    @Override
    protected String init() {
      return "http://" + TYPEKEY_NAMESPACE + "." + GWProduct.getEnabledProduct().getProductCode() + ".elnovio.com/";
    }
  };
  private static final LazyVar<String> _entityNamespace = new LazyVar<String>() {
    @Override
    protected String init() {
      return "http://" + ENTITY_NAMESPACE + "." + GWProduct.getEnabledProduct().getProductCode() + ".elnovio.com/";
    }
  };
  private static final LazyVar<String> _faultNamespace = new LazyVar<String>() {
    @Override
    protected String init() {
      return "http://" + FAULT_NAMESPACE + "." + GWProduct.getEnabledProduct().getProductCode() + ".elnovio.com/";
    }
  };
  private static final LazyVar<String> _apiNamespace = new LazyVar<String>() {
    @Override
    protected String init() {
      return "http://" + API_NAMESPACE + "." + GWProduct.getEnabledProduct().getProductCode() + ".elnovio.com/";
    }
  };
  private static final LazyVar<String> _pluginNamespace = new LazyVar<String>() {
    @Override
    protected String init() {
      return "http://" + PLUGIN_NAMESPACE + "." + GWProduct.getEnabledProduct().getProductCode() + ".elnovio.com/";
    }
  };
  /**
   * One writer, serializer and deserializer of each kind is reused across calls. Array serializers
   * and deserializers are instead created new on each call.
   */
  private ArraySOAPSchemaWriter _arraySchemaWriter = new ArraySOAPSchemaWriter(this);
  private EntitySOAPSerializer _entitySerializer = new EntitySOAPSerializer();
  private EntitySOAPDeserializer _entityDeserializer = new EntitySOAPDeserializer();
  private EntitySOAPSchemaWriter _entitySchemaWriter = new EntitySOAPSchemaWriter();
  private TypekeySOAPSerializer _typekeySerializer = new TypekeySOAPSerializer();
  private TypekeySOAPDeserializer _typekeyDeserializer = new TypekeySOAPDeserializer();
  private TypekeySOAPSchemaWriter _typekeySchemaWriter = new TypekeySOAPSchemaWriter();
  private static final String PRODUCTMODEL_NAMESPACE = "productmodel";

  public SOAPTypeResolver() {
  }

  /**
   * The checks run in a fixed order. A non-byte[] array or entity collection matches first, then
   * enumerations, and then entity, product-model, exception and Gosu class types, which all share
   * the entity writer. A null result means no category applied.
   */
  public SchemaWriter getSchemaWriter(Object type, QName qname) {
    IType intrinsicType = getIType(type);
    if (isArrayType(intrinsicType) && !canAxisHandle(intrinsicType)) {
      return _arraySchemaWriter;
    }
    if (isEnumerationType(intrinsicType)) {
      return _typekeySchemaWriter;
    }
    if (isEntityOrProductModelType(intrinsicType) || isExceptionType(intrinsicType)
            || isGSClass(intrinsicType)) {
      return _entitySchemaWriter;
    }
    return null;
  }

  /**
   * Unlike getSchemaWriter, this takes the type from the runtime value.
   */
  public GWSerializer getSerializer(Object value) {
    IType intrinsicType = TypeSystem.getFromObject(value);
    if (isArrayType(intrinsicType) && !canAxisHandle(intrinsicType)) {
      return new IntrinsicTypeArraySerializer();
    }
    if (isEnumerationType(intrinsicType)) {
      return _typekeySerializer;
    }
    if (isEntityOrProductModelType(intrinsicType) || isExceptionType(intrinsicType)
            || isGSClass(intrinsicType)) {
      return _entitySerializer;
    }
    return null;
  }

  /**
   * Only QNames already recorded by putCachedType resolve, and an unknown name yields null. Array
   * names never resolve here because arrays are not cached; getRawDeserializer handles them.
   */
  public GWDeserializer getDeserializer(QName xmlType) {
    IType intrinsicType = getCachedType(xmlType);
    if (intrinsicType == null) {
      return null;
    }
    if (isEnumerationType(intrinsicType))
      return _typekeyDeserializer;
    if (isEntityOrProductModelType(intrinsicType) || isExceptionType(intrinsicType)
            || isGSClass(intrinsicType)) {
      return _entityDeserializer;
    }
    return null;
  }

  public Deserializer getRawDeserializer(QName xmlType) {
    IType intrinsicType = getCachedType(xmlType);

    // Returns null unless the name is SOAP_ARRAY or maps to a cached array type, and also returns
    // null when the type is byte[]. For SOAP_ARRAY with no cache entry, intrinsicType is null,
    // canAxisHandle(null) is false, and the deserializer is built with a null type.
    if (!(Constants.SOAP_ARRAY.equals(xmlType) || intrinsicType != null && isArrayType(intrinsicType))
            || canAxisHandle(intrinsicType)) {
      return null;
    }
    return new IntrinsicTypeArrayDeserializer(intrinsicType);
  }

  public QName getTypeQNameForType(Object inType, TypeMapping head) {
    // The cache is checked first, so a type keeps the first QName it was given.
    QName qname = getCachedQName(inType);
    if (qname == null) {
      IType type = getIType(inType);
      if (isArrayType(type) && !canAxisHandle(type)) {
        // All array types share SOAP_ARRAY and are not cached, so the QName cannot be mapped back
        // to one element type.
        qname = Constants.SOAP_ARRAY;
      } else if (isEnumerationType(type)) {
        // Enumerations are tested before entities, so an enum type that would also count as an
        // entity gets the enumeration namespace.
        qname = new QName(_typekeyNamespace.get(), type.getRelativeName());
        putCachedType(qname, type);
      } else if (isExceptionType(type)) {
        qname = new QName(_faultNamespace.get(), type.getRelativeName());
        putCachedType(qname, type);
      } else if (isEntityOrProductModelType(type)
              || isGSClass(type)) {
        String typeName = type.getRelativeName();

        // KeyableBean is exported under the fixed local name GWObject instead of its relative
        // name.
        if(TypeSystem.get(KeyableBean.class).equals(type)) {
          typeName = "GWObject";
        }
        qname = new QName(_entityNamespace.get(), typeName);
        putCachedType(qname, inType);
      }
    }
    return qname;
  }

  protected IType getCachedType(QName qname) {
    // Null means the QName has not been recorded since the last clear.
    final String typeStr = _typeCache.get(qname);
    return typeStr == null ? null
            : TypeSystem.parseType(typeStr, new HashMap());
  }

  protected QName getCachedQName(Object inType) {
    IType type = getIType(inType);
    // Keyed by full type name, so a Class and the matching IType share one entry.
    return type == null ? null : _qnameCache.get(type.getName());
  }

  /**
   * A Class is converted through the type system and anything else is cast to IType. Null passes
   * through as null, and any other object fails the cast.
   */
  private IType getIType(Object inType) {
    IType type;
    if (inType instanceof Class) {
      type = TypeSystem.get((Class) inType);
    } else {
      type = (IType) inType;
    }
    return type;
  }

  protected void putCachedType(QName qname, Object inType) {
    // Holding the type system lock keeps the read and later put on _relativeNameMap together, so
    // two callers cannot bind one relative name to different types.
    TypeSystem.lock();
    try {
      IType type = getIType(inType);
      String fullName = (type).getName();
      String relativeName = type.getRelativeName();
      String relativeNameHit = _relativeNameMap.get(relativeName);

      if (isEntityOrProductModelType(type) || isGSClass(type)) {

        if (relativeNameHit != null) {
          //A relative name already bound to a different type is a conflict, unless the old
          //or the new name refers to a productmodel type.
          if (!relativeNameHit.equals(fullName) && !relativeNameHit.contains(PRODUCTMODEL_NAMESPACE) &&
                  !fullName.contains(PRODUCTMODEL_NAMESPACE)) {
            // Example: if entity.Address already holds Address, caching a Gosu class mypkg.Address
            // throws. A productmodel type named Address would not throw, because either full name
            // containing productmodel skips the check.
            String message = "The typename " + relativeName
                    + " is already defined in soap and bound to the type " + relativeNameHit
                    + " it cannot also be bound to "
                    + fullName + " either rename " + fullName + " or modify your API so that it does not include both types in the same service.";
            // The throw comes before the cache puts, so the conflicting type is never cached.
            throw new DuplicateExportedTypeException(message);
          }
        } else {
          // Only the first type for a relative name is stored. A later product-model type with the
          // same relative name is cached but not recorded in this map.
          _relativeNameMap.put(relativeName, fullName);
        }
      }
      // Enumeration and exception types reach here without any relative-name check.
      _typeCache.put(qname, (type).getName());
      _qnameCache.put((type).getName(), qname);
    } finally {
      TypeSystem.unlock();
    }
  }

  public QName getTypeQName(Object value, TypeMapping head) {
    IType type = TypeSystem.getFromObject(value);
    return getTypeQNameForType(type, head);
  }

  public Object getTypeForQName(QName xmlType, TypeMapping head) {
    return getCachedType(xmlType);
  }

  public static String getEntityNamespace() {
    return _entityNamespace.get();
  }

  public static String getEnumerationNamespace() {
    return _typekeyNamespace.get();
  }

  public static String getAPINamespace() {
    return _apiNamespace.get();
  }

  public static String getPluginNamespace() {
    return _pluginNamespace.get();
  }

  /**
   * Exception types and every other type get null.
   */
  public static String getArrayNamespace(IType type) {
    if (isEnumerationType(type)) {
      return _typekeyNamespace.get();
    }
    if (isEntityOrProductModelType(type) || isGSClass(type)) {
      return _entityNamespace.get();
    }
    return null;
  }

  public static boolean isEnumerationType(IType type) {
    // An enum can also satisfy isEntityOrProductModelType. Callers test enumerations first, so the
    // enumeration category wins.
    return type instanceof ITypeList || TypeSystem.get(GWEnumeration.class).isAssignableFrom(type) || type.isEnum();
  }

  public static boolean isEntityOrProductModelType(IType type) {
    // RefTypeEnum is excluded even when it passes one of the other tests.
    return (type instanceof IEntityType ||
            TypeSystem.get(GWRemotable.class).isAssignableFrom(type) || TypeSystem.get(KeyableBean.class).equals(type) || isProductModelType(type))
            && !TypeSystem.get(RefTypeEnum.class).equals(type);
  }

  public static boolean isExceptionType(IType type) {
    return TypeSystem.get(Exception.class).isAssignableFrom(type);
  }

  public static boolean isGSClass(IType type) {
    return type instanceof IGosuClass;
  }

  public static boolean isGWType(IType type) {
    // Because && binds tighter than ||, the abstract and interface exclusions apply only to Gosu
    // classes. byte[] is excluded from every case.
    return (isEntityOrProductModelType(type)
            || isEnumerationType(type)
            || isArrayType(type)
            || isExceptionType(type)
            || isGSClass(type) && !type.isAbstract() && !type.isInterface())
            && !canAxisHandle(type);
  }

  public static boolean isProductModelType(IType type) {
    return PRODUCTMODEL_NAMESPACE.equals(type.getNamespace());
  }

  public static boolean hasDefaultConstructor(IType type) {
    // Looks up the constructor with an empty parameter list; a non-public one counts as absent.
    IConstructorInfo defaultConstructor = type.getTypeInfo().getConstructor(new IType[0]);
    return defaultConstructor != null && defaultConstructor.isPublic();
  }

  public static boolean isEntityCollection(IType type) {
    // Only parameterized collections qualify, because getComponentType reads the first type
    // parameter.
    return TypeSystem.get(IEntityCollection.class).isAssignableFrom(type) && type.isParameterizedType();
  }

  public static boolean isArrayType(IType type) {
    return type.isArray() || isEntityCollection(type);
  }

  public static IType getComponentType(IType clazz) {
    if (clazz.isArray()) {
      return clazz.getComponentType();
    } else if (isEntityCollection(clazz)) {
      return clazz.getTypeParameters()[0];
    }
    return null;
  }

  public static boolean canAxisHandle(IType intrinsicType) {
    // byte[] is the one array type left to Axis. Everywhere else it is excluded from the array
    // path.
    return TypeSystem.get(byte[].class).equals(intrinsicType);
  }

  public void clear() {
    _typeCache.clear();
    _qnameCache.clear();
    _relativeNameMap.clear();
  }

  /**
   * Entity collections, and any other non-array type, report 0.
   */
  public static int getArrayLength(IType cls, Object value) {
    if (cls.isArray()) {
      return cls.getArrayLength(value);
    } else {
      return 0;
    }
  }
}
