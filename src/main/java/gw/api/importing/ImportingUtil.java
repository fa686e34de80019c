/*
 * Maps an element graph read from an import document onto persistent beans in a bundle, and builds
 * the XSD that describes every exportable entity type. processImport first resolves each element
 * id to an existing, referenced or newly created bean through loadPublicIds. It then copies
 * attributes onto the beans it writes, sets currency amounts in a second pass, and finally
 * reconnects cross-graph links by public id. Schema generation walks the sorted persistent entity
 * types and feeds each property a type declares to a SchemaHandler, which yields either an
 * XmlElement or a byte stream. Encryption and getDecryption share an indexed, escaped text body,
 * so each encrypted column value travels as a numeric key into one encrypted string.
 */
package gw.api.importing;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.entity.type2.ITypekeyPropertyInfoDataInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.query.CoreFinder;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.xml.PLXSDTypeProvider;

import entity.EffDated;
import entity.EffDatedBranch;
import entity.Extractable;
import entity.KeyableBean;
import entity.Retireable;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.importing.graph.CrossGraphInfo;
import gw.api.importing.graph.CrossGraphLinkInfo;
import gw.api.importing.graph.Element;
import gw.api.importing.graph.Graph;
import gw.api.importing.importing.util;
import gw.api.locale.DisplayKey;
import gw.api.util.DateUtil;
import gw.api.util.StringUtil;
import gw.api.util.TypeUtil;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.entity.ITypeList;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.internal.xml.XmlSchemaAccessImpl;
import gw.internal.xml.XmlSchemaTypeToJavaTypeMappings;
import gw.internal.xml.XmlSimpleValueInternals;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.internal.xml.xsd.typeprovider.XmlSchemaTypeToGosuTypeMappings;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWSAXParserFactory;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.plugin.util.IEncryption;
import gw.util.concurrent.LockingLazyVar;
import gw.xml.TypeRef;
import gw.xml.XmlElement;
import gw.xml.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class ImportingUtil {

  /**
   * IDREF and IDREFS are the schema types given to link, typekey and array attributes, whose
   * values are element ids within the same document.
   */
  private static final QName ID_REF_TYPE = new QName("http://www.w3.org/2001/XMLSchema", "IDREF", "xs");
  private static final QName ID_REFS_TYPE = new QName("http://www.w3.org/2001/XMLSchema", "IDREFS", "xs");

  /**
   * LONG_TYPE is used for effective-dated links and fixed ids, which carry a numeric fixed id
   * instead of an element id. STRING_TYPE picks out non-string columns whose schema type is
   * xs:string, which also get an encrypted companion attribute.
   */
  public static final QName LONG_TYPE = new QName("http://www.w3.org/2001/XMLSchema", "long", "xs");
  public static final QName STRING_TYPE = new QName("http://www.w3.org/2001/XMLSchema", "string", "xs");
  /**
   * USE_ATTRIB with PROHIBITED_USAGE is attached to virtual links and arrays, so their attributes
   * are declared in the schema but may not appear in a document.
   */
  public static final QName USE_ATTRIB = new QName("http://www.w3.org/2001/XMLSchema", "use", "xs");
  public static final String PROHIBITED_USAGE = "prohibited";
  public static final String REQUIRED_USAGE = "required";

  /**
   * Qualified names in this namespace tag generated schema attributes. GW_ITYPE_ATTRIB carries the
   * target type name of links, typekeys and arrays, and GW_ENCODED_STRING_ATTRIB is the schema
   * type given to every string column.
   */
  public static final String GW_XSD_NS = "http://elnovio.com/xsd";
  private static final String GW_XSD_NS_PREFIX = "gw";
  static final QName GW_TYPE_ATTRIB = new QName(GW_XSD_NS, "type", GW_XSD_NS_PREFIX);
  static final QName GW_DEPRECATED_ATTRIB = new QName(GW_XSD_NS, "deprecated", GW_XSD_NS_PREFIX);
  private static final String ITYPE_NAME = "itype";
  public static final QName GW_ITYPE_ATTRIB = new QName(GW_XSD_NS, ITYPE_NAME, GW_XSD_NS_PREFIX);
  public static final String ITYPE_TYPE = GW_XSD_NS_PREFIX + ":" + ITYPE_NAME;
  private static final QName GW_ENCODED_STRING_ATTRIB = new QName(GW_XSD_NS, "encoded-string", GW_XSD_NS_PREFIX);

  /**
   * The importing namespace holds the envelope, referenced-entity and typekey element names, and
   * the extra annotations for default value, encryption flag, domain type and cross-domain public
   * id field name.
   */
  public static final String GW_IMPORTING_NS = "http://elnovio.com/importing";
  private static final String GW_IMPORTING_NS_PREFIX = "i";
  public static final QName DEFAULT_VALUE_ATTRIB = new QName(GW_IMPORTING_NS, "default-value", GW_IMPORTING_NS_PREFIX);
  public static final QName ENCRYTPED_ATTRIB = new QName(GW_IMPORTING_NS, "is-encrypted", GW_IMPORTING_NS_PREFIX);
  public static final QName DOMAIN_TYPE_ATTRIB = new QName(GW_IMPORTING_NS, "domain-type", GW_IMPORTING_NS_PREFIX);
  public static final QName CROSS_DOMAIN_PUBLICID_ATTRIB = new QName(GW_IMPORTING_NS, "cross-domain-publicid", GW_IMPORTING_NS_PREFIX);

  private static final String ENTITY_NAME = "entity";
  /**
   * Each element kind has both a qualified name and a prefixed string form, for example i:entity.
   */
  static final QName ENTITY_TYPE_QNAME = new QName(GW_IMPORTING_NS, ENTITY_NAME, GW_IMPORTING_NS_PREFIX);
  public static final String ENTITY_TYPE = GW_IMPORTING_NS_PREFIX + ":" + ENTITY_NAME;

  public static final String ENVELOPE_NAME = "import";
  public static final QName ENVELOPE_EL = new QName(GW_IMPORTING_NS, ENVELOPE_NAME, GW_IMPORTING_NS_PREFIX);
  public static final String ENVELOPE_QNAME_STR = GW_IMPORTING_NS_PREFIX + ":" + ENVELOPE_NAME;

  private static final String REFERENCED_ENTITY_NAME = "referenced-entity";
  static final QName REFERENCE_EL = new QName(GW_IMPORTING_NS, REFERENCED_ENTITY_NAME, GW_IMPORTING_NS_PREFIX);
  public static final String REFERENCE_TYPE = GW_IMPORTING_NS_PREFIX + ":" + REFERENCED_ENTITY_NAME;

  private static final String TYPEKEY_NAME = "typekey";
  public static final QName TYPEKEY_EL = new QName(GW_IMPORTING_NS, TYPEKEY_NAME, GW_IMPORTING_NS_PREFIX);
  public static final String TYPEKEY_TYPE = GW_IMPORTING_NS_PREFIX + ":" + TYPEKEY_NAME;

  private static final String ENCRYPTION_NAME = "encryption";
  public static final QName ENCRYPTION_EL = new QName(GW_IMPORTING_NS, ENCRYPTION_NAME, GW_IMPORTING_NS_PREFIX);
  public static final String ENCRYPTION_TYPE = GW_IMPORTING_NS_PREFIX + ":" + ENCRYPTION_NAME;

  public static final String ENCRYPTED_ATTRIBNAME_SUFFIX = "_Encrypted";
  public static final String ENCRYPTION_IDENTIFIER_ATTRIB = "identifier";

  /**
   * processImportEntity skips public-id, db-id, Fixed and id because they identify the element
   * rather than set fields. loadPublicIds reads them to find or build the bean.
   */
  public static final String ID_ATTRIB = "id";
  public static final String RETIRED_ATTRIB = "retired";
  public static final String PUBLIC_ID_ATTRIB = "public-id";
  public static final String FIXED_ID_ATTRIB = "Fixed";
  public static final String DATABASE_ID_ATTRIB = "db-id";
  public static final String DISPLAY_NAME_ATTRIB = "display-name";
  public static final String REFERENCE_TYPE_ATTRIB = "type";

  /**
   * A typekey element stores the typelist name under type and the code under code. loadPublicIds
   * keeps both in typekeyId2Code, keyed by the element id.
   */
  public static final String TYPEKEY_TYPE_ATTRIB = "type";
  public static final String TYPEKEY_CODE_ATTRIB = "code";

  /**
   * Counts as set only when its value is exactly "true" or "1" (see isToBeRetired). Such an
   * element must match a stored bean, and a matching non-reference bean is deleted from the
   * bundle.
   */
  public static final String DELETED_FLAG_ATTRIB = "to-be-retired";

  public static final String PLATFORM_MAJOR_VER_ATTRIB = "platform-major";
  public static final String PLATFORM_MINOR_VER_ATTRIB = "platform-minor";
  public static final String APP_MAJOR_VER_ATTRIB = "application-major";
  public static final String APP_MINOR_VER_ATTRIB = "application-minor";
  public static final String EXTENSION_VER_ATTRIB = "extension";
  public static final String IMPORTING_VER_ATTRIB = "importing-schema-version";

  /**
   * SUB_CHAR opens and closes an escape that holds a character's decimal code in encode and
   * decode. JOIN ends each piece of the body that finishExport builds.
   */
  public static final char SUB_CHAR = '%';
  public static final char JOIN = '\n';

  /**
   * Returned by getDecryption when no encryption applies; the value passed in is then the stored
   * value itself and is handed back unchanged.
   */
  public static final DecryptProvider NO_ENCRYPTION = new DecryptProvider() {
    @Override
    public String decryptValue(final String encryptedValue) {
      return encryptedValue;
    }
  };

  /**
   * Collects the plain values of encrypted columns during an export into one ordered list, and
   * each value is replaced by its list index. finishExport then encrypts the whole list as one
   * string. A single instance must see every encryptValue call of an export before finishExport,
   * because the indexes it returns only mean something in that final body.
   */
  static class Encryption {

    /**
     * Holds label pieces and encoded values in the exact order that getDecryption indexes them
     * after splitting on JOIN.
     */
    private final List<String> _strings = new ArrayList<>();
    private final IEncryption plugin;

    Encryption(IEncryption plugin) {
      this.plugin = plugin;
    }

    /**
     * Whenever the list size is a multiple of ten, a sanitized display name of the property is
     * added first, so labels sit at indexes 0, 10, 20 and so on and values fill the slots between.
     * Tracing it: the first call adds a label at 0 and returns "1"; the next eight calls return
     * "2" to "9"; the tenth call finds size 10, adds a label there and returns "11".
     */
    public String encryptValue(IColumnPropertyInfo propInfo, String plainText) {
      if (_strings.size() % 10 == 0) {
        _strings.add(StringUtil.sanitize(propInfo.getDisplayName()));
      }
      // The index is read before the value is added, so it names the slot the encoded value is
      // about to fill.
      String rtnStr = Integer.toString(_strings.size());
      // Escaping JOIN and SUB_CHAR inside the value keeps the later split on JOIN from cutting one
      // value into several pieces.
      String encodedStr = encode(plainText);
      _strings.add(encodedStr);
      return rtnStr;
    }

    /**
     * Puts the plugin's encryption identifier into the caller's attributes map, since
     * getDecryption needs it to look up the matching IEncryption. Every piece, the last one
     * included, is followed by JOIN, and the joined text is encrypted in one call. The result is
     * the body that getDecryption later receives.
     */
    public String finishExport(Map<String, String> attributes) {
      attributes.put(ImportingUtil.ENCRYPTION_IDENTIFIER_ATTRIB, plugin.getEncryptionIdentifier());
      StringBuilder sb = new StringBuilder();
      for (String piece : _strings) {
        sb.append(piece).append(JOIN);
      }
      return plugin.encrypt(sb.toString());
    }
  }

  /**
   * Passes the current platform, application and extension versions, together with a newly
   * generated domain schema stream, to the archive source plugin.
   */
  public static void storeSchema() {
    Plugins.get(IArchiveSource.class).storeSchema(getPlatformMajorVersion(), getPlatformMinorVersion(), getApplicationMajorVersion(), getApplicationMinorVersion(), getExtensionVersion(), generateDomainSchema());
  }

  /**
   * The cast through Object makes the compiler accept the raw cast whatever static type
   * SchemaAccess is declared with.
   */
  static final LockingLazyVar<XmlSchemaAccessImpl<gw.xsd.w3c.xmlschema.Schema>> IMPORTING_XSD = new LockingLazyVar<XmlSchemaAccessImpl<gw.xsd.w3c.xmlschema.Schema>>() {
    @Override
    protected XmlSchemaAccessImpl<gw.xsd.w3c.xmlschema.Schema> init() {
      return (XmlSchemaAccessImpl) (Object) util.SchemaAccess;
    }
  };

  static final LockingLazyVar<XmlSchemaAccessImpl<gw.xsd.w3c.xmlschema.Schema>> GW_XSD = new LockingLazyVar<XmlSchemaAccessImpl<gw.xsd.w3c.xmlschema.Schema>>() {
    @Override
    protected XmlSchemaAccessImpl<gw.xsd.w3c.xmlschema.Schema> init() {
      return (XmlSchemaAccessImpl) gw.xsd.gw.gw_schema_additions.util.SchemaAccess;
    }
  };

  /**
   * The schema version strings and raw bytes below are all read from the two schema access holders
   * above, so asking for any of them first resolves its holder.
   */
  private static final LockingLazyVar<String> IMPORTING_XSD_VERSION = new LockingLazyVar<String>() {
    @Override
    protected String init() {
      return IMPORTING_XSD.get().getSchema().getVersion();
    }
  };

  private static final LockingLazyVar<String> GW_XSD_VERSION = new LockingLazyVar<String>() {
    @Override
    protected String init() {
      return GW_XSD.get().getSchema().getVersion();
    }
  };

  /**
   * Raw bytes of the importing schema resource. getImportingSchema wraps them in a new stream on
   * each call, so every caller reads from the start.
   */
  public static final LockingLazyVar<byte[]> IMPORTING_XSD_BYTES = new LockingLazyVar<byte[]>() {
    @Override
    protected byte[] init() {
      return IMPORTING_XSD.get().getSchemaIndex().getSchemaResource().getRawBytes();
    }
  };

  public static final LockingLazyVar<byte[]> GW_XSD_BYTES = new LockingLazyVar<byte[]>() {
    @Override
    protected byte[] init() {
      return GW_XSD.get().getSchemaIndex().getSchemaResource().getRawBytes();
    }
  };

  /**
   * DOMAIN and REFERENCE depend on the domain graph, and UNDEFINED means there is none; see
   * getEntityDomainType.
   */
  public enum EntityDomainType {
    DOMAIN, REFERENCE, UNDEFINED };

  private ImportingUtil() {
  }

  /**
   * Each version getter reads the metadata properties when called. createImportNamespace and
   * storeSchema combine all five.
   */
  public static int getApplicationMajorVersion() {
    return MetadataDependencies.getMetadataProperties().getApplicationMajorVersion();
  }

  public static int getApplicationMinorVersion() {
    return MetadataDependencies.getMetadataProperties().getApplicationMinorVersion();
  }

  public static int getPlatformMajorVersion() {
    return MetadataDependencies.getMetadataProperties().getPlatformMajorVersion();
  }

  public static int getPlatformMinorVersion() {
    return MetadataDependencies.getMetadataProperties().getPlatformMinorVersion();
  }

  public static int getExtensionVersion() {
    return MetadataDependencies.getMetadataProperties().getExtensionsVersion();
  }

  /**
   * Builds the namespace from a fixed host prefix, the application code and the version string
   * from formatVersionString, with a slash after each of the last two parts.
   * getDomainSchemaNamespace appends "domain" to it.
   */
  public static String createImportNamespace() {
    String prefix = "http://elnovio.com/" + Version.getAppCode() + "/";
    return prefix + formatVersionString(
        getPlatformMajorVersion(),
        getPlatformMinorVersion(),
        getApplicationMajorVersion(),
        getApplicationMinorVersion(),
        getExtensionVersion()) + "/";
  }

  /**
   * Zero-pads each number to a fixed minimum width behind fixed markers; for example (9, 0, 10, 2,
   * 15) gives p09_00000_a10_00002_00015. Wider numbers are written in full, so a platform major of
   * 123 yields p123 and is not cut.
   */
  public static String formatVersionString(int majorVersion, int minorVersion, int appMajorVersion, int appMinorVersion, int extensionVersion) {
    StringBuilder sb = new StringBuilder("p");
    appendDigits(sb, majorVersion, 2);
    sb.append("_");
    appendDigits(sb, minorVersion, 5);
    sb.append("_a");
    appendDigits(sb, appMajorVersion, 2);
    sb.append("_");
    appendDigits(sb, appMinorVersion, 5);
    sb.append("_");
    appendDigits(sb, extensionVersion, 5);
    return sb.toString();
  }

  /**
   * Takes the padding from the five-zero literal; value 7 with minDigits 5 appends "0000" and then
   * "7", giving "00007". The padding can be at most five characters, which holds for any width up
   * to six because every number has at least one digit.
   */
  private static void appendDigits(StringBuilder sb, int value, int minDigits) {
    String digits = Integer.toString(value);
    if (minDigits > digits.length()) {
      sb.append("00000", 0, minDigits - digits.length());
    }
    sb.append(digits);
  }

  public static InputStream getImportingSchema() {
    return new ByteArrayInputStream(IMPORTING_XSD_BYTES.get());
  }

  public static String getImportingSchemaVersion() {
    return IMPORTING_XSD_VERSION.get();
  }

  public static InputStream getGWAdditionsSchema() {
    return new ByteArrayInputStream(GW_XSD_BYTES.get());
  }

  public static String getGWAdditionsSchemaVersion() {
    return GW_XSD_VERSION.get();
  }

  /**
   * Runs the shared schema walk with a handler that builds an XmlElement under the prefix d in the
   * domain namespace. generateDomainSchema does the same walk but returns the output as a stream.
   */
  public static XmlElement generateDomainSchemaXmlElement() {
    String domainNamespace = getDomainSchemaNamespace();
    SchemaHandlerXmlElement handler = new SchemaHandlerXmlElement("d", domainNamespace);
    generateOneSchema(handler);
    return handler.getSchema();
  }

  public static String getDomainSchemaNamespace() {
    String namespace = createImportNamespace();
    return namespace + "domain";
  }

  /**
   * Like each deprecated schema method here, this resolves to the single domain schema.
   */
  @Deprecated
  public static XmlElement generateOtherSchemaXmlElement() {
    return generateDomainSchemaXmlElement();
  }

  public static InputStream generateDomainSchema() {
    String domainNamespace = getDomainSchemaNamespace();
    SchemaHandlerXmlWriter handler = new SchemaHandlerXmlWriter("d", domainNamespace);
    generateOneSchema(handler);
    return handler.getInputStream();
  }

  @Deprecated
  public static InputStream generateOtherSchema() {
    return generateDomainSchema();
  }

  @Deprecated
  public static String getOtherSchemaNamespace() {
    return getDomainSchemaNamespace();
  }

  @Deprecated
  public static String getNamespaceFor(String entityType) {
    return getDomainSchemaNamespace();
  }

  @Deprecated
  public static Schema getWhichSchema(final IEntityType type) {
    return Schema.Domain;
  }

  /**
   * Without domain graph support the answer is UNDEFINED. Otherwise a type that has a table in the
   * domain graph is DOMAIN and any other type is REFERENCE.
   */
  public static EntityDomainType getEntityDomainType(IEntityType type) {
    DomainGraphSupport dgs = PLDependencies.getDomainGraphSupport();
    return dgs != null ?
        dgs.getDomainGraph().getTableByType(type) != null ?
            EntityDomainType.DOMAIN :
            EntityDomainType.REFERENCE :
        EntityDomainType.UNDEFINED;
  }

  /**
   * Parsers come from the non-validating factory, so documents are read without being checked
   * against the schema generated here.
   */
  public static SAXParser getSaxParser() throws SAXException, ParserConfigurationException {
    return GWSAXParserFactory.getNonValidatingSaxParserFactory().newSAXParser();
  }

  /**
   * A null or empty identifier, or one for which the encryption manager returns nothing, leaves
   * values as they are through NO_ENCRYPTION. Otherwise the body is decrypted once up front, and
   * the returned provider turns each key into an index into the resulting pieces.
   */
  public static DecryptProvider getDecryption(final String body, String encryptionIdentifier) {
    IEncryption encryption = encryptionIdentifier == null || encryptionIdentifier.length() == 0 ?
        null :
        PLDependencies.getEncryptionManager().getEncryptionById(encryptionIdentifier);

    if (encryption == null) {
      return NO_ENCRYPTION;
    }

    String bodyAsString = encryption.decrypt(body);

    // finishExport ends every piece with JOIN, including the last one. split with a negative limit
    // keeps empty pieces, so index n here is the same piece as _strings.get(n) at export time, and
    // the extra empty entry after the final JOIN is never used. The
    // indexes only stay aligned while no stored piece contains JOIN.
    final String[] strings = bodyAsString.split(JOIN + "", -1);
    return new DecryptProvider() {
      @Override
      public String decryptValue(final String key) {
        // The key is the decimal index that encryptValue returned. A non-numeric key makes
        // parseInt throw, and an index past the end throws an array bounds exception.
        String encodedStr = strings[Integer.parseInt(key)];
        return decode(encodedStr);
      }
    };

  }

  /**
   * Replaces each JOIN and SUB_CHAR with SUB_CHAR, the character's decimal code and SUB_CHAR
   * again; every other character is copied unchanged. For example "a%b" becomes "a%37%b", and a
   * line break becomes "%10%". Both escaped codes are two digits long, which decode relies on.
   */
  private static String encode(final String plainText) {
    StringBuilder rtn = new StringBuilder();
    for (char ch : plainText.toCharArray()) {
      switch (ch) {
        case JOIN:
        case SUB_CHAR:
          rtn.append(SUB_CHAR).append(Integer.toString(ch)).append(SUB_CHAR);
          break;
        default:
          rtn.append(ch);
      }
    }
    return rtn.toString();
  }

  /**
   * Reads an escape as exactly two digits after SUB_CHAR, then skips those digits plus the closing
   * SUB_CHAR, three characters in all. Tracing "a%37%b": 'a' is copied, "37" parses to '%', i
   * moves past "37%", and 'b' is copied, giving "a%b".
   */
  private static String decode(final String encodedStr) {
    StringBuilder rtn = new StringBuilder();
    final char[] chars = encodedStr.toCharArray();
    int i = 0;
    while (i != chars.length) {
      char ch = chars[i++];
      if (ch != SUB_CHAR) {
        rtn.append(ch);
      } else {
        String num = new String(chars, i, 2);
        i += 3;
        rtn.append(Character.toChars(Integer.parseInt(num)));
      }
    }
    return rtn.toString();
  }

  /**
   * Plain import: existing beans are never overwritten, a public id already in the database is an
   * error only when errorOnDuplicates is true, and new beans are built through the import factory
   * rather than the restore path.
   */
  public static Map<String, KeyableBean> processImport(final Graph graph,
                                                       final boolean errorOnDuplicates,
                                                       final Bundle bundle) {
    return processImport(graph, new ImportingUtilHelper() {
        @Override
        public boolean duplicateIsOkay(final KeyableBean bean) {
          return !errorOnDuplicates;
        }

        @Override
        public boolean overrideDatabase(final KeyableBean bean) {
          return false;
        }

        @Override
        public EffDatedBranch getEffDatedBranchContext() {
          return null;
        }

        // The db-id attribute is dropped in this mode.
        @Override
        public void setIdOnBean(final KeyableBean bean, final String id) {
          // nothing
        }

        @Override
        public boolean excludeFromReferenceEntity(IEntityType entityType) {
          return false;
        }

        @Override
        public boolean handleVirtualLink(ILinkPropertyInfo propertyInfo) {
          return false;
        }
      },
      false /*isRestore*/, bundle.getBundle());
  }

  /**
   * Update mode accepts matches already in the database. Because overrideDatabase returns true,
   * loadPublicIds adds each match to the bundle and processImport rewrites its fields from the
   * element.
   */
  public static Map<String, KeyableBean> processUpdate(final Graph graph,
                                                       final Bundle bundle) {
    return processImport(graph, new ImportingUtilHelper() {
        @Override
        public boolean duplicateIsOkay(final KeyableBean bean) {
          return true;
        }

        @Override
        public boolean overrideDatabase(final KeyableBean bean) {
          return true;
        }

        @Override
        public EffDatedBranch getEffDatedBranchContext() {
          return null;
        }

        @Override
        public void setIdOnBean(final KeyableBean bean, final String id) {
          // nothing
        }

        @Override
        public boolean excludeFromReferenceEntity(IEntityType entityType) {
          return false;
        }

        @Override
        public boolean handleVirtualLink(ILinkPropertyInfo propertyInfo) {
          return false;
        }
      },
      false /*isRestore*/, bundle.getBundle());
  }

  /**
   * Restore mode rejects any element whose public id already exists and builds new beans through
   * the restore path. With no branch supplied, an effective-dated type fails there with
   * IllegalStateException.
   */
  public static Map<String, KeyableBean> processRestore(final Graph graph,
                                                       final Bundle bundle) {
    return processImport(graph, new ImportingUtilHelper() {
        @Override
        public boolean duplicateIsOkay(final KeyableBean bean) {
          return false;
        }

        @Override
        public boolean overrideDatabase(final KeyableBean bean) {
          return false;
        }

        @Override
        public EffDatedBranch getEffDatedBranchContext() {
          return null;
        }

        @Override
        public void setIdOnBean(final KeyableBean bean, final String id) {
          // nothing
        }

        @Override
        public boolean excludeFromReferenceEntity(IEntityType entityType) {
          return false;
        }

        @Override
        public boolean handleVirtualLink(ILinkPropertyInfo propertyInfo) {
          return false;
        }
      },
      true /*isRestore*/, bundle.getBundle());
  }

  /**
   * Migration builds beans through the restore path like processRestore, but, like processImport,
   * lets errorOnDuplicates decide whether an existing match is an error.
   */
  public static Map<String, KeyableBean> processMigration(final Graph graph,
                                                          final boolean errorOnDuplicates,
                                                          final Bundle bundle) {
    return processImport(graph, new ImportingUtilHelper() {
        @Override
        public boolean duplicateIsOkay(final KeyableBean bean) {
          return !errorOnDuplicates;
        }

        @Override
        public boolean overrideDatabase(final KeyableBean bean) {
          return false;
        }

        @Override
        public EffDatedBranch getEffDatedBranchContext() {
          return null;
        }

        @Override
        public void setIdOnBean(final KeyableBean bean, final String id) {
          // nothing
        }

        @Override
        public boolean excludeFromReferenceEntity(IEntityType entityType) {
          return false;
        }

        @Override
        public boolean handleVirtualLink(ILinkPropertyInfo propertyInfo) {
          return false;
        }
      },
      true /*isRestore*/, bundle.getBundle());
  }

  /**
   * loadPublicIds must resolve every element before any field is set, because link attributes are
   * resolved by looking up their element ids in id2Bean. Fields are then copied in graph order,
   * currency amounts follow once every written bean has its other fields, and cross-graph links
   * come last because they read public id fields set while copying. The returned map runs from
   * element id to bean in graph order, without typekey elements or beans deleted as to-be-retired.
   */
  public static Map<String, KeyableBean> processImport(Graph graph,
                                                       final ImportingUtilHelper helper,
                                                       final boolean isRestore,
                                                       final Bundle bundle) {
    // loadPublicIds fills this with element id to (typelist name, code) for each typekey element,
    // and processImportEntity uses it to resolve typekey attributes.
    Map<String, Pair<String, String>> typekeyId2Code = new HashMap<>();
    Map<String, KeyableBean> id2Bean = loadPublicIds(graph, helper, isRestore, typekeyId2Code, bundle);
    // Maps an element id to the currency-amount properties, with raw values, that
    // processImportEntity deferred for that bean.
    Map<String, List<Pair<IEntityPropertyInfo, String>>> secondPasses = new HashMap<>();

    CrossGraphInfo crossGraphInfo = graph.getCrossGraphInfo();
    // owner entity type name -> xml ids of the beans of that type
    Map<String, Set<String>> crossGraphBeansByOwnerTypes = new HashMap<>();
    // target entity type name -> (bean public id -> xml id)
    Map<String, Map<String, String>> crossGraphBeansByTargetTypes = new HashMap<>();

    for (String id : id2Bean.keySet()) {
      Element el = graph.getElement(id);
      // Referenced elements only point at existing rows, so their fields are never written.
      if (el.isReference()) {
        continue;
      }
      KeyableBean bean = id2Bean.get(id);
      // Existing beans stay untouched unless the helper asks to override the database; in that
      // case loadPublicIds has already added them to the bundle.
      if (!bean.isNew() && !helper.overrideDatabase(bean)) {
        continue;
      }
      // Owner and target ids are gathered only for beans that are written, so cross-graph links
      // are restored only around those beans.
      if (crossGraphInfo.hasCrossGraphLinks()) {
        collectCrossGraphEntitiesByOwnerTypeAndTargetType(crossGraphInfo, id, el, crossGraphBeansByOwnerTypes, crossGraphBeansByTargetTypes);
      }

      List<Pair<IEntityPropertyInfo, String>> list = processImportEntity(id, el, bean, id2Bean, typekeyId2Code, helper);
      if (!list.isEmpty()) {
        secondPasses.put(id, list);
      }
    }
    // Runs only after every written bean has finished its first pass, which is the point of
    // deferring currency amounts.
    for (Map.Entry<String, List<Pair<IEntityPropertyInfo, String>>> mapEntry : secondPasses.entrySet()) {
      final String id = mapEntry.getKey();
      final KeyableBean bean = id2Bean.get(id);
      String publicId = bean.getPublicID();

      for (Pair<IEntityPropertyInfo, String> entry : mapEntry.getValue()) {
        IEntityPropertyInfo prop = entry.getFirst();
        try {
          String value = entry.getSecond();
          IType childType = prop.getFeatureType();
          // Only properties with a non-null mapping were deferred, so pair is not null here, and a
          // null raw value clears the field.
          Pair<QName, ? extends XmlSimpleValueFactory> pair = XmlSchemaTypeToJavaTypeMappings.javaToSchemaIfValid(TypeRef.getByName(childType.getName()));
          XmlSimpleValueFactory factory = pair.getSecond();
          Object obj = value == null ? null : factory.deserialize(value).getValue();
          bean.setFieldValue(prop, obj);
        } catch (Throwable e) {
          throw new RuntimeException(DisplayKey.get("Java.Import.ExceptionOn", bean.getIntrinsicType().getRelativeName(), id, publicId, prop.getName()), e);
        }
      }
    }

    // Cross-graph links need the public id fields written above and the complete id2Bean map, so
    // they are handled last.
    if (crossGraphInfo.hasCrossGraphLinks()) {
      restoreCrossGraphLinks(crossGraphInfo, id2Bean, crossGraphBeansByOwnerTypes, crossGraphBeansByTargetTypes);
    }

    return id2Bean;
  }

  /**
   * Copies one element's attributes onto its bean and returns the currency-amount properties it
   * deferred, each with its raw string value. Unknown attribute names and denormalized properties
   * are skipped, and property kinds other than column, link and typekey set nothing. Any failure
   * is rethrown with the entity type, element id, public id and attribute name.
   */
  private static List<Pair<IEntityPropertyInfo, String>> processImportEntity(
      final String id,
      final Element el,
      final KeyableBean bean,
      final Map<String, KeyableBean> id2Bean,
      final Map<String, Pair<String, String>> typekeyId2Code,
      final ImportingUtilHelper helper) {

    IEntityTypeInfo typeInfo = bean.getIntrinsicType().getTypeInfo_Entity();
    List<Pair<IEntityPropertyInfo, String>> secondPass = new ArrayList<>();

    String publicId = el.getAttribute(PUBLIC_ID_ATTRIB);
    for (String attribName : el.getAttributeNames()) {
      try {
        switch (attribName) {
          case PUBLIC_ID_ATTRIB:
          case DATABASE_ID_ATTRIB:
          case FIXED_ID_ATTRIB:
          case ID_ATTRIB:
            // these are discarded for new instances
            continue;
        }

        // Attribute names are property names of the bean's type, and a name with no property is
        // ignored.
        IEntityPropertyInfo prop = (IEntityPropertyInfo) typeInfo.getProperty(attribName);
        if (prop == null) {
          continue;
        }
        // Denormalized properties are left out of the schema by createSchemaElement, and values
        // for them are dropped here as well.
        if (InternalMethods.asIEntityPropInfoInternal(prop).isDenorm()) {
          continue;
        }

        String value = el.getAttribute(attribName);

        if (prop instanceof IColumnPropertyInfo) {
          Object obj = null;
          IType childType = prop.getFeatureType();
          XmlSimpleValueFactory factory = null;
          // Strings use the encoded-string factory, which matches the schema type
          // createSchemaElement gives every string column.
          if (JavaTypes.STRING().equals(childType)) {
            factory = XmlSimpleValueInternals.ENCODED_STRING_INSTANCE;
            if (value == null) {
              obj = null;
            } else {
              obj = factory.deserialize(value).getValue();
              IDataType dataType = DataTypes.get(prop);
              if (dataType != null) {
                // A string that is too long is cut rather than rejected and logged at info level;
                // with a maximum length of 10, a 14-character value keeps its first 10 characters.
                Integer maxLength = dataType.asConstrainedDataType().getLength(null, prop);
                if (maxLength != null && ((String) obj).length() > maxLength) {
                  PLLoggerCategory.IMPORT.info("On " + bean.getID().getType().getRelativeName() + " (xml id=" + id + ", public id=" + publicId + "): truncated " + prop.getName() + " to " + maxLength + " '" + obj + "'");
                  obj = ((String) obj).substring(0, maxLength);
                }
              }
            }
          } else {
            // A column type with no schema mapping leaves factory null, so the attribute is
            // skipped without an error.
            Pair<QName, ? extends XmlSimpleValueFactory> pair = XmlSchemaTypeToJavaTypeMappings.javaToSchemaIfValid(TypeRef.getByName(childType.getName()));
            if (pair != null) {
              if (pair.getSecond().equals(PLXSDTypeProvider.CURRENCY_AMOUNT_INSTANCE)) {
                // don't know the domain's currency type -- need to wait later to do these
                secondPass.add(new Pair<>(prop, value));
                continue;
              }
              factory = pair.getSecond();
              obj = value == null ? null : factory.deserialize(value).getValue();
            }
          }
          // factory stays null only when no mapping was found; a known mapping with a null value
          // clears the field.
          if (factory != null) {
            bean.setFieldValue(prop, obj);
          }
        } else if (prop instanceof ILinkPropertyInfo) {
          // Effective-dated links carry the target's fixed id as a number instead of an element
          // id, which is why the schema declares them as long.
          if (prop instanceof ILinkPropInfoInternal && ((ILinkPropInfoInternal) prop).isEffDated()) {
            // store the fixed-id of the target as a key so that persistence layers setFieldValue will do the right things
            bean.setFieldValue(prop, value == null ? null : new Key((IEntityType) prop.getFeatureType(), Long.parseLong(value)));
          } else {
            //default behavior is to skip virtual links (effdate subtype)
            ILinkPropertyInfo ilpi = (ILinkPropertyInfo) prop;
            boolean virtual = InternalMethods.asILinkPropInfoInternal(ilpi).isVirtual();
            // Virtual links are declared prohibited in the schema and are skipped here unless the
            // helper handles them.
            if (virtual && !helper.handleVirtualLink(ilpi)) {
              continue;
            }
            // The value is an element id resolved through id2Bean; an id with no entry there
            // yields null and clears the link.
            KeyableBean refBean = value == null ? null : id2Bean.get(value);
            bean.setFieldValue(prop, refBean);
          }
        } else if (prop instanceof ITypekeyPropertyInfo) {
          ITypekeyPropertyInfo itpi = (ITypekeyPropertyInfo) prop;
          TypeKey typeKey;
          if (value == null) {
            typeKey = null;
          } else {
            // The value is the element id of a typekey element, and the second half of its pair is
            // the code, which is then looked up in the property's typelist.
            String typeKeyCode = typekeyId2Code.get(value).getSecond();
            typeKey = ((ITypeList) itpi.getFeatureType()).getTypeKey(typeKeyCode);
            if (typeKey == null) {
              // the helper decides how an unknown code is reported
              helper.handleTypeCodeNotFound(typeKeyCode, itpi.getFeatureType().getRelativeName());
            }
          }
          // When the code was not found and the helper did not throw, the field is set to null.
          bean.setFieldValue(prop, typeKey);
        }
      } catch (Throwable e) {
        throw new RuntimeException(DisplayKey.get("Java.Import.ExceptionOn", bean.getIntrinsicType().getRelativeName(), id, publicId, attribName), e);
      }
    }

    PLLoggerCategory.IMPORT.debug("Imported "+bean.getID().getType().getRelativeName()+" (xml id="+id+", public id="+publicId+")");
    return secondPass;
  }

  /**
   * Records the bean under its type name, with the "entity." prefix removed (entity.Foo becomes
   * Foo), when that type owns or is the target of a cross-graph link. Owners are kept as element
   * ids and targets as public id to element id, so an owner's stored public id can later find its
   * target bean in this graph.
   */
  private static void collectCrossGraphEntitiesByOwnerTypeAndTargetType(
      final CrossGraphInfo crossGraphInfo,
      final String id,
      final Element el,
      final Map<String, Set<String>> crossGraphBeansByOwnerType,
      final Map<String, Map<String, String>> crossGraphBeansByTargetType) {

    String publicId = el.getAttribute(PUBLIC_ID_ATTRIB);
    String entityTypeName = el.getEntityTypeName().substring("entity.".length());

    List<CrossGraphLinkInfo> crossGraphLinksByOwner = crossGraphInfo.getCrossGraphLinkInfoByOwner(entityTypeName);
    if (crossGraphLinksByOwner.size() > 0) {
      Set<String> collectedIds;
      if (crossGraphBeansByOwnerType.containsKey(entityTypeName)) {
        collectedIds = crossGraphBeansByOwnerType.get(entityTypeName);
      } else {
        collectedIds = new HashSet<>();
        crossGraphBeansByOwnerType.put(entityTypeName, collectedIds);
      }
      collectedIds.add(id);
    }

    List<CrossGraphLinkInfo> crossGraphLinksByTarget = crossGraphInfo.getCrossGraphLinkInfoByTarget(entityTypeName);
    if (crossGraphLinksByTarget.size() > 0) {
      Map<String, String> collectedIds;
      if (crossGraphBeansByTargetType.containsKey(entityTypeName)) {
        collectedIds = crossGraphBeansByTargetType.get(entityTypeName);
      } else {
        collectedIds = new HashMap<>();
        crossGraphBeansByTargetType.put(entityTypeName, collectedIds);
      }
      collectedIds.put(publicId, id);
    }
  }

  /**
   * Owners are handled before targets, and both passes clear the public id field whenever they set
   * a link, so a restored link does not keep its public id.
   */
  private static void restoreCrossGraphLinks(CrossGraphInfo crossGraphInfo,
                                             Map<String, KeyableBean> id2Bean,
                                             Map<String, Set<String>> crossGraphBeansByOwnerType,
                                             Map<String, Map<String, String>> crossGraphBeansByTargetType) {
    // set links on imported owners, looking the target up in the graph first, then in the db
    restoreCrossGraphLinkOnBeansByOwnerType(crossGraphInfo, id2Bean, crossGraphBeansByOwnerType, crossGraphBeansByTargetType);
    // set links from owners in the db back to imported targets using the publicID
    restoreCrossGraphLinkOnBeansByTargetType(crossGraphInfo, id2Bean, crossGraphBeansByTargetType);
  }

  /**
   * For each written owner and each cross-graph link of its type, a non-null public id field is
   * resolved first against the target beans of this graph and then against the database. If
   * neither finds it, an IllegalStateException names the link, target type and public id. A null
   * public id means that link has nothing to restore.
   */
  private static void restoreCrossGraphLinkOnBeansByOwnerType(CrossGraphInfo crossGraphInfo,
                                                              Map<String, KeyableBean> id2Bean,
                                                              Map<String, Set<String>> crossGraphBeansByOwnerType,
                                                              Map<String, Map<String, String>> crossGraphBeansByTargetType) {
    for (String ownerEntityTypeName: crossGraphBeansByOwnerType.keySet()) {
      Set<String> ids = crossGraphBeansByOwnerType.get(ownerEntityTypeName);
      for (String id: ids) {
        KeyableBean bean = id2Bean.get(id);
        List<CrossGraphLinkInfo> crossGraphLinksByOwner = crossGraphInfo.getCrossGraphLinkInfoByOwner(ownerEntityTypeName);
        for (CrossGraphLinkInfo crossGraphLinkInfo: crossGraphLinksByOwner) {
          String publicIDFieldName = crossGraphLinkInfo.getCrossDomainPublicIDFieldName();
          String publicID = (String) bean.getFieldValue(publicIDFieldName);

          if(publicID!= null) {
            String linkFieldName = crossGraphLinkInfo.getLinkName();
            String linkFieldTypeName = crossGraphLinkInfo.getTargetEntityName();
            PLLoggerCategory.IMPORT.debug("On "+bean.getID().getType().getRelativeName()+" (xml id="+id+"): link '"
                + linkFieldName + "' to be restore as  '" + publicID + "' by cross graph info");

            IEntityType linkFieldType = (IEntityType) TypeSystem.getByFullNameIfValid("entity." + linkFieldTypeName);

            if ( !restoreCrossGraphLinkByOwnerTypeInGraph(id2Bean, crossGraphBeansByTargetType,
                id, bean, publicIDFieldName, publicID, linkFieldName, linkFieldType) &&
                 !restoreCrossGraphLinkByOwnerTypeOutGraph(id, bean, publicIDFieldName, publicID, linkFieldName, linkFieldType)) {
                throw new IllegalStateException(DisplayKey.get("Java.CrossGraph.Restore.Link.PublicID.NotOneOccurrence",
                    linkFieldName, linkFieldTypeName, publicID));
            }
          }
        }
      }
    }
  }

  /**
   * Scans the graph's target types, keeps those that pass isNominallyOrStructurallyAssignable
   * against the link's type, and takes the first whose public id map holds the id. The link is set
   * to that bean and the public id field is cleared; false means no graph bean matched.
   */
  private static boolean restoreCrossGraphLinkByOwnerTypeInGraph(Map<String, KeyableBean> id2Bean,
                                                                 Map<String, Map<String, String>> crossGraphBeansByTargetType,
                                                                 String id,
                                                                 KeyableBean bean,
                                                                 String publicIDFieldName,
                                                                 String publicID,
                                                                 String linkFieldName,
                                                                 IEntityType linkFieldType) {
    for (String featureBeanTypeName: crossGraphBeansByTargetType.keySet()) {
      if (TypeUtil.isNominallyOrStructurallyAssignable(linkFieldType, TypeSystem.getByFullNameIfValid("entity." + featureBeanTypeName)) &&
          crossGraphBeansByTargetType.get(featureBeanTypeName).containsKey(publicID)) {
        PLLoggerCategory.IMPORT.debug("On "+bean.getID().getType().getRelativeName()+" (xml id="+id+"): link '" + linkFieldName + "' to be restore as  '" + publicID + "' in the graph by cross graph info");
        KeyableBean featureBean = id2Bean.get(crossGraphBeansByTargetType.get(featureBeanTypeName).get(publicID));
        bean.setFieldValue(linkFieldName, featureBean);
        bean.setFieldValue(publicIDFieldName, null);
        return true;
      }
    }
    // no link target found in the graph
    return false;
  }

  /**
   * Queries the link's target type for a row with the public id, retired rows included, and
   * expects at most one. When a row is found, the link is set to it and the public id field is
   * cleared.
   */
  private static boolean restoreCrossGraphLinkByOwnerTypeOutGraph(String id,
                                                                  KeyableBean bean,
                                                                  String publicIDFieldName,
                                                                  String publicID,
                                                                  String linkFieldName,
                                                                  IEntityType linkFieldType) {
    IColumnPropertyInfo publicIdColumn = KeyableBean.PUBLICID_DYNPROP.get(linkFieldType);
    Query<KeyableBean> q = Queries.createQuery(linkFieldType);
    q.compare(publicIdColumn, Relop.Equals, publicID);
    q.withFindRetired(true);
    KeyableBean targetBean = q.select().getAtMostOneRow();
    if (targetBean != null) {
      bean.setFieldValue(linkFieldName, targetBean);
      bean.setFieldValue(publicIDFieldName, null);
      PLLoggerCategory.IMPORT.debug("On "+bean.getID().getType().getRelativeName()+" (xml id="+id+"): link '"
          + linkFieldName + "' is restored as  '" + publicID + "' in db by cross graph info");
      return true;
    }
    // no link target found in DB
    return false;
  }

  /**
   * Works in the reverse direction. For each imported target bean, every owner row in the database
   * whose public id field holds that bean's public id is added to the bean's bundle, linked to the
   * bean and has its public id field cleared. The match is on the owner type's public id field,
   * not on the owner's own public id.
   */
  private static void restoreCrossGraphLinkOnBeansByTargetType(CrossGraphInfo crossGraphInfo,
                                                               Map<String, KeyableBean> id2Bean,
                                                               Map<String, Map<String, String>> crossGraphBeansByTargetType) {
    for (String featureTypeName : crossGraphBeansByTargetType.keySet()) {

      for (Map.Entry<String, String> entry : crossGraphBeansByTargetType.get(featureTypeName).entrySet()) {
        KeyableBean bean = id2Bean.get(entry.getValue());
        String publicID = entry.getKey();
        List<CrossGraphLinkInfo> crossGraphLinks = crossGraphInfo.getCrossGraphLinkInfoByTarget(featureTypeName);

        for (CrossGraphLinkInfo crossGraphLinkInfo : crossGraphLinks) {
          String ownerEntityTypeName = crossGraphLinkInfo.getSourceEntityName();
          IEntityType ownerType = (IEntityType) TypeSystem.getByFullNameIfValid("entity." + ownerEntityTypeName);

          String publicIDFieldName = crossGraphLinkInfo.getCrossDomainPublicIDFieldName();
          String linkFieldName = crossGraphLinkInfo.getLinkName();
          Query<KeyableBean> q = Queries.createQuery(ownerType);
          q.compare((IEntityPropertyInfo) ownerType.getTypeInfo().getProperty(publicIDFieldName), Relop.Equals, publicID);
          IQueryBeanResult<KeyableBean> result = q.select();
          if (result.getCount() > 0) {
            PLLoggerCategory.IMPORT.debug("For "+bean.getID().getType().getRelativeName()+" (xml id="+entry.getValue()+", public id="+publicID+"): found bean in db need to restore '" + publicIDFieldName + "' info to its cross graph link");
            for (KeyableBean resultBean : result) {
              // The copy returned by bundle.add is the one written, as in the override path of
              // loadPublicIds.
              KeyableBean fkbean = bean.getBundle().add(resultBean);
              fkbean.setFieldValue(linkFieldName, bean);
              fkbean.setFieldValue(publicIDFieldName, null);
              PLLoggerCategory.IMPORT.debug("For "+bean.getID().getType().getRelativeName()+" (xml id="+entry.getValue()+", public id="+publicID+"): " + fkbean.getIntrinsicType().getName() + " (public id=" + fkbean.getPublicID() + ") restored '" + publicIDFieldName + "' back to link " + linkFieldName);
            }
          }
        }
      }
    }
  }

  /**
   * Resolves every element id to a bean without setting fields, collecting problems in errors so
   * one RuntimeException reports all of them at the end. Typekey elements only fill
   * typekeyId2Code. For any other element, no stored row leads to an error, a referenced row found
   * by query, or a new bean built from required values. A stored row is deleted, reported as a
   * duplicate, added for override, or kept as it is.
   */
  private static Map<String, KeyableBean> loadPublicIds(
            Graph graph,
            ImportingUtilHelper helper,
            boolean isRestore,
            Map<String, Pair<String, String>> typekeyId2Code,
            Bundle bundle) {
    List<String> errors = new ArrayList<>();
    CoreFinder finder = PLDependencies.getCoreFinder();

    // LinkedHashMap keeps graph order, which processImport follows when copying fields.
    Map<String, KeyableBean> id2Bean = new LinkedHashMap<>();
    for (String id : graph.getElementIds()) {
      boolean removeBean = false;
      Element el = graph.getElement(id);
      if (el.isTypeKey()) {
        String code = el.getAttribute(TYPEKEY_CODE_ATTRIB);
        String type = el.getAttribute(TYPEKEY_TYPE_ATTRIB);
        typekeyId2Code.put(id, new Pair<>(type, code));
        continue;
      }

      boolean isReference = el.isReference();

      KeyableBean bean;
      String publicId = el.getPublicId();
      String itypeName;
      itypeName = el.getEntityTypeName();

      IType type = TypeSystem.getByFullNameIfValid(itypeName);
      if (type == null) {
        errors.add(DisplayKey.get("Java.Import.CouldNotFindType", itypeName, id, publicId));
        continue;
      }
      IEntityType itype = (IEntityType) type;
      // A null Optional hands the lookup to the finder by public id, while an empty one counts as
      // not found and the finder is not called.
      Optional<KeyableBean> optBean = helper.findEntityById(itype, publicId);
      if (optBean == null) {
        bean = finder.baseFindByPublicId(itype, publicId);
      } else {
        bean = optBean.orElse(null);
      }

      if (bean == null) {
        if (isToBeRetired(el)) {
          // an entity marked for retirement must already exist
          errors.add(DisplayKey.get("Java.Import.DeletedEntityNotFound", itypeName, id, publicId));
          continue;
        }
        // there is nothing currently in the db that matches,
        //  create an instance of the bean with the publicid.
        IColumnPropertyInfo publicIdColumn = KeyableBean.PUBLICID_DYNPROP.get(itype);
        if (isReference) {
          if (itype.isRetireable()) {
            // if it is retirable we want to look for all rows even if retired and we order by retired
            // so if we have duplicates we will link to the active instance before the retired instance
            Query q = Queries.createQuery(itype);
            q.compare(publicIdColumn, Relop.Equals, publicId);
            q.withFindRetired(true);
            IQueryBeanResult result = q.select();
            result.orderBy(Retireable.RETIRED_DYNPROP.get(itype));
            bean = (KeyableBean) result.getFirstResult();
          }
          // Referenced types that are not retireable are never queried here, so an element the
          // lookup could not match is reported as not found.
          if (bean == null) {
            errors.add(DisplayKey.get("Java.Import.ReferencedEntityNotFound", itypeName, id, publicId));
            continue;
          }
        } else {
          // Restore and import differ only in the factory: restored beans come from
          // newRestoredBeanInstance or, for effective-dated types, from the helper's branch, while
          // imports use newBeanInstanceForImport. Each factory receives the required field values
          // in the order getRequiredFields lists them.
          if (isRestore) {
            List<Object> requiredValues = readRequiredValues(graph, el, itype);
            if (InternalMethods.asIEntityTypeInternal(itype).isEffDated()) {
              EffDatedBranch branch = helper.getEffDatedBranchContext();
              // Effective-dated types can only be restored into a branch from the helper, and the
              // four mode helpers in this class all return null here, so they fail for such types.
              if (branch == null) {
                throw new IllegalStateException(DisplayKey.get("Java.Import.EffDatedNoBranch", itypeName, id, publicId));
              }
              // The element's Fixed attribute becomes the bean's fixed id and must parse as a
              // long.
              bean = InternalMethods.asEffDatedBranchInternal(branch)
                      .newUnslicedBeanInstance(itype,
                              Long.parseLong(el.getAttribute(FIXED_ID_ATTRIB)),
                              requiredValues);
              // the effdated bean has to be marked as restored
              InternalMethods.asKeyableBeanInternal(bean).markAsRestored();
            } else {
              bean = (KeyableBean) BeanProxy.newRestoredBeanInstance(itype, bundle, requiredValues);
            }
          } else {
            List<Object> requiredValues = readRequiredValues(graph, el, itype);
            bean = (KeyableBean) BeanProxy.newBeanInstanceForImport(itype, bundle, requiredValues);
          }
          // New beans get the element's public id through the column form of the property. The
          // db-id attribute goes to the helper, and the helpers in this class ignore it.
          bean.setFieldValue(InternalMethods.asIEntityPropInfoInternal(publicIdColumn).asColumn(), publicId);
          helper.setIdOnBean(bean, el.getAttribute(DATABASE_ID_ATTRIB));
    
          //When restoring a bean without a public id, set "create time" and "update time" to current time,
          // same for "create user" and "update user" with current user, unless
          // those values are set in the imported element.
          // It's a no-op for Entity type that doesn't have those properties.
          if (isRestore && publicId == null) {
            // The property set lets setPropertyOnCreate skip audit fields that the type does not
            // declare.
            HashSet<IPropertyInfo> propSet = new HashSet<>(itype.getTypeInfo().getProperties());
            User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
            Date currentDate = DateUtil.currentDate();
            setPropertyOnCreate(el, bean, propSet, currentUser, Retireable.CREATEUSER_DYNPROP.get(itype));
            setPropertyOnCreate(el, bean, propSet, currentUser, Retireable.UPDATEUSER_DYNPROP.get(itype));
            setPropertyOnCreate(el, bean, propSet, currentDate, Retireable.CREATETIME_DYNPROP.get(itype));
            setPropertyOnCreate(el, bean, propSet, currentDate, Retireable.UPDATETIME_DYNPROP.get(itype));
          }
        }
      } else {
        // A referenced element that matches a row keeps that row unchanged, with no duplicate
        // check.
        if (!isReference) {
          if (isToBeRetired(el)) {
            removeBean = true;
          } else {
            // A duplicate is recorded as an error, but the bean still enters id2Bean; the whole
            // import stops when errors is thrown below.
            if (!helper.duplicateIsOkay(bean)) {
              errors.add(DisplayKey.get("Java.Import.Duplicate", itypeName, id, publicId));
            } else if (helper.overrideDatabase(bean)) {
              // Replacing bean with the bundle copy makes the later field writes in processImport
              // land in this bundle.
              bean = bundle.add(bean);
            }
          }
        }
      }
      // A to-be-retired bean is deleted and left out of id2Bean, so links that point at its
      // element id resolve to null.
      if (removeBean) {
        bundle.delete(bean);
      } else {
        id2Bean.put(id, bean);
      }
    }
    // errors.toString() gives the messages in the list's bracketed, comma-separated form.
    if (!errors.isEmpty()) {
      throw new RuntimeException(errors.toString());
    }
    return id2Bean;
  }

  /**
   * Values follow the order of getRequiredFields, which the bean factories in loadPublicIds
   * receive by position. Typekey fields hold an element id and are replaced by that element's code
   * before deserializing, and a missing attribute gives null.
   */
  private static List<Object> readRequiredValues(final Graph graph, final Element el, IEntityType entityType) {
    ArrayList<Object> result = new ArrayList<>();
    for (IEntityPropertyInfo requiredField : InternalMethods.asIEntityTypeInternal(entityType).getRequiredFields()) {
      String value = el.getAttribute(requiredField.getName());
      if (InternalMethods.asIEntityPropInfoInternal(requiredField).isTypekey() && value != null) {
        Element typeKeyElement = graph.getElement(value);
        value = typeKeyElement.getAttribute(TYPEKEY_CODE_ATTRIB);
      }
      IType fieldType = requiredField.getFeatureType();
      XmlSimpleValueFactory factory = XmlSchemaTypeToGosuTypeMappings.gosuToSchema(fieldType).getSecond();
      Object obj = value == null ? null : factory.deserialize(value).getGosuValue();
      result.add(obj);
    }
    return result;
  }

  /**
   * Only the exact strings "true" and "1" count, so "TRUE" or "yes" leave the element in place.
   */
  private static boolean isToBeRetired(Element el) {
    String value = el.getAttribute(ImportingUtil.DELETED_FLAG_ATTRIB);
    return value != null && ("true".equals(value) || "1".equals(value));
  }

  /**
   * Sets the value only when the type declares the property and the element gives none, so values
   * present in the document are kept.
   */
  private static void setPropertyOnCreate(Element el, KeyableBean bean, HashSet<IPropertyInfo> propSet, Object value, IEntityPropertyInfo prop) {
    if (propSet.contains(prop) && el.getAttribute(prop.getName()) == null) {
      bean.setFieldValue(prop, value);
      el.removeAttribute(prop.getName());
    }
  }

  /**
   * Emits one schema type per entity type in name order and then lets the handler close the
   * document; both generate methods share this walk.
   */
  private static void generateOneSchema(SchemaHandler handler) {
    for (IEntityType type : getEntityTypes()) {
      createSchemaElement(type, handler);
    }
    handler.finish();
  }

  /**
   * Includes only persistent, non-view types whose table is not temporary, sorted by name so the
   * schema comes out in a stable order.
   */
  private static Set<IEntityType> getEntityTypes() {
    Set<IEntityType> types = new TreeSet<IEntityType>(new Comparator<IEntityType>() {
      @Override
      public int compare(IEntityType o1, IEntityType o2) {
        return o1.getName().compareTo(o2.getName());
      }
    });
    for (IEntityType et : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
      if (InternalMethods.asIEntityTypeInternal(et).isPersistent() && ! InternalMethods.asIEntityTypeInternal(et).isViewEntity()) {
        TableMetadata tm = TableMetadata.getTableMetadata(et);
        if (! tm.isTempTable()) {
          types.add(et);
        }
      }
    }
    return types;
  }

  /**
   * createSchemaElement leaves id, public id, archive partition and Subtype out of the schema. The
   * set cannot be changed after class initialisation.
   */
  static final Set<String> NOT_ARCHIVED_PROPERTIES;
  static {
    Set<String> notArchivedProperties = new HashSet<>();
    notArchivedProperties.add(KeyableBean.ID_DYNPROP.getName());
    notArchivedProperties.add(KeyableBean.PUBLICID_DYNPROP.getName());
    notArchivedProperties.add(Extractable.ARCHIVEPARTITION_DYNPROP.getName());
    notArchivedProperties.add("Subtype");
    NOT_ARCHIVED_PROPERTIES = Collections.unmodifiableSet(notArchivedProperties);
  }

  /**
   * Writes one schema type with an attribute for each property the type itself declares, in name
   * order. Columns map to simple schema types, links and typekeys to IDREF, and effective-dated
   * links and fixed ids to long. Remaining arrays become prohibited IDREFS, monetary amounts are
   * skipped, and anything that cannot be mapped adds an error to the handler without stopping the
   * walk.
   */
  private static void createSchemaElement(IEntityType type, SchemaHandler handler) {
    handler.startType(type);
    TreeSet<IPropertyInfo> propertyInfos = new TreeSet<IPropertyInfo>(new Comparator<IPropertyInfo>() {
      @Override
      public int compare(IPropertyInfo p1, IPropertyInfo p2) {
        return p1.getName().compareTo(p2.getName());
      }
    });
    propertyInfos.addAll(type.getTypeInfo().getProperties());
    for (IPropertyInfo pi : propertyInfos) {
      if (!(pi instanceof IEntityPropertyInfo)) {
        continue;
      }
      if (!pi.getOwnersType().equals(type)) {
        // just process the properties that this type contributes to the schema. the others will be done when their type is processed
        continue;
      }

      if (isPropertyNotArchived(pi)) {
        // these properties are not written to the schema
        continue;
      }
      if (InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) pi).isDenorm()) {
        // denorm fields are not real data
        continue;
      }

      IType childType = pi.getFeatureType();
      if (pi instanceof IColumnPropertyInfo) {
        IColumnPropertyInfo cpi = (IColumnPropertyInfo) pi;
        boolean nullable = InternalMethods.asIColumnPropInfoInternal(cpi).allowNullValue();
        Object defaultValueObj = ((IEntityPropInfoInternal) pi).getDefaultValue();
        // The encrypted flag is read only from internal property infos; when set, it adds the
        // is-encrypted annotation with the value true.
        boolean encrypted = cpi instanceof IEntityPropInfoInternal && ((IEntityPropInfoInternal) cpi).isEncrypted();

        if (JavaTypes.STRING().equals(cpi.getFeatureType())) {
          // String columns get the encoded-string type, matching the factory processImportEntity
          // decodes with, and a companion attribute for an encrypted value.
          handler.createAttribute(pi, nullable, (String) defaultValueObj, GW_ENCODED_STRING_ATTRIB, null, null, encrypted ? ENCRYTPED_ATTRIB : null, "true");
          handler.createEncryptedAttribute(pi);
        } else {
          Pair<QName, ? extends XmlSimpleValueFactory> pair = XmlSchemaTypeToJavaTypeMappings.javaToSchemaIfValid(TypeRef.getByName(childType.getName()));
          if (pair != null) {
            String defaultValue;
            if (defaultValueObj == null) {
              defaultValue = null;
            } else {
              // A default value is written as its schema string, produced by the same factory that
              // deserializes the column on import.
              defaultValue = pair.getSecond().makeSimpleValue(defaultValueObj).getStringValue();
            }
            // The property's type is passed as javaType only when the schema type maps back to a
            // different Java type; otherwise null is passed.
            XmlSimpleValueFactory reversed = XmlSchemaTypeToJavaTypeMappings.schemaToJava(pair.getFirst());
            TypeRef reversedType = reversed == null ? null : reversed.getValueType();
            handler.createAttribute(pi, nullable, defaultValue, pair.getFirst(), childType.equals(reversedType) ? null : childType, null, encrypted ? ENCRYTPED_ATTRIB : null, "true");
            if (pair.getFirst().equals(STRING_TYPE)) {
              handler.createEncryptedAttribute(pi);
            }
          } else {
            handler.getErrors().add(type.getRelativeName() + "." + pi.getName() + " is not simple type -- " + childType);
          }
        }
      } else if (pi instanceof ILinkPropertyInfo) {
        ILinkPropertyInfo ilpi = (ILinkPropertyInfo) pi;
        if (InternalMethods.asILinkPropInfoInternal(ilpi).isVirtual()) {
          // virtual links are written as prohibited attributes
          handler.createAttribute(pi, true, null, ID_REF_TYPE, null, null, GW_ITYPE_ATTRIB, childType.getName(), USE_ATTRIB, PROHIBITED_USAGE);
        } else if ((pi instanceof ILinkPropInfoInternal && ((ILinkPropInfoInternal) pi).isEffDated()) || pi.equals(EffDated.FIXEDID_DYNPROP.get(type))) {
          // The fixed id property of an effective-dated type is treated like an effective-dated
          // link, matching the long values processImportEntity parses for such links.
          handler.createAttribute(pi, InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo) pi).allowNullValue(), null, LONG_TYPE, JavaTypes.LONG(), GW_ITYPE_ATTRIB, childType.getName());
        } else {
          // The tag value is null for links without the CrossDomainPublicID tag, and those links
          // get a plain IDREF attribute.
          String publicIDFieldName = InternalMethods.asIEntityPropInfoInternal((ILinkPropertyInfo) pi).getDatamodelTags().get("CrossDomainPublicID");
          if (publicIDFieldName != null) {
            // a link with the CrossDomainPublicID tag also records the name of its public id field
            handler.createAttribute(pi, InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo) pi).allowNullValue(), null, ID_REF_TYPE, null, null, GW_ITYPE_ATTRIB, childType.getName(), CROSS_DOMAIN_PUBLICID_ATTRIB, publicIDFieldName);
          } else {
            handler.createAttribute(pi, InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo) pi).allowNullValue(), null, ID_REF_TYPE, null, null, GW_ITYPE_ATTRIB, childType.getName());
          }
        }
      } else if (pi instanceof ITypekeyPropertyInfo) {
        // A typekey default is written as its code, the same form that typekey elements carry.
        TypeKey defaultValue = ((ITypekeyPropertyInfoDataInternal) InternalMethods.asITypekeyPropInfoInternal((ITypekeyPropertyInfo) pi)).getDefaultValue();
        String defaultStringValue = defaultValue == null ? null : defaultValue.getCode();
        handler.createAttribute(pi, InternalMethods.asITypekeyPropInfoInternal((ITypekeyPropertyInfo) pi).allowNullValue(), defaultStringValue, ID_REF_TYPE, null, null, GW_ITYPE_ATTRIB, childType.getName());
      } else if (pi instanceof IArrayPropertyInfo) {
        IArrayPropertyInfo api = (IArrayPropertyInfo) pi;
        if (api instanceof IArrayPropInfoInternal && (((IArrayPropInfoInternal) api).isOneToOneArray() || ((IArrayPropInfoInternal) api).isEdgeFKArray())) {
          // ignore such links
          continue;
        }
        // arrays are always written as prohibited attributes
        handler.createAttribute(api, true, null, ID_REFS_TYPE, null, null, GW_ITYPE_ATTRIB, InternalMethods.asIArrayPropInfoInternal(api).getComponentEntityType().getName(), USE_ATTRIB, PROHIBITED_USAGE);
      } else if (pi instanceof IMonetaryAmountPropertyInfo) {
        // Monetary amount properties are left out of the schema.
        continue;
      } else {
        // Errors are collected on the handler, so one walk reports every property it could not
        // handle.
        handler.getErrors().add(type.getRelativeName() + "." + pi.getName() + " is an unknown entity property info type " + pi.getClass());
      }
    }
    handler.endType();
  }

  /**
   * Matches by name only, so a property named like any entry of NOT_ARCHIVED_PROPERTIES, Subtype
   * for example, is excluded on every type.
   */
  public static boolean isPropertyNotArchived(IPropertyInfo pi) {
    return NOT_ARCHIVED_PROPERTIES.contains(pi.getName());
  }

  /**
   * getWhichSchema returns only Domain.
   */
  @Deprecated
  public enum Schema {
    Domain, Other
  }

  /**
   * Receives the schema walk: startType and endType bracket each entity type, and the
   * createAttribute overloads add an optional restriction and up to two extra annotation
   * attributes. finish closes the output, and getErrors collects messages for properties that
   * could not be mapped.
   */
  interface SchemaHandler {
    List<String> getErrors();

    void startType(IEntityType type);

    void createAttribute(IPropertyInfo pi, boolean nullable, String defaultValue, QName schemaType, IType javaType);

    void createAttribute(IPropertyInfo pi, boolean nullable, String defaultValue, QName schemaType, IType javaType, String restriction);

    void createAttribute(IPropertyInfo pi, boolean nullable, String defaultValue, QName schemaType, IType javaType, QName attribName, String attribValue);

    void createAttribute(IPropertyInfo pi, boolean nullable, String defaultValue, QName schemaType, IType javaType, String restriction, QName attribName, String attribValue);

    void createAttribute(IPropertyInfo pi, boolean nullable, String defaultValue, QName schemaType, IType javaType, String restriction, QName attribName, String attribValue, QName attribName2, String attribValue2);

    void createEncryptedAttribute(IPropertyInfo pi);

    void endType();

    void finish();

  }

  /**
   * Turns a key written in place of an encrypted value back into the plain value.
   */
  public interface DecryptProvider {
    String decryptValue(String encryptedValue);
  }

}
