/*
 * Describes persistent entity types as XML Schema and turns a parsed element graph back into
 * entity beans. Schema generation collects persistent, non-view, non-temporary entity types sorted
 * by name and splits them by whether the domain graph has a table for each. It then feeds each
 * type's own properties, in name order, to a SchemaHandler through startType, createAttribute
 * calls and endType, and calls finish once at the end. Import runs two passes over a Graph.
 * loadPublicIds first maps each element id to an existing, retired or new bean and records typekey
 * elements. processImportEntity then copies attribute values onto each non-reference bean,
 * resolving link and typekey ids through the maps from the first pass.
 */
package gw.api.importing;

import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Sourceable;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.domain.archiving.TableGraph;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.query.CoreFinder;
import com.elnovio.pl.system.typelist.PLXSDTypeProvider;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.importing.graph.Element;
import gw.api.importing.graph.Graph;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IComponentRefPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.transaction.Bundle;
import gw.util.Pair;
import gw.xml.xsd.XSDSchemaIndex;
import gw.xml.xsd.info.XSDNodeTypeInfo;
import gw.xml.xsd.info.XSDNodeValueInfo;
import gw.xml.xsd.typeloader.XSDBuiltInTypeFactory;
import gw.xml.xsd.typeloader.XSDTypeLoaderBase;
import gw.xml.xsd.typewrapper.EncodedStringTypeWrapper;
import gw.xml.xsd.typewrapper.XSDTypeWrapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class ImportingUtil
{
  /**
   * Type given to link and typekey attributes, so their values name the id of another element in
   * the same document.
   */
  private static final QName ID_REF_TYPE = new QName(
      XMLConstants.W3C_XML_SCHEMA_NS_URI, "IDREF", "xs");

  /**
   * Type given to array attributes, whose value would be a list of element ids.
   */
  private static final QName ID_REFS_TYPE = new QName(
      XMLConstants.W3C_XML_SCHEMA_NS_URI, "IDREFS", "xs");

  /**
   * Paired with PROHIBITED_USAGE on virtual links and arrays, so those attributes are declared in
   * the schema but must not appear in instance documents.
   */
  public static final QName USE_ATTRIB =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "use", "xs");
  public static final String PROHIBITED_USAGE = "prohibited";
  public static final String REQUIRED_USAGE = "required";

  public static final String GW_XSD_NS =
      "http://vendor.example/xsd";

  private static final String GW_XSD_NS_PREFIX = "gw";

  static final QName GW_TYPE_ATTRIB =
      new QName(ImportingUtil.GW_XSD_NS, "type", ImportingUtil.GW_XSD_NS_PREFIX);
  static final QName GW_DEPRECATED_ATTRIB =
      new QName(ImportingUtil.GW_XSD_NS, "deprecated", ImportingUtil.GW_XSD_NS_PREFIX);

  private static final String ITYPE_NAME = "itype";
  /**
   * Added to each link, typekey and array attribute, with the name of the referenced entity or
   * typekey type as its value.
   */
  public static final QName GW_ITYPE_ATTRIB =
      new QName(ImportingUtil.GW_XSD_NS, ITYPE_NAME, ImportingUtil.GW_XSD_NS_PREFIX);
  public static final String ITYPE_TYPE = ImportingUtil.GW_XSD_NS_PREFIX + ':' + ITYPE_NAME;

  public static final String GW_IMPORTING_NS =
      "http://vendor.example/importing";

  private static final String GW_IMPORTING_NS_PREFIX = "i";

  public static final QName DEFAULT_VALUE_ATTRIB =
      new QName(ImportingUtil.GW_IMPORTING_NS, "default-value", ImportingUtil.GW_IMPORTING_NS_PREFIX);
  /**
   * Added with value "true" to string and simple-typed columns that are encrypted; for unencrypted
   * columns createSchemaElement passes null here instead.
   */
  public static final QName ENCRYTPED_ATTRIB =
    new QName(ImportingUtil.GW_IMPORTING_NS, "is-encrypted", ImportingUtil.GW_IMPORTING_NS_PREFIX);

  private static final String ENTITY_NAME = "entity";
  static final QName ENTITY_TYPE_QNAME =
      new QName(GW_IMPORTING_NS, ENTITY_NAME, GW_IMPORTING_NS_PREFIX);
  public static final String ENTITY_TYPE = GW_IMPORTING_NS_PREFIX + ':' + ENTITY_NAME;
  
  static final QName ENVELOPE_EL =
      new QName(GW_IMPORTING_NS, "envelope", GW_IMPORTING_NS_PREFIX);

  private static final String REFERENCED_ENTITY_NAME = "referenced-entity";
  static final QName REFERENCE_EL =
      new QName(GW_IMPORTING_NS, REFERENCED_ENTITY_NAME, GW_IMPORTING_NS_PREFIX);
  public static final String REFERENCE_TYPE = GW_IMPORTING_NS_PREFIX + ':' + REFERENCED_ENTITY_NAME;

  private static final String TYPEKEY_NAME = "typekey";
  public static final QName TYPEKEY_EL =
      new QName(GW_IMPORTING_NS, TYPEKEY_NAME, GW_IMPORTING_NS_PREFIX);
  public static final String TYPEKEY_TYPE = GW_IMPORTING_NS_PREFIX + ':' + TYPEKEY_NAME;

  public static final String ID_ATTRIB = "id";
  public static final String RETIRED_ATTRIB = "retired";
  public static final String PUBLIC_ID_ATTRIB = "public-id";
  public static final String DISPLAY_NAME_ATTRIB = "display-name";
  /**
   * Both this and TYPEKEY_TYPE_ATTRIB are "type"; they sit on different elements, and
   * loadPublicIds reads the typekey one from typekey elements.
   */
  public static final String REFERENCE_TYPE_ATTRIB = "type";
  public static final String TYPEKEY_TYPE_ATTRIB = "type";
  public static final String TYPEKEY_CODE_ATTRIB = "code";
  /**
   * These five names match the five version parts that formatVersionString packs into the
   * namespace.
   */
  public static final String PLATFORM_MAJOR_VER_ATTRIB = "platform-major";
  public static final String PLATFORM_MINOR_VER_ATTRIB = "platform-minor";
  public static final String APP_MAJOR_VER_ATTRIB = "application-major";
  public static final String APP_MINOR_VER_ATTRIB = "application-minor";
  public static final String EXTENSION_VER_ATTRIB = "extension";
  public static final String IMPORTING_VER_ATTRIB = "importing-schema-version";
  
  /**
   * Generates a new domain schema on each call and hands it, with the five version numbers, to the
   * archive-source plugin.
   */
  public static void storeSchema() {
    Plugins.get(IArchiveSource.class).storeSchema(getPlatformMajorVersion(), 
        getPlatformMinorVersion(), getApplicationMajorVersion(), 
        getApplicationMinorVersion(), getExtensionVersion(), generateDomainSchema());
  }
   
  /**
   * Sink for generateSchema: per type it gets startType, zero or more createAttribute calls and
   * endType; finish comes once after all types. getErrors must return a mutable list, because the
   * generator appends messages to it instead of throwing.
   */
  interface SchemaHandler
  {
    List<String> getErrors();

    void startType(IEntityType type);

    /**
     * In the calls below, restriction is always null, and featureType is null unless the
     * property's type differs from the wrapper's base type. An extra attribute name may be null
     * while its value is still "true".
     */
    void createAttribute(IPropertyInfo ppi, boolean allowNulls,
        String defaultValue, QName typeName, IType featureType);
    void createAttribute(IPropertyInfo ppi, boolean allowNulls,
        String defaultValue, QName typeName, IType featureType, String restriction);
    void createAttribute(IPropertyInfo ppi, boolean allowNulls,
        String defaultValue, QName typeName, IType featureType, QName extraAttrib, String extraValue);
    void createAttribute(IPropertyInfo ppi, boolean allowNulls,
        String defaultValue, QName typeName, IType featureType, String restriction, QName extraAttrib, String extraValue);
    void createAttribute(IPropertyInfo ppi, boolean allowNulls,
        String defaultValue, QName typeName, IType featureType, String restriction, QName extraAttrib, String extraValue,
        QName extraAttrib2, String extraValue2);

    void endType();

    void finish();
  }

  /**
   * Domain holds the types that have a table in the domain graph, and Other holds the rest;
   * getWhichSchema and generateSchema apply the same test.
   */
  enum Schema
  {
    Domain,
    Other
  }

  private ImportingUtil()
  {
  }

  public static int getApplicationMajorVersion()
  {
    return MetadataDependencies.getMetadataProperties().getMajorVersion();
  }

  public static int getApplicationMinorVersion()
  {
    return MetadataDependencies.getMetadataProperties().getMinorVersion();
  }

  public static int getPlatformMajorVersion()
  {
    // Fixed here, while the other four version parts come from the metadata properties.
    return 3;
  }

  public static int getPlatformMinorVersion()
  {
    return MetadataDependencies.getMetadataProperties().getPlatformVersion();
  }

  public static int getExtensionVersion()
  {
    return MetadataDependencies.getMetadataProperties().getExtensionsVersion();
  }

  /**
   * With versions 3, 12, 9, 104 and 7, the path segment is "p03_00012_a09_00104_00007".
   */
  public static String createImportNamespace()
  {
    return "http://vendor.example/px/" + formatVersionString(getPlatformMajorVersion(),
        getPlatformMinorVersion(), getApplicationMajorVersion(), getApplicationMinorVersion(),
        getExtensionVersion()) + "/";
  }

  /**
   * Each number is right-aligned in a zero-filled slot: two digits for the platform and
   * application majors, five for the others. A wider value overwrites the characters before its
   * slot. If the start index goes negative, StringBuilder.replace throws
   * StringIndexOutOfBoundsException.
   */
  public static String formatVersionString(
      int majorVersion, int minorVersion, int appMajorVersion, int appMinorVersion, int extensionVersion)
  {
    StringBuilder sb = new StringBuilder("p00_00000_a00_00000_00000");
    String wk = Integer.toString(majorVersion);
    // Each slot ends at index 3, 9, 13, 19 or 25, so subtracting the digit count gives the start.
    // For minor 12, replace(7, 9) turns "00000" into "00012".
    sb.replace(3 - wk.length(), 3, wk);
    wk = Integer.toString(minorVersion);
    sb.replace(9 - wk.length(), 9, wk);
    wk = Integer.toString(appMajorVersion);
    sb.replace(13 - wk.length(), 13, wk);
    wk = Integer.toString(appMinorVersion);
    sb.replace(19 - wk.length(), 19, wk);
    wk = Integer.toString(extensionVersion);
    sb.replace(25 - wk.length(), 25, wk);

    return sb.toString();
  }

  /**
   * Looks up the loaded importing XSD by its schema name and wraps its raw bytes in a new stream
   * on each call.
   */
  public static InputStream getImportingSchema()
  {
    @SuppressWarnings("unchecked")
    XSDSchemaIndex<?> schema = XSDTypeLoaderBase.getSchemaFromXSDTypeLoaders(
        "gw.api.xsd.importing");
    byte[] bytes = schema.getXSDSource().getXSDBytes();
    return new ByteArrayInputStream(bytes);
  }

  public static String getImportingSchemaVersion()
  {
    @SuppressWarnings("unchecked")
    XSDSchemaIndex<?> schema = XSDTypeLoaderBase.getSchemaFromXSDTypeLoaders(
        "gw.api.xsd.importing");
    // Reads the "version" attribute from the root schema element of the same XSD.
    return schema.getXSDSource().getXSDSchema().getAttributeValue("version");
  }

  /**
   * The domain schema uses prefix "d" and the shared version namespace with "domain" appended.
   */
  public static InputStream generateDomainSchema()
  {
    String namespace = ImportingUtil.createImportNamespace();
    String domainNamespace = namespace + "domain";
    SchemaHandlerXmlWriter handler = new SchemaHandlerXmlWriter("d", domainNamespace);
    generateSchema(Schema.Domain, handler);
    return handler.getInputStream();
  }

  /**
   * Same as generateDomainSchema, but for types with no domain-graph table, under prefix "o" and a
   * namespace ending in "other".
   */
  public static InputStream generateOtherSchema()
  {
    String namespace = ImportingUtil.createImportNamespace();
    String otherNamespace = namespace + "other";
    SchemaHandlerXmlWriter handler = new SchemaHandlerXmlWriter("o", otherNamespace);
    generateSchema(Schema.Other, handler);
    return handler.getInputStream();
  }

  /**
   * Uses the same table lookup as generateSchema, so a type is reported under the schema that
   * would contain it.
   */
  public static Schema getWhichSchema(IEntityType type)
  {
    DomainGraphSupport dgs = PLDependencies.getDomainGraphSupport();
    return dgs.getDomainGraph().getTableByType(type) != null
        ? Schema.Domain
        : Schema.Other;
  }

  @Scriptable(value = ScriptabilityModifier.HIDDEN)
  public static SAXParser getSaxParser() throws SAXException, ParserConfigurationException
  {
    // DTD validation is off, so the parser only checks well-formedness.
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setValidating(false);
    // external entities are never resolved
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    return factory.newSAXParser();
  }

  /**
   * Not a restore, so new beans come from newBeanInstanceForImport, and an existing public id is
   * an error only when errorOnDuplicates is set.
   */
  public static Map<String, KeyableBean> processImport(Graph graph, boolean errorOnDuplicates, Bundle bundle)
  {
    return processImport(graph, errorOnDuplicates, false, bundle.getBundle());
  }

  /**
   * A restore always rejects non-reference elements whose public id already exists, and builds new
   * beans with newRestoredBeanInstance.
   */
  @Scriptable(value = ScriptabilityModifier.HIDDEN)
  public static Map<String, KeyableBean> processRestore(Graph graph, Bundle bundle)
  {
    return processImport(graph, true, true, bundle.getBundle());
  }

  /**
   * Typekey elements never enter id2Bean, so the loop visits only entity and reference elements.
   * Beans are resolved first so that a link may point to an element that comes later in the graph.
   */
  @Scriptable(value = ScriptabilityModifier.HIDDEN)
  public static Map<String, KeyableBean> processImport(Graph graph, boolean errorOnDuplicates, boolean isRestore, EntityBundle bundle)
  {
    Map<String, Pair<String, String>> typekeyId2Code = new HashMap<>();

    // Throws, with every collected error, before any field is set if a type or referenced entity
    // is missing or a duplicate is rejected.
    final Map<String, KeyableBean> id2Bean = loadPublicIds(graph, errorOnDuplicates, isRestore, typekeyId2Code, bundle);

    for (String id: id2Bean.keySet())
    {
      Element el = graph.getElement(id);
      // Reference elements stand for entities that already exist; their fields are looked up but
      // never written.
      if (!el.isReference())
      {
        KeyableBean bean = id2Bean.get(id);
        processImportEntity(el, bean, id2Bean, typekeyId2Code);
      }

    }

    return id2Bean;
  }

  /**
   * Matches each attribute name to a property of the bean's type and skips names with no property.
   * Plain columns are decoded through their XSD wrapper, and currency columns are held for the
   * final loop. Link values are element ids looked up in id2Bean, so an id missing from the map
   * sets the link to null. Typekey values are typekey element ids mapped to a code.
   */
  @SuppressWarnings({"unchecked", "deprecation"}) private static void processImportEntity(Element el, KeyableBean bean, Map<String, KeyableBean> id2Bean,
                                                                             Map<String, Pair<String, String>> typekeyId2Code)
  {
    ITypeInfo typeInfo = bean.getEntityIntrinsicType().getTypeInfo();

    List<Pair<String, IEntityPropertyInfo>> secondPass = new ArrayList<Pair<String, IEntityPropertyInfo>>();

    String id = null;
    for (String attribName : el.getAttributeNames())
    {
      try
      {
        if (PUBLIC_ID_ATTRIB.equals(attribName))
        {
          id = el.getAttribute(attribName);
          continue;
        }
        if (ID_ATTRIB.equals(attribName))
        {
          continue;
        }
        // Assumes every property of an entity type is an IEntityPropertyInfo; a failed cast is
        // wrapped by the catch below.
        IEntityPropertyInfo prop = (IEntityPropertyInfo) typeInfo.getProperty(attribName);
        if (prop != null)
        {
          String value = el.getAttribute(attribName);
          if (prop instanceof IColumnPropertyInfo)
          {
            final IColumnPropertyInfo cpi = (IColumnPropertyInfo) prop;
            // Denormalized columns are never set from imported data.
            if (!cpi.isDenorm())
            {
              IType childType = prop.getFeatureType();
              XSDTypeWrapper wrapper;
              // Strings use the encoded-string wrapper to match how createSchemaElement declared
              // them.
              if (IJavaType.STRING.equals(childType))
                wrapper = EncodedStringTypeWrapper.INSTANCE.get();
              else
              {
                XSDNodeTypeInfo xsdTypeInfo = XSDBuiltInTypeFactory.getWrapperTypeByXSDIntrinsicTypeName(childType.getName());
                XSDNodeValueInfo valueInfo = xsdTypeInfo.getValueInfo();
                wrapper = valueInfo.getTypeWrapper();
                // Currency-typed columns are set only after every other attribute of this element,
                // by the loop after this one.
                if (wrapper == PLXSDTypeProvider.CURRENCY_TYPE_WRAPPER.get())
                {
                  secondPass.add(new Pair<String, IEntityPropertyInfo>(attribName, prop));
                  continue;
                }
              }

              // A column type with no wrapper is left unset.
              if (wrapper != null)
              {
                Object obj;
                if (value == null)
                  obj = null;
                else
                  obj = wrapper.fromStorage(value);

                bean.setFieldValue(prop, obj);
              }
            }
          }
          else if (prop instanceof ILinkPropertyInfo)
          {
            ILinkPropertyInfo ilpi = (ILinkPropertyInfo) prop;
            // Virtual links are declared prohibited in the schema, so any value given for them is
            // ignored.
            if (!ilpi.isVirtual())
            {
              KeyableBean refBean;
              if (value == null)
                refBean = null;
              else
                refBean = id2Bean.get(value);

              bean.setFieldValue(prop, refBean);
            }
          }
          else if (prop instanceof ITypekeyPropertyInfo)
          {
            ITypekeyPropertyInfo itpi = (ITypekeyPropertyInfo) prop;
            TypeKey typeKey;
            if (value == null) {
              typeKey = null;
            } else {
              // Each pair holds the type first and the code second; only the code is used,
              // resolved against the property's own typekey type. An id with no typekey element
              // makes get return null and throw, which the catch wraps.
              String typeKeyCode = typekeyId2Code.get(value).getSecond();
              typeKey = itpi.getFeatureType().getTypeKey(typeKeyCode);
            }

            bean.setFieldValue(prop, typeKey);
          }
        }
      } catch (Throwable e)
      {
        // id is still null here if the public-id attribute has not been visited yet, since
        // attributes are read in element order.
        throw new RuntimeException(bean.getIntrinsicType().getRelativeName() + "." + attribName + " for id=" + id, e);
      }
    }

    // Repeats the wrapper lookup for each deferred currency column; a null value clears the field.
    for (Pair<String, IEntityPropertyInfo> entry : secondPass)
    {
      String value = el.getAttribute(entry.getFirst());
      Object obj;
      IType childType = entry.getSecond().getFeatureType();
      XSDNodeTypeInfo xsdTypeInfo = XSDBuiltInTypeFactory.getWrapperTypeByXSDIntrinsicTypeName(childType.getName());
      XSDNodeValueInfo valueInfo = xsdTypeInfo.getValueInfo();
      XSDTypeWrapper wrapper = valueInfo.getTypeWrapper();

      if (value == null)
        obj = null;
      else
        obj = wrapper.fromStorage(value);

      bean.setFieldValue(entry.getSecond(), obj);
    }
  }

  /**
   * Creates or finds one bean per entity or reference element, keyed by element id. An existing
   * bean found by public id is reused, and is an error when errorOnDuplicates is set and the
   * element is not a reference. A missing reference falls back to a retired row for retireable
   * types and is otherwise an error. A missing non-reference gets a new bean. All errors are
   * gathered and thrown together after the loop.
   */
  @SuppressWarnings("unchecked")
  private static Map<String, KeyableBean> loadPublicIds(Graph graph, boolean errorOnDuplicates, boolean isRestore, Map<String, Pair<String, String>> typekeyId2Code, EntityBundle bundle)
  {
    List<String> errors = new ArrayList<>();
    CoreFinder finder = PLDependencies.getCoreFinder();
    Map<String, KeyableBean> id2Bean = new HashMap<>();
    for (String id : graph.getElementIds())
    {
      Element el = graph.getElement(id);
      if (el.isTypeKey())
      {
        String code = el.getAttribute(TYPEKEY_CODE_ATTRIB);
        String type = el.getAttribute(TYPEKEY_TYPE_ATTRIB);
        // Keeps only the type and code; typekey elements get no bean.
        typekeyId2Code.put(id, new Pair<String, String>(type, code));
        continue;
      }
      boolean isReference = el.isReference();
      String itypeName = el.getEntityTypeName();
      IEntityType itype = (IEntityType) TypeSystem.getByFullNameIfValid(itypeName);
      if (itype == null)
      {
        errors.add("Could not find type '" + itypeName + "'");
        // An unknown type name is reported, and the element is left out of the map.
        continue;
      }

      String publicId = el.getPublicId();
      KeyableBean bean = (KeyableBean) finder.baseFindByPublicId(itype, publicId);
      if (bean == null)
      {
        IColumnPropInfoInternal column = (IColumnPropInfoInternal) Sourceable.PUBLICID_DYNPROP.get(itype);
        if (isReference)
        {
          if (itype.isRetireable())
          {
            Query q = new Query(itype);
            q.compare((IColumnPropertyInfo)column, Relop.Equals, publicId);
            q.withFindRetired(true);
            IQueryBeanResult<? extends EditableRetireable> result = q.select();
            // When several rows share the public id, sorting on the retired column makes the first
            // result the one with the smallest retired value.
            result.orderBy(EditableRetireable.RETIRED_DYNPROP.get(itype));
            bean = (KeyableBean) result.getFirstResult();
          }

          if (bean == null)
          {
            errors.add("No " + itypeName + "[" + publicId + "] '" + el.getDisplayName() + "'");
          }
        }
        else
        {
          if (isRestore)
          {
            bean = (KeyableBean) BeanProxy.newRestoredBeanInstance(itype, bundle);
          }
          else
          {
            bean = (KeyableBean) BeanProxy.newBeanInstanceForImport(itype, bundle);
          }
          // Sets the public id on the new bean so it matches its source element.
          bean.setFieldValue(column.asColumn(), publicId);
        }
      }
      else
      {
        if (errorOnDuplicates && !isReference)
        {
          errors.add(itypeName + "[" + publicId + "] already exists");
        }
      }
      
      // A reference that was not found is mapped to null here, but its error makes the method
      // throw before the map is returned.
      id2Bean.put(id, bean);
    }

    if (!errors.isEmpty())
      throw new RuntimeException(errors.toString());

    return id2Bean;
  }

  /**
   * Emits only the types belonging to the chosen schema; finish is called even when no type
   * matched.
   */
  private static void generateSchema(Schema which, SchemaHandler handler)
  {
    Set<IEntityType> types = getEntityTypes();

    final TableGraph dg = PLDependencies.getDomainGraphSupport().getDomainGraph();

    for (IEntityType type : types)
    {
      if (which == Schema.Domain && dg.getTableByType(type) != null)
        createSchemaElement(type, handler);

      if (which == Schema.Other && dg.getTableByType(type) == null)
        createSchemaElement(type, handler);
    }

    handler.finish();
  }

  private static Set<IEntityType> getEntityTypes()
  {
    // Sorting by name gives a stable output order; a TreeSet would keep only one of two types with
    // the same name.
    Set<IEntityType> types = new TreeSet<IEntityType>(new Comparator<IEntityType>()
    {
      public int compare(IEntityType lhs, IEntityType rhs)
      {
        return lhs.getName().compareTo(rhs.getName());
      }
    });

    for (IEntityType et : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes())
    {
      // Only persistent, non-view types backed by a non-temporary table are described.
      if (et.isPersistent() && !et.isViewEntity())
      {
        TableMetadata tm = TableMetadata.getTableMetadata(et);
        if (!tm.isTempTable())
        {
          types.add(et);
        }
      }
    }
    return types;
  }

  /**
   * Only properties declared on this type itself are described; inherited ones are skipped.
   * Properties are visited in name order, so attribute order is stable.
   */
  private static void createSchemaElement(IEntityType type, SchemaHandler handler)
  {
    handler.startType(type);

    TreeSet<IPropertyInfo> propertyInfos =
        new TreeSet<IPropertyInfo>(new Comparator<IPropertyInfo>()
    {
      public int compare(IPropertyInfo lhs, IPropertyInfo rhs)
      {
        return lhs.getName().compareTo(rhs.getName());
      }
    });

    propertyInfos.addAll(type.getTypeInfo().getProperties());

    for (IPropertyInfo pi : propertyInfos)
    {
      if (pi instanceof IEntityPropertyInfo && pi.getOwnersType().equals(type))
      {
        // ID, PublicID, ArchivePartition and Subtype get no attribute.
        if (isPropertyNotArchived(pi))
          continue;
        IType childType = pi.getFeatureType();
        if (pi instanceof IColumnPropertyInfo)
        {
          final IColumnPropertyInfo cpi = (IColumnPropertyInfo) pi;
          boolean nullable = cpi.allowNullValue();

          if (!cpi.isDenorm()) {
            // The default value is read through the internal interface without an instanceof
            // check, unlike the encrypted flag below.
            Object defaultValueObj = ((IEntityPropInfoInternal)pi).getDefaultValue();
            boolean encrypted = (cpi instanceof IEntityPropInfoInternal && ((IEntityPropInfoInternal)cpi).isEncrypted());
            // Strings use the encoded-string type and keep their default value unconverted.
            if (IJavaType.STRING.equals(cpi.getFeatureType())) {
              handler.createAttribute(pi, nullable, (String) defaultValueObj, EncodedStringTypeWrapper.QNAME, null, null,
                  encrypted ? ImportingUtil.ENCRYTPED_ATTRIB : null, "true");
              continue;
            }
            
            // Other column types map to an XSD built-in wrapper, whose toStorage turns the default
            // value into its string form.
            XSDNodeTypeInfo typeInfo = XSDBuiltInTypeFactory.getWrapperTypeByXSDIntrinsicTypeName(childType.getName());
            if (typeInfo != null) {
              String defaultValue;
              if (defaultValueObj == null)
                defaultValue = null;
              else {
                XSDTypeWrapper typeWrapper = typeInfo.getValueInfo().getTypeWrapper();
                defaultValue = (String)typeWrapper.toStorage(defaultValueObj);
              }
              QName typeQName = typeInfo.getValueInfo().getBaseType();
              String typeName = XSDBuiltInTypeFactory.getWrapperTypeName(typeQName);
          
              // The feature type is passed only when its name differs from the wrapper type name
              // for the base XSD type.
              handler.createAttribute(pi, nullable, defaultValue, typeQName,
                  childType.getName().equals(typeName) ? null : childType, null, 
                  encrypted ? ImportingUtil.ENCRYTPED_ATTRIB : null, "true");
              continue;
            }
            
            // A column type with no XSD wrapper is recorded as an error rather than thrown, so
            // generation continues with the next property.
            handler.getErrors().add(type.getRelativeName() + "." + pi.getName() + " is not simple type -- " + childType);

          }
        }
        else if (pi instanceof ILinkPropertyInfo)
        {
          final ILinkPropertyInfo ilpi = (ILinkPropertyInfo) pi;
          if (ilpi.isVirtual())
          {
            // A virtual link is always nullable and prohibited, and carries the target type name.
            handler.createAttribute(pi, true, null,
                ImportingUtil.ID_REF_TYPE, null, null, 
                ImportingUtil.GW_ITYPE_ATTRIB, childType.getName(), ImportingUtil.USE_ATTRIB, ImportingUtil.PROHIBITED_USAGE);
          }
          else
          {
            // A stored link is an IDREF whose nullability follows the property, and carries the
            // target entity type.
            handler.createAttribute(pi, (((ILinkPropertyInfo) pi).allowNullValue()), null,
                ID_REF_TYPE, null, null,
                GW_ITYPE_ATTRIB, childType.getName());
          }
        }
        else if (pi instanceof ITypekeyPropertyInfo)
        {
          // A typekey is an IDREF to a typekey element, and its default value is given as the
          // typekey code.
          TypeKey defaultValue = ((ITypekeyPropertyInfo) pi).getDefaultValue();
          String defaultStringValue = defaultValue == null ? null : defaultValue.getCode();
          handler.createAttribute(pi, (((ITypekeyPropertyInfo) pi).allowNullValue()), defaultStringValue,
              ID_REF_TYPE, null, null,
              GW_ITYPE_ATTRIB, childType.getName());
        }
        else if (pi instanceof IArrayPropertyInfo)
        {
          IArrayPropertyInfo api = (IArrayPropertyInfo)pi;
          // Other arrays become a prohibited IDREFS attribute, typed by the array's component
          // entity type.
          if (api instanceof IArrayPropInfoInternal && (((IArrayPropInfoInternal)api).isOneToOneArray() || ((IArrayPropInfoInternal)api).isEdgeFKArray()))
            ; // one-to-one and edge foreign key arrays get no attribute
          else {
            handler.createAttribute(api, true, null,
                ID_REFS_TYPE, null, null, 
                ImportingUtil.GW_ITYPE_ATTRIB, api.getComponentEntityType().getName(), ImportingUtil.USE_ATTRIB, ImportingUtil.PROHIBITED_USAGE);
          }
        }
        else if (pi instanceof IComponentRefPropertyInfo)
        {
          // no-op
        }
        else
          handler.getErrors().add(type.getRelativeName() + "." + pi.getName() + " is an unknown entity property info type " + pi.getClass());
      }
    }

    handler.endType();
  }

  /**
   * Matches by name alone, so a property with one of these names is excluded on every type.
   */
  public static boolean isPropertyNotArchived(IPropertyInfo pi)
  {
    return NOT_ARCHIVED_PROPERTIES.contains(pi.getName());
  }

  static final Set<String> NOT_ARCHIVED_PROPERTIES;

  /**
   * Built once from the ID, PublicID and ArchivePartition property names plus the literal
   * "Subtype", then made unmodifiable.
   */
  static
  {
    Set<String> notArchivedProperties = new HashSet<String>();
    notArchivedProperties.add(KeyableBean.ID_DYNPROP.getPropertyName().toString());
    notArchivedProperties.add(KeyableBean.PUBLICID_DYNPROP.getPropertyName().toString());
    notArchivedProperties.add(Extractable.ARCHIVEPARTITION_DYNPROP.getPropertyName().toString());
    notArchivedProperties.add("Subtype");
    NOT_ARCHIVED_PROPERTIES = Collections.unmodifiableSet(notArchivedProperties);
  }

}
