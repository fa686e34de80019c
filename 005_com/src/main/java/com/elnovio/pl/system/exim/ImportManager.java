package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.integration.InboundFieldValueConverter;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.datatype.DataTypeException;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Handles creating beans in XML document, resolving publicIDs, linking beans together.
 */
public class ImportManager {
  /**
   * This is an XML-only field name that if true will mark this
   * object to be retired once the import is complete.
   */
  public static String RETIRE_XML_FIELD_NAME = "ShouldRetireFromImportXML";

  /**
   * Manages one import into one bundle. Beans are tracked by external ID so that later references
   * can link to them.
   */
  private EntityBundleImpl _bundle;
  private ImportLinkResolver _linkResolver = new ImportLinkResolver();

  /** A map from external ID to added beans. */
  protected Map _importedBeansByExternalId;
  private Map _loadedBeansByPublicId;
  protected PublicIdFinder _publicIdFinder;
  private MessageLog _errors;

  private boolean _tryToLoadBeansBeforeCreate;
  private boolean _importForRestore;
  private Predicate<IEntityType> _entityTypePredicate;
  private boolean _successful;
  private Map<String, IEntityTypeInternal> _entityTypeByName;

  protected ImportManager(EntityBundleImpl bundle, PublicIdFinder finder, int maxErrors) {
    _errors = new EximLog(maxErrors);
    _bundle = bundle;
    _publicIdFinder = finder;
    _importedBeansByExternalId = new HashMap();
    _loadedBeansByPublicId = new HashMap();
    _tryToLoadBeansBeforeCreate = true;
    _importForRestore = false;
    _successful = true;
    _entityTypeByName = new HashMap<>();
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
   * Returns the bean for the node's public ID, either an existing one added to the bundle or a newly
   * created one. Logs an error and returns null if the public ID was already imported.
   */
  public KeyableBean getOrCreateNewBeanFromPublicId(IEntityType intrinsicType, XMLImport.ImportNode data){
    String publicId = getPublicID(data);
    ExternalIdentifier externalID = new ExternalIdentifier(intrinsicType, publicId);
    // A public ID may be imported once per root type. A repeat is logged and the node is skipped
    // by returning null.
    if (_importedBeansByExternalId.get(externalID) != null) {
      getLog().error("ExportImport.Entity.Duplicated",
              "entityType", intrinsicType.getRelativeName(),
              "publicId", publicId);
      return null;
    }
    KeyableBean externalBean = null;
    if (_tryToLoadBeansBeforeCreate) {
      externalBean = loadBeanByPublicId(intrinsicType, publicId);
    }
    KeyableBean bean;
    if (externalBean != null) {
      // An existing bean is brought into the bundle and updated instead of creating a copy.
      bean = _bundle.add(externalBean);
    }
    else {
      bean = createNewBeanInstance(intrinsicType, data);
      // Only newly created beans clear pending references. A bean the finder could load was
      // already returned when those links were added, so no reference to it was left pending.
      _linkResolver.resolveLinksToNewObject(bean);
    }
    // Recorded after creation so later links and duplicate checks see this bean.
    _importedBeansByExternalId.put(externalID, bean);
    return bean;
  }

  private String getPublicID(XMLImport.ImportNode data) {
    return data.getAttribute("public-id");
  }

  /**
   * If the type in the bundle has an XML-Only field ("ShouldRetireFromImportXML") that is
   * set to true, then the object is deleted from the bundle.
   */
  public void retireBeans(){
    if( _bundle != null ){
      Iterator iBeans;
      // Only updated beans are checked. A type without the XML-only flag property is left alone.
      Collection<KeyableBean> editedBeans = _bundle.getUpdatedBeans();
      if( editedBeans != null ) {
        iBeans = editedBeans.iterator();
        while( iBeans.hasNext() ) {
          KeyableBean eb = (KeyableBean) iBeans.next();
          IQueryablePropertyInfo propertyInfo = eb.getIntrinsicType().getTypeInfo_Entity().getProperty(RETIRE_XML_FIELD_NAME);
          if(  propertyInfo != null ) {
            Object isMarkedForRetirement = propertyInfo.getAccessor().getValue(eb);
            // A null or false flag keeps the bean.
            if( Boolean.TRUE.equals(isMarkedForRetirement) ){
              _bundle.delete(eb);
            }
          }
        }
      }
    }
  }

  /**
   * Create a new bean instance and set its public ID from the node.
   */
  protected KeyableBean createNewBeanInstance(IEntityType type, XMLImport.ImportNode data) {
    KeyableBean bean = newBeanInstance(type, data);
    String publicId = getPublicID(data);
    // The public ID is set after construction, so required field values cannot depend on it.
    bean.setFieldValue(KeyableBean.PUBLICID_DYNPROP.get(type), publicId);
    return bean;
  }

  /**
   * Add a link between bean <code>b</code> and another bean indicated by <code>publicID</code>.
   *
   * @param bean The bean to which we're adding the link
   * @param fk Information about the relationship
   * @param publicID The publicID specifying an external object that needs to be linked in.  Should be null if no link is desired.
   */
  public void addLinkReference(KeyableBean bean, IEntityPropertyInfo fk, String publicID) {
    // The target type is the array component type for array links and the field's entity type
    // otherwise.
    IEntityType cd =
            InternalMethods.asIQueryablePropertyInfoInternal(fk).isArray()
                    ? InternalMethods.asIEntityPropInfoInternal(fk).asArray().getComponentEntityType()
                    : (IEntityType) fk.getFeatureType();
    if(publicID == null){
      // A null public ID clears the link.
      bean.setFieldValue(fk, null);
    }
    else {
      ExternalIdentifier externalID = new ExternalIdentifier(cd, publicID);
      KeyableBean fkBean = findBeanByExternalId(externalID);

      if (fkBean == null) {
        //we don't have an object to which we can link yet, so record a dangling reference
        _linkResolver.addLinkReference(bean, fk, externalID);
      }
      else {
        if (InternalMethods.asIQueryablePropertyInfoInternal(fk).isArray()) {
          InternalMethods.asKeyableBeanInternal(bean).addArrayElement(InternalMethods.asIEntityPropInfoInternal(fk).asArray(), fkBean);
        }
        else {
          bean.setFieldValue(fk, fkBean.getID());
        }
      }
    }
  }

  /**
   * Create a new bean in the target bundle from the node's required field values.
   */
  public KeyableBean newBeanInstance(IEntityType classData, XMLImport.ImportNode data) {
    List<Object> requiredValues = readRequiredValues(classData, data);
    if (_importForRestore) {
      return (KeyableBean) BeanProxy.newRestoredBeanInstance(classData, getBundle(), requiredValues);
    }
    else {
      return (KeyableBean) BeanProxy.newBeanInstanceForImport(classData, getBundle(), requiredValues);
    }
  }

  /**
   * Returns exactly one value per required field, in getRequiredFields order. Missing or bad
   * values are logged and stored as null so positions stay aligned.
   */
  private List<Object> readRequiredValues(IEntityType entityType, XMLImport.ImportNode entityNode) {
    ArrayList<Object> result = new ArrayList<Object>();
    for (IEntityPropInfoInternal requiredField : InternalMethods.asIEntityTypeInternal(entityType).getRequiredFields()) {
      Object value = null;
      XMLImport.ImportNode fieldNode = findField(entityNode, requiredField.getName());
      if (fieldNode == null) {
        getLog().error("ExportImport.Field.Required.MissingField",
                "entityType", entityType.getRelativeName(),
                "publicId", getPublicID(entityNode),
                "fieldName", requiredField.getName());
      }
      else if (requiredField.isLink()) {
        String targetPublicID = getPublicID(fieldNode);
        // Required links must point to a bean already imported or findable. Unlike optional links,
        // they are never deferred.
        ExternalIdentifier externalID = new ExternalIdentifier((IEntityType) requiredField.getFeatureType(), targetPublicID);
        KeyableBean fkBean = findBeanByExternalId(externalID);
        if (fkBean == null) {
          getLog().error("ExportImport.Field.Required.MissingForeignKey",
                  "entityType", entityType.getRelativeName(),
                  "publicId", getPublicID(entityNode),
                  "fieldName", requiredField.getName(),
                  "referencedEntityType", externalID.getEntityName(),
                  "referencedEntityPublicId", externalID.getPublicID());
        }
        else {
          value = fkBean;
        }
      }
      else if (fieldNode.hasChildNodes()) {
        // Only the first child node's value is read as the field text.
        String nodeValue = fieldNode.getFirstChild().getNodeValue();
        try {
          // A value that fails conversion is logged with the converter's message and left null.
          value = InboundFieldValueConverter.convertStringValueToObjectValue(requiredField, nodeValue);
        }
        catch (DataTypeException e) {
          getLog().error("ExportImport.Field.Required.InvalidValue",
                  "entityType", entityType.getRelativeName(),
                  "publicId", getPublicID(entityNode),
                  "fieldName", requiredField.getName(),
                  "text", e.getLocalizedMessage());
        }
      }
      else {
        getLog().error("ExportImport.Field.Required.NoValue",
                "entityType", entityType.getRelativeName(),
                "publicId", getPublicID(entityNode),
                "fieldName", requiredField.getName());
      }
      result.add(value);
    }
    return result;
  }

  private XMLImport.ImportNode findField(XMLImport.ImportNode entityNode, String fieldName) {
    for (XMLImport.ImportNode fieldNode : entityNode.getChildNodes()) {
      // Field names match case-insensitively, and the first matching child wins.
      if (fieldName.equalsIgnoreCase(fieldNode.getNodeName())) {
        return fieldNode;
      }
    }
    return null;
  }

  private KeyableBean loadBeanByPublicId(IEntityType intrinsicType, String publicId) {
    // Two-level cache: entity type, then public ID, then the bean returned by the finder.
    Map publicIdMap = (Map) _loadedBeansByPublicId.get(intrinsicType);
    if (publicIdMap == null) {
      publicIdMap = new HashMap();
      _loadedBeansByPublicId.put(intrinsicType, publicIdMap);
    }
    KeyableBean externalBean = (KeyableBean) publicIdMap.get(publicId);
    if (externalBean == null) {
      externalBean = _publicIdFinder.findByPublicId(intrinsicType, publicId);
      publicIdMap.put(publicId, externalBean);
    }
    return externalBean;
  }

  /**
   * Find a bean via its external id. First checks the beans already imported, then looks the public ID
   * up through the public ID finder.
   *
   * @return A KeyableBean if found, either created or pre-existing
   */
  private KeyableBean findBeanByExternalId(ExternalIdentifier externalID) {
    // Beans imported in this run take precedence over stored ones. This lookup consults the finder
    // even when loading before create is turned off.
    KeyableBean fkBean = (KeyableBean) _importedBeansByExternalId.get(externalID);
    if (fkBean == null) {
      //Fall back to the public ID finder
      KeyableBean keyableBean = loadBeanByPublicId(externalID.getIntrinsicType(), externalID.getPublicID());
      if (keyableBean != null) {
        fkBean = keyableBean;
      }
    }
    return fkBean;
  }

  /**
   * Set whether or not the import will attempt to load existing objects when processing IDs it's found in the file.
   * Default is true.
   *
   * @param tryToLoadBeansBeforeCreate true to attempt loading existing objects
   */
  public void setTryToLoadBeansBeforeCreate(boolean tryToLoadBeansBeforeCreate) {
    _tryToLoadBeansBeforeCreate = tryToLoadBeansBeforeCreate;
  }

  /**
   * Setting for the import to create restored bean instances instead of new ones.
   */
  public void setImportForRestore(boolean importForRestore) {
    _importForRestore = importForRestore;
  }

  /**
   * Status checking method so outside callers can determine if the import was successful or not.
   *
   * @return boolean indicating if the import was successful or not
   */
  public boolean isSuccessful() {
    return _successful;
  }

  /**
   * Set the success status so an outside caller can determine if the import was successful or not.
   *
   * @param successful boolean indicating if the import was successful
   */
  private void setSuccessful(boolean successful) {
    _successful = successful;
  }

  /**
   * Return a predicate that controls well-formedness checks for import-eligibility of specific EntityTypes.
   * @return A @{link Predicate} that determines if an {@link IEntityType} is valid
   */
  public Predicate<IEntityType> getEntityTypePredicate() {
    return _entityTypePredicate;
  }

  /**
   * Set a @{link Predicate} for import-eligibility checks @{link #resolveEntityType(String)}.
   * @param entityTypePredicate A user supplied predicate
   */
  public void setEntityTypePredicate(Predicate<IEntityType> entityTypePredicate) {
    _entityTypePredicate = entityTypePredicate;
  }

  /**
   * Resolves the IEntityTypeInternal object from a fully qualified entity type name
   *
   * Does/Checks
   * - Memoizes the Entity Types
   * - Null checks on the entity type
   * - Keyability
   * - Abstractness through {@link IType#isAbstract()}
   * - Custom predicates if supplied
   *
   * @param entityName Fully qualified entity type name
   */
  public IEntityTypeInternal resolveEntityType(String entityName) {
    // containsKey is used so null results are cached too. Each bad name is resolved and logged
    // only once.
    if (!_entityTypeByName.containsKey(entityName)) {
      _entityTypeByName.put(entityName, resolveEntityTypeInternal(entityName));
    }
    return _entityTypeByName.get(entityName);
  }

  private IEntityTypeInternal resolveEntityTypeInternal(String entityName) {
    // Checks run in order: unknown type, no key, abstract, then the custom predicate. The first
    // failure is logged and yields null.
    IEntityTypeInternal classData = InternalMethods.asIEntityTypeInternal((IEntityType)TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityName)));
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
    if (_entityTypePredicate != null && !_entityTypePredicate.test(classData)) {
      // This error message is specific to ConfigurationService
      getLog().error("ExportImport.Entity.ConfigServiceAdminDataType", "entityType", classData.getDisplayName_Entity());
      // Only a predicate rejection marks the whole import unsuccessful. The other failures just
      // log.
      setSuccessful(false);
      return null;
    }
    return classData;
  }

}
