package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.integration.InboundFieldValueConverter;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.InitTab;

import entity.KeyableBean;

import gw.api.system.PLConfigParameters;
import gw.datatype.DataTypeException;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A class that helps converting an XML document to a hierarchy of keyable beans.
 */
public class ImportManager {

  public static final String RETIRE_XML_FIELD_NAME = "ShouldRetireFromImportXML";

  /**
   * Matched against a type's relative name. These names are excluded only when user data import is
   * disabled.
   */
  private static final Set<String> DEFAULT_EXCLUDE_ENTITIES =
    Collections.unmodifiableSet(new HashSet<>(Arrays.asList("Credential", "User", "UserContact", "UserSettings")));

  private Set<String> _disabledEntities;
  private Set<ExternalIdentifier> _doNotImport;

  private final EntityBundleImpl _bundle;

  /**
   * Whether instances of the given entity type are excluded from import by default.
   */
  public static boolean isEntityDisabled(IEntityType entityType) {
    return DEFAULT_EXCLUDE_ENTITIES.contains(entityType.getRelativeName());
  }

  /**
   * User data is not imported unless the database is new, tests are running or the data files
   * import has been started.
   * @return Whether to disable importing user data
   */
  public static boolean disableUserData() {
    // User data is disabled only when all of these hold: there is no new-database upgrade context,
    // tests are not running, and the data_files_import parameter is not "started".
    return (UpgraderContext.getActiveContext() == null || !UpgraderContext.getActiveContext().isNewDatabase()) && !InitTab.isRunningTests() &&
      !PLDependencies.getParameterAccess().getParameterString("data_files_import", "").equals("started");
  }

  private final ImportLinkResolver _linkResolver = new ImportLinkResolver();

  /**
   * Map from <entity name, publicID> to the created / loaded entity instance.
   */
  private final Map<ExternalIdentifier, KeyableBean> _importedBeansByExternalId;

  protected PublicIdFinder _publicIdFinder;

  private final MessageLog _errors;

  private boolean _tryToLoadBeansBeforeCreate;

  private boolean _importForRestore;

  private Predicate<IEntityType> _entityTypePredicate;

  // Set to false if something goes wrong with the import
  private boolean _successful;

  /**
   * Caches resolved types by name. Failed resolutions are cached as null, so each bad name is
   * logged only once.
   */
  private Map<String, IEntityTypeInternal> _entityTypeByName;

  /**
   * Create an {@link ImportManager} with the specified default settings.
   *
   * @param bundle             A bundle to load beans in to.
   * @param finder             The finder used to look up existing objects by publicId.
   * @param maxErrors          Maximum number of messages to collect.
   */
  protected ImportManager(EntityBundleImpl bundle, PublicIdFinder finder, int maxErrors) {
    _errors = new EximLog(maxErrors);
    _bundle = bundle;
    _publicIdFinder = finder;
    _importedBeansByExternalId = new HashMap<>();
    _tryToLoadBeansBeforeCreate = true;
    _importForRestore = false;
    _successful = true;
    _entityTypeByName = new HashMap<>();
    // The default exclusions apply only when both the config flag is off and disableUserData
    // holds. Otherwise no entity is excluded by name.
    if (!PLConfigParameters.ImportUserDataEnabled.getValue()
            && disableUserData()) {
      _disabledEntities = DEFAULT_EXCLUDE_ENTITIES;
    } else {
      _disabledEntities = Collections.emptySet();
    }
    _doNotImport = new HashSet<>();
  }

  public MessageLog getLog() {
    return _errors;
  }

  public void checkForeignKeys() {
    _linkResolver.checkLinks(getLog());
  }

  public EntityBundleImpl getBundle() {
    return _bundle;
  }

  /**
   * Returns the KeyableBean that represents the read public id entry. If this is the first time
   * this one is read, the bean is either loaded or created.
   *
   * @return The bean that was either loaded or newly created. If the public ID was already imported, or the
   *         entity must not be imported, null is returned.
   */
  public KeyableBean getOrCreateNewBeanFromPublicId(IEntityType resolvedClass, XMLImport.ImportNode objectValue) {
    String publicId = getPublicID(objectValue);

    ExternalIdentifier externalID = new ExternalIdentifier(resolvedClass, publicId);
    // Check if we have already seen (and created) this publicID
    if (_importedBeansByExternalId.get(externalID) != null) {
      getLog().error("ExportImport.Entity.Duplicated", "entityType", resolvedClass.getRelativeName(), "publicId", publicId);
      return null;
    }

    // Identifiers enter _doNotImport only through disableLinkedEntities. A target is skipped only
    // if the bean linking to it comes earlier in the document; a target processed first has
    // already been imported.
    boolean doNotImport = _doNotImport.contains(externalID);
    if (!doNotImport && !_disabledEntities.contains(resolvedClass.getRelativeName())) {
      // Try to find an existing bean with this public ID first
      KeyableBean externalBean = null;
      if (_tryToLoadBeansBeforeCreate) {
        // When loading is turned off, every node creates a new bean even if one with this public
        // ID already exists.
        externalBean = _publicIdFinder.findByPublicId(resolvedClass, publicId);
      }

      KeyableBean bean;
      if (externalBean != null) {
        // Add the bean that we have read now into the bundle
        bean = _bundle.add(externalBean);
      } else {
        // Create a new bean filling up the publicID member.
        bean = createNewBeanInstance(resolvedClass, objectValue);
        // There may be one or more fields that have not been set this far and for which we had pending links.
        // Make sure the pending links, if any, are made from now on to the newly created object.
        _linkResolver.resolveLinksToNewObject(bean);
      }

      // Only beans actually produced are recorded. Skipped entities never enter the map, so links
      // to them fall through to the finder.
      _importedBeansByExternalId.put(externalID, bean);
      return bean;
    } else {
      // log some info. and attempt to continue.
      if (doNotImport) {
        getLog().info("ExportImport.Entity.LinkedToDisabled", "entityType", resolvedClass.getRelativeName(), "publicId", publicId);
      } else {
        getLog().info("ExportImport.Entity.Disabled", "entityType", resolvedClass.getRelativeName(), "publicId", publicId);
      }

      // The skipped node's fields are walked so that the targets of its links are skipped as well.
      disableLinkedEntities(resolvedClass, objectValue.getChildNodes());
      return null;
    }
  }

  private void disableLinkedEntities(IEntityType intrinsicType, List<XMLImport.ImportNode> fieldNodes) {
    for (XMLImport.ImportNode fieldNode : fieldNodes) {
      String fieldName = fieldNode.getNodeName();
      // Names starting with # are not field elements and are ignored.
      if (fieldName.startsWith("#")) {
        continue;
      }
      IQueryablePropertyInfo property = intrinsicType.getTypeInfo_Entity().getProperty(fieldName);
      if (property == null) {
        continue;
      }
      IEntityPropInfoInternal field = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) property);

      String publicId = getPublicID(fieldNode);

      // Targets of non-virtual or edge links are marked so they are not imported either;
      // other arrays are searched recursively.
      if (field.isLink() && (!field.asLink().isVirtual() || field.asLink().isEdgeLink())) {
        ILinkPropertyInfo fk = field.asLink();
        // Array links use the element type and other links use the target type. The identifier
        // then normalises it to the root type.
        IEntityType cd = (InternalMethods.asIQueryablePropertyInfoInternal(fk).isArray()) ? InternalMethods.asIEntityPropInfoInternal(fk).asArray().getComponentEntityType() : (IEntityType) fk.getFeatureType();
        // A link node without a public-id attribute marks nothing.
        if (publicId != null) {
          ExternalIdentifier externalID = new ExternalIdentifier(cd, publicId);
          _doNotImport.add(externalID);
        }
      } else if (field.isArray()) {
        for (XMLImport.ImportNode joinNode : fieldNode.getChildNodes()) {
          String joinName = joinNode.getNodeName();
          if (joinName.startsWith("#")) {
            continue;
          }
          // Children of an array field are named by entity type. Each child is resolved and its
          // own fields are walked recursively.
          IEntityTypeInternal joinData = resolveEntityType(joinName);
          if (joinData == null) {
            continue;
          }
          disableLinkedEntities(joinData, joinNode.getChildNodes());
        }
      }
    }
  }

  private String getPublicID(XMLImport.ImportNode data) {
    return data.getAttribute("public-id");
  }

  /**
   * Deletes updated beans in the bundle whose ShouldRetireFromImportXML property exists and is
   * true. Types without that property are never deleted.
   */
  public void retireBeans() {
    // Check for retire flag
    if (_bundle != null) {
      Collection<KeyableBean> editedBeans = _bundle.getUpdatedBeans();
      if (editedBeans != null) {
        for (KeyableBean eb : editedBeans) {
          IQueryablePropertyInfo propertyInfo = eb.getIntrinsicType().getTypeInfo_Entity().getProperty(RETIRE_XML_FIELD_NAME);
          if (propertyInfo != null && Boolean.TRUE.equals(propertyInfo.getAccessor().getValue(eb))) {
            _bundle.delete(eb);
          }
        }
      }
    }
  }


  /**
   * Creates a new bean given the input class & xml data node. The current implementation
   * reads all required fields from the node and fills up the publicID member.
   *
   * @param type The type of bean to create.
   * @param data The node to read the bean from.
   * @return The newly created {@link KeyableBean}.
   */
  protected KeyableBean createNewBeanInstance(IEntityType type, XMLImport.ImportNode data) {
    KeyableBean bean = newBeanInstance(type, data);
    String publicId = getPublicID(data);
    // Required fields were set by the constructor call. The public ID is copied afterwards from
    // the node's public-id attribute.
    bean.setFieldValue(KeyableBean.PUBLICID_DYNPROP.get(type), publicId);
    return bean;
  }

  public void addLinkReference(KeyableBean bean, IEntityPropertyInfo fk, String publicID) {
    // Array links resolve to the element type and other links to the target type, as in
    // disableLinkedEntities.
    IEntityType cd = (InternalMethods.asIQueryablePropertyInfoInternal(fk).isArray()) ? InternalMethods.asIEntityPropInfoInternal(fk).asArray().getComponentEntityType() : (IEntityType) fk.getFeatureType();

    // A link node with no public ID clears the field.
    if (publicID == null) {
      //Set the value to null
      bean.setFieldValue(fk, null);
    } else {
      ExternalIdentifier externalID = new ExternalIdentifier(cd, publicID);
      KeyableBean fkBean = findBeanByExternalId(externalID);
      if (fkBean == null) {
        // Maybe the target of the link further on in the document. Wait until we see
        // the full document and add the link reference at the end.
        _linkResolver.addLinkReference(bean, fk, externalID);
      } else if (InternalMethods.asIQueryablePropertyInfoInternal(fk).isArray()) {
        // Add the entity to the array property
        InternalMethods.asKeyableBeanInternal(bean).addArrayElement(InternalMethods.asIEntityPropInfoInternal(fk).asArray(), fkBean);
      } else {
        // Stick the ID of the referenced bean in the link field
        bean.setFieldValue(fk, fkBean.getID());
      }
    }
  }

  /**
   * Create a new instance of the specified type and with the required fields already set based on the specified node.
   *
   * @param classData The type of bean to create.
   * @param data      The node to read all required fields from.
   */
  public KeyableBean newBeanInstance(IEntityType classData, XMLImport.ImportNode data) {
    List<Object> requiredValues = readRequiredValues(classData, data);
    if (_importForRestore) {
      // Beans imported for a restore are created as restored beans
      return (KeyableBean) BeanProxy.newRestoredBeanInstance(classData, getBundle(), requiredValues);
    } else {
      return (KeyableBean) BeanProxy.newBeanInstanceForImport(classData, getBundle(), requiredValues);
    }
  }

  /**
   * Gathers values for each of the required fields on an entity by reading values from the specified entity node in the
   * import XML document. Missing or invalid values are logged and added as null.
   *
   * @param entityType The type of entity to read required field values for.
   * @param entityNode A node that contains required fields for the specified type of entity.
   * @return A list containing values of the correct type to pass into the type constructor.
   */
  private List<Object> readRequiredValues(IEntityType entityType, XMLImport.ImportNode entityNode) {
    ArrayList<Object> result = new ArrayList<>();
    // Exactly one value is added per required field, in getRequiredFields order, and it is null on
    // any error. The list therefore always lines up with the constructor arguments.
    for (IEntityPropInfoInternal requiredField : InternalMethods.asIEntityTypeInternal(entityType).getRequiredFields()) {
      Object value = null;

      XMLImport.ImportNode fieldNode = findField(entityNode, requiredField.getName());
      if (fieldNode == null) {
        getLog().error("ExportImport.Field.Required.MissingField",
          "entityType", entityType.getRelativeName(), "publicId", getPublicID(entityNode), "fieldName", requiredField.getName());
      } else if (requiredField.isLink()) {
        String targetPublicID = getPublicID(fieldNode);
        // Unlike optional links, required links are never deferred to the link resolver. The
        // target must be imported earlier in the document or already exist.
        ExternalIdentifier externalID = new ExternalIdentifier(((IEntityType) requiredField.getFeatureType()), targetPublicID);
        KeyableBean fkBean = findBeanByExternalId(externalID);
        if (fkBean == null) {
          getLog().error("ExportImport.Field.Required.MissingForeignKey",
            "entityType", entityType.getRelativeName(), "publicId", getPublicID(entityNode), "fieldName", requiredField.getName(),
            "referencedEntityType", externalID.getEntityName(), "referencedEntityPublicId", externalID.getPublicID());
        } else {
          value = fkBean;
        }
      } else if (fieldNode.hasChildNodes()) {
        // Not a link and has a value set.
        String nodeValue = fieldNode.getFirstChild().getNodeValue();
        try {
          value = InboundFieldValueConverter.convertStringValueToObjectValue(requiredField, nodeValue);
        } catch (DataTypeException e) {
          getLog().error("ExportImport.Field.Required.InvalidValue",
            "entityType", entityType.getRelativeName(), "publicId", getPublicID(entityNode), "fieldName", requiredField.getName(), "text", e.getLocalizedMessage());
        }
      } else {
        getLog().error("ExportImport.Field.Required.NoValue",
          "entityType", entityType.getRelativeName(), "publicId", getPublicID(entityNode), "fieldName", requiredField.getName());
      }

      result.add(value);
    }
    return result;
  }

  /**
   * Finds an XMLImport.ImportNode that corresponds to a given field on an object node.
   *
   * @param entityNode The node to search fields on.
   * @param fieldName  The name of a field to find.
   * @return The node for that field or <code>null</code> if not found.
   */
  private XMLImport.ImportNode findField(XMLImport.ImportNode entityNode, String fieldName) {
    for (XMLImport.ImportNode fieldNode : entityNode.getChildNodes()) {
      // Field names match case-insensitively and the first match wins.
      if (fieldName.equalsIgnoreCase(fieldNode.getNodeName())) {
        return fieldNode;
      }
    }

    return null;
  }

  private KeyableBean findBeanByExternalId(ExternalIdentifier externalID) {
    KeyableBean fkBean = _importedBeansByExternalId.get(externalID);
    if (fkBean == null) {
      // Falls back to the finder for beans not imported in this run. This happens even when
      // _tryToLoadBeansBeforeCreate is false.
      KeyableBean keyableBean = _publicIdFinder.findByPublicId(externalID.getIntrinsicType(), externalID.getPublicID());

      if (keyableBean != null) {
        fkBean = keyableBean;
      }
    }
    return fkBean;
  }

  /**
   * Set whether to TRY and load a bean from a destination before to apply changes to a bean.
   * The default is true.
   *
   * @param tryToLoadBeansBeforeCreate true to load existing beans. false to always create new instances.
   */
  public void setTryToLoadBeansBeforeCreate(boolean tryToLoadBeansBeforeCreate) {
    this._tryToLoadBeansBeforeCreate = tryToLoadBeansBeforeCreate;
  }

  /**
   * Sets whether these entities are being imported for a backup restore.
   *
   * @param importForRestore Whether to import for restore.
   */
  public void setImportForRestore(boolean importForRestore) {
    this._importForRestore = importForRestore;
  }

  public boolean isSuccessful() {
    return _successful;
  }

  private void setSuccessful(boolean successful) {
    _successful = successful;
  }

  public Predicate<IEntityType> getEntityTypePredicate() {
    return _entityTypePredicate;
  }

  public void setEntityTypePredicate(Predicate<IEntityType> entityTypePredicate) {
    _entityTypePredicate = entityTypePredicate;
  }

  public IEntityTypeInternal resolveEntityType(String entityName){
    // containsKey is used rather than a null check so that null results stay cached.
    if(!_entityTypeByName.containsKey(entityName)){
      _entityTypeByName.put(entityName, resolveEntityTypeInternal(entityName));
    }
    return _entityTypeByName.get(entityName);
  }

  private IEntityTypeInternal resolveEntityTypeInternal(String entityName) {
    // Null when the name does not resolve to a valid type.
    IEntityTypeInternal classData = InternalMethods.asIEntityTypeInternal((IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityName)));
    if (classData == null) {
      getLog().error("ExportImport.Entity.UnknownType", "entityType", entityName);
      return null;
    }

    if (!classData.isKeyable()) {
      getLog().error("ExportImport.Entity.TypeHasNoKey", "entityType", entityName);
      return null;
    }

    if (classData.isAbstract()) {
      getLog().error("ExportImport.Entity.AbstractType", "entityType", entityName);
      return null;
    }

    // Only a predicate rejection marks the whole import unsuccessful. Unknown, unkeyed and
    // abstract types are just logged and yield null.
    if (_entityTypePredicate != null && !_entityTypePredicate.test(classData)) {
      getLog().error("ExportImport.Entity.ConfigServiceAdminDataType", "entityType", classData.getDisplayName_Entity());
      setSuccessful(false);
      return null;
    }

    return classData;
  }

}
