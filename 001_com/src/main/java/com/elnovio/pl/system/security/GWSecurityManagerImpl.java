/*
 * Loads the security configuration XML and turns it into lookup tables and permission handlers
 * that the rest of the platform queries. start() parses the stream into a SecurityConfigNode tree
 * and checks it against its schema, then processConfigSettings() resets the maps and walks the
 * top-level nodes. Document and note access profiles go into maps keyed by security type, contact
 * subtype profiles go into per-subtype ordered lists, and static or wrap handler nodes register
 * GenericPermissionHandlers on the shared security handler map. Errors are collected in
 * _configHasErrors rather than thrown one by one, so that every problem is logged before start()
 * fails. Contact subtype permission arrays are built lazily on first query and cached; stop()
 * clears all of this state.
 */
package com.elnovio.pl.system.security;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type.predicate.AbstractEntityPredicate;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.tl.DocumentSecurityType;
import com.elnovio.pl.domain.note.NoteBase;
import com.elnovio.pl.domain.note.tl.NoteSecurityType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.config.AbstractHandlerNode;
import com.elnovio.pl.system.security.config.ContactPermissionsNode;
import com.elnovio.pl.system.security.config.ContactSubtypeAccessProfileNode;
import com.elnovio.pl.system.security.config.DocumentAccessProfileNode;
import com.elnovio.pl.system.security.config.DocumentPermissionsNode;
import com.elnovio.pl.system.security.config.NoteAccessProfileNode;
import com.elnovio.pl.system.security.config.NotePermissionsNode;
import com.elnovio.pl.system.security.config.SecurityConfigNode;
import com.elnovio.pl.system.security.config.StaticHandlerNode;
import com.elnovio.pl.system.security.config.SystemPermTypeNode;
import com.elnovio.pl.system.security.config.WrapHandlerNode;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;
import com.elnovio.pl.system.security.impl.GenericPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import com.elnovio.util.Assert;

import gw.api.system.PLConfigParameters;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LazyVar;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.functors.NotPredicate;
import org.apache.commons.lang.StringUtils;

/**
 * Holds parsed configuration and derived lookup maps between start() and stop(); the query methods
 * assume start() has completed, because before that (or after stop()) the maps are null and any
 * lookup throws NullPointerException.
 */
public class GWSecurityManagerImpl implements GWSecurityManager {
  /**
   * Root node of the configuration file
   */
  protected SecurityConfigNode _config;


  /**
   * Indicates if the config file found issues that require the
   * application to be shutdown.
   */
  protected Boolean _configHasErrors;

  /**
   * Static factory method.
   */
  public static void init() {
    // Only registers an unstarted instance with PLDependencies; no configuration is read until
    // start() is called on it.
    PLDependencies.setGWSecurityManager(new GWSecurityManagerImpl());
  }

  /**
   * Stays null until start() succeeds, and is read by unboxing in downlinePermissionsEnabled(), so
   * that method throws NullPointerException if called before a successful start() or after stop().
   */
  private Boolean _downlinePermissionsEnabled;

  /**
   * Accessor for the config node that defines the document access profile
   * for a certain document type.
   */
  private Map<DocumentSecurityType, DocumentAccessProfileNode> _documentAccessProfiles;

  /**
   * Accessor for the config node that defines the Note access profile
   * for certain note configuration.
   */
  private Map<NoteSecurityType, NoteAccessProfileNode> _noteAccessProfiles;


  /**
   * Mapping of contact subtypes to access profiles, sorted in such a way that
   * config nodes define subtypes of others come first.
   */
  private Map<TypeKey, List<ContactSubtypeAccessProfileNode>> _contactSubtypeAccessProfiles;

  /**
   * Mapping of a contact subtype (as key) to another map that contains whether
   * it can be viewed, created, edited or deleted.
   */
  private Map<TypeKey, Map<String, SystemPermissionType[][]>> _contactSubtypeSecurityCache;

  /**
   * Each array holds a single OR group with one permission; generatePermissionMapForSubtype
   * appends these as the last AND group for every contact subtype.
   */
  private static class Constants {
    private final SystemPermissionType[] CREATE_CONTACT_SYSTEM_PERMISSION = new SystemPermissionType[]{SystemPermissionType.TC_ABCREATE.get()};
    private final SystemPermissionType[] EDIT_CONTACT_SYSTEM_PERMISSION = new SystemPermissionType[]{SystemPermissionType.TC_ABEDIT.get()};
    private final SystemPermissionType[] VIEW_CONTACT_SYSTEM_PERMISSION = new SystemPermissionType[]{SystemPermissionType.TC_ABVIEW.get()};
    private final SystemPermissionType[] DELETE_CONTACT_SYSTEM_PERMISSION = new SystemPermissionType[]{SystemPermissionType.TC_ABDELETE.get()};
  }

  /**
   * Defers building Constants, and so the SystemPermissionType lookups inside it, until the first
   * contact subtype permission map is generated.
   */
  private LazyVar<Constants> _constants = new LazyVar<Constants>() {
    @Override
    protected Constants init() {
      return new Constants();
    }
  };

  /**
   * Instances come from init() or from subclasses.
   */
  protected GWSecurityManagerImpl() {
  }

  /**
   * Any parse failure, including the root not being a SecurityConfigNode, is wrapped in a
   * RuntimeException. Schema errors do not throw; they only set _configHasErrors, so processing
   * still runs and reports further problems.
   */
  private void parseConfig(InputStream configInputStream, String fileName) {
    try {
      List<String> packages = new ArrayList<String>();
      populatePackageList(packages);
      // The factory looks for node classes in the packages supplied by populatePackageList, with
      // the class suffix set to "Node" on the next line.
      ReflectiveXMLNodeFactory nodeFactory = new ReflectiveXMLNodeFactory(packages.toArray(new String[packages.size()]));
      nodeFactory.setClassSuffix("Node");
      _config = (SecurityConfigNode) new PLXMLParser((XMLNodeFactory) nodeFactory).parseInputStream(configInputStream, fileName);
    } catch (Throwable t) {
      throw new RuntimeException("Fatal error, unable to read localization configuration file \""
          + fileName + "\"", t);
    }

    // Runs only after a successful parse, because _config is still null if parsing threw.
    SchemaValidationResults schemaValidationResults = _config.validateSchema();
    if (schemaValidationResults.getErrors().size() > 0) {
      schemaValidationResults.logResults(LoggerCategory.CONFIG, "Schema validation failed for file \"" + fileName + "\".");
      _configHasErrors = true;
    } else {
      LoggerCategory.CONFIG.info("SecurityManager finished parsing " + fileName);
    }
  }

  /**
   * Converts the configured name with EntityUtil.getEntityTypeName and resolves it without
   * throwing; an unknown name is logged with the node's location and null is returned, which
   * callers count as a config error.
   */
  protected IEntityType getEntity(PLXMLNode node, String name) {
    IEntityType type = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(name));
    if (type == null) {
      PLLoggerCategory.CONFIG.error(node.getLocation() + "- can not find type for '" + name + "'");
    }
    return type;
  }

  protected void processConfigSettings() {
    // Requires parseConfig() to have set _config; the check's argument is null when that holds and
    // a message when it does not.
    Assert.check(_config != null ? null : "parseConfig() must be called successfully before processConfig()");

    // Maps must be recreated before processNodes fills them; this also drops any contact
    // permission cache from an earlier run.
    initMaps();
    processNodes();

    PLLoggerCategory.CONFIG.info("Finished security config.");
  }

  /**
   * Dispatches each top-level node by its class. Document and note profiles are stored by security
   * type, so a later profile for the same type replaces an earlier one. Handler and contact nodes
   * report success as a boolean, and anything unrecognised goes to processAppNode.
   */
  protected void processNodes() {
    for (PLXMLNode node : _config.getChildren()) {
      if (node instanceof DocumentPermissionsNode) {
        for (DocumentAccessProfileNode docAccessProfile : ((DocumentPermissionsNode) node).getDocumentAccessProfiles()) {
          _documentAccessProfiles.put(docAccessProfile.getDocumentSecurityType(), docAccessProfile);
        }
      } else if (node instanceof NotePermissionsNode) {
        for (NoteAccessProfileNode docAccessProfile : ((NotePermissionsNode) node).getNoteAccessProfiles()) {
          _noteAccessProfiles.put(docAccessProfile.getNodeSecurityType(), docAccessProfile);
        }
      } else if (node instanceof WrapHandlerNode) {
        // The "|= !" form accumulates failures without stopping the loop; it unboxes
        // _configHasErrors, so start() must have set it to false first.
        _configHasErrors |= !processWrapHandler((WrapHandlerNode) node);
      } else if (node instanceof StaticHandlerNode) {
        _configHasErrors |= !processStaticHandler((StaticHandlerNode) node);
      } else if (node instanceof ContactPermissionsNode) {
        _configHasErrors |= !processContactPermission((ContactPermissionsNode) node);
      } else {
        _configHasErrors |= !processAppNode(node);
      }
    }

    // isValid() as implemented here only logs warnings and returns true; an override returning
    // false marks the whole configuration as failed.
    if (!isValid()) {
      _configHasErrors = true;
    }

  }

  /**
   * Default hook for elements this class does not know: it only warns and returns true, so unknown
   * elements do not block startup. Subclasses can override it to handle their own nodes.
   */
  protected boolean processAppNode(PLXMLNode node) {
    LoggerCategory.CONFIG.warn(node.getLocation() + ": Unknown config node " + node.getElementName());
    return true;
  }

  /**
   * For each entity type that has registered permission keys and an AbstractSecurityHandler, warns
   * about each key that has no handler. Keys on entities with other handler types are not checked.
   */
  protected boolean isValid() {
    ApplicationPermissionKeys keys = PLDependencies.getApplicationPermissionKeys();
    for (Object entity : keys.getPermissionKeys().keySet()) {
      Collection<PermissionKeys.PermissionKey> allKeys = keys.getPermissionKeysForType((IType) entity).getAllKeys();
      SecurityHandler securityHandler = PLDependencies.getSecurityHandlerMap().getSecurityHandler((IType) entity);
      if (securityHandler instanceof AbstractSecurityHandler) {
        for (PermissionKeys.PermissionKey key : allKeys) {
          if (((AbstractSecurityHandler) securityHandler).getHandlerNoThrow(key) == null) {
            PLLoggerCategory.SECURITY.warn("No handler defined for '" + key + "'");
          }
        }
      }
    }
    return true;

  }

  /**
   * Subclasses can append packages so the reflective parser also finds their node classes.
   */
  protected void populatePackageList(List<String> packages) {
    packages.add("com.elnovio.pl.system.security.config");
  }

  /**
   * @see GWSecurityManager#getRequiredPermissionToOwn(KeyableBean)
   */
  @Override
  public SystemPermissionType getRequiredPermissionToOwn(KeyableBean bean) {
    return null;
  }

  @Override
  public boolean downlinePermissionsEnabled() {
    return _downlinePermissionsEnabled;
  }

  /**
   * @see GWSecurityManager#getRequiredPermissionToCreateDocument(DocumentSecurityType)
   */
  @Override
  public SystemPermissionType getRequiredPermissionToCreateDocument(DocumentSecurityType type) {
    // Returns null when the type has no profile or the profile sets no create permission;
    // HashMap.get also accepts a null type.
    DocumentAccessProfileNode node = _documentAccessProfiles.get(type);
    return (node != null) && (node.getDocumentCreatePermission() != null) ? node.getDocumentCreatePermission().getSystemPermission() : null;
  }

  /**
   * @see GWSecurityManager#getRequiredPermissionToViewDocument(DocumentBase)
   */
  @Override
  public SystemPermissionType getRequiredPermissionToViewDocument(DocumentBase document) {
    // A null document yields null rather than an exception; otherwise it delegates to the
    // security-type overload.
    if (document == null) {
      return null;
    }
    return getRequiredPermissionToViewDocument(document.getSecurityType());
  }

  /**
   * @see GWSecurityManager#getRequiredPermissionToViewDocument(DocumentSecurityType)
   */
  @Override
  public SystemPermissionType getRequiredPermissionToViewDocument(DocumentSecurityType type) {
    DocumentAccessProfileNode node = _documentAccessProfiles.get(type);
    return (node != null) && (node.getDocumentViewPermission() != null) ? node.getDocumentViewPermission().getSystemPermission() : null;
  }

  /**
   * @see GWSecurityManager#getRequiredPermissionToEditDocument(DocumentBase)
   */
  @Override
  public SystemPermissionType getRequiredPermissionToEditDocument(DocumentBase document) {
    if (document == null) {
      return null;
    }
    // Unlike view, edit reads the document's security type directly instead of delegating, but
    // with the same null rules.
    DocumentAccessProfileNode node = _documentAccessProfiles.get(document.getSecurityType());
    return (node != null && node.getDocumentEditPermission() != null) ? node.getDocumentEditPermission().getSystemPermission() : null;
  }

  /**
   * @see GWSecurityManager#getRequiredPermissionToDeleteDocument(DocumentBase)
   */
  @Override
  public SystemPermissionType getRequiredPermissionToDeleteDocument(DocumentBase document) {
    if (document == null) {
      return null;
    }
    DocumentAccessProfileNode node = _documentAccessProfiles.get(document.getSecurityType());
    return (node != null && node.getDocumentDeletePermission() != null) ? node.getDocumentDeletePermission().getSystemPermission() : null;
  }

  /**
   * @see com.elnovio.pl.system.security.GWSecurityManager#getRequiredPermissionToCreateNote(NoteSecurityType)
   */
  @Override
  public SystemPermissionType getRequiredPermissionToCreateNote(NoteSecurityType type) {
    // Same lookup as for documents, keyed by NoteSecurityType in _noteAccessProfiles.
    NoteAccessProfileNode node = _noteAccessProfiles.get(type);
    return (node != null) && (node.getNoteCreatePermission() != null) ? node.getNoteCreatePermission().getSystemPermission() : null;
  }

  /**
   * @see com.elnovio.pl.system.security.GWSecurityManager#getRequiredPermissionToViewNote(NoteBase)
   */
  @Override
  public SystemPermissionType getRequiredPermissionToViewNote(NoteBase note) {
    // A null note yields null; otherwise it delegates to the security-type overload.
    if (note == null) {
      return null;
    }
    return getRequiredPermissionToViewNote(note.getSecurityType());
  }

  /**
   * @see com.elnovio.pl.system.security.GWSecurityManager#getRequiredPermissionToViewNote(NoteSecurityType)
   */
  @Override
  public SystemPermissionType getRequiredPermissionToViewNote(NoteSecurityType type) {
    NoteAccessProfileNode node = _noteAccessProfiles.get(type);
    return (node != null) && (node.getNoteViewPermission() != null) ? node.getNoteViewPermission().getSystemPermission() : null;
  }

  /**
   * @see com.elnovio.pl.system.security.GWSecurityManager#getRequiredPermissionToEditNote(NoteBase)
   */
  @Override
  public SystemPermissionType getRequiredPermissionToEditNote(NoteBase note) {
    if (note == null) {
      return null;
    }
    NoteAccessProfileNode node = _noteAccessProfiles.get(note.getSecurityType());
    return (node != null && node.getNoteEditPermission() != null) ? node.getNoteEditPermission().getSystemPermission() : null;
  }

  /**
   * @see com.elnovio.pl.system.security.GWSecurityManager#getRequiredPermissionToEditNoteBody(NoteBase)
   */
  @Override
  public SystemPermissionType getRequiredPermissionToEditNoteBody(NoteBase note) {
    if (note == null) {
      return null;
    }
    // Editing the body has its own permission in the profile, separate from editing the note.
    NoteAccessProfileNode node = _noteAccessProfiles.get(note.getSecurityType());
    return (node != null && node.getNoteEditBodyPermission() != null) ? node.getNoteEditBodyPermission().getSystemPermission() : null;
  }

  /**
   * @see com.elnovio.pl.system.security.GWSecurityManager#getRequiredPermissionToDeleteNote(NoteBase)
   */
  @Override
  public SystemPermissionType getRequiredPermissionToDeleteNote(NoteBase note) {
    if (note == null) {
      return null;
    }
    NoteAccessProfileNode node = _noteAccessProfiles.get(note.getSecurityType());
    return (node != null && node.getNoteDeletePermission() != null) ? node.getNoteDeletePermission().getSystemPermission() : null;
  }


  /**
   * @see com.elnovio.pl.system.security.GWSecurityManager#getViewPermissionsForSubtype(IEntityType)
   */
  @Override
  public SystemPermissionType[][] getViewPermissionsForSubtype(IEntityType subtype) {
    // The element name of each ContactSubtypeAccessProfileNode permission declaration is the key
    // into the cached per-subtype map; the view, create, edit and delete methods differ only in
    // that key.
    return getSystemPermissionsForSubtype(subtype, ContactSubtypeAccessProfileNode.CONTACT_VIEW_PERMISSIONS.getElementName());
  }

  /**
   * @see com.elnovio.pl.system.security.GWSecurityManager#getCreatePermissionsForSubtype(IEntityType)
   */
  @Override
  public SystemPermissionType[][] getCreatePermissionsForSubtype(IEntityType subtype) {
    return getSystemPermissionsForSubtype(subtype, ContactSubtypeAccessProfileNode.CONTACT_CREATE_PERMISSIONS.getElementName());
  }

  /**
   * @see com.elnovio.pl.system.security.GWSecurityManager#getEditPermissionsForSubtype(IEntityType)
   */
  @Override
  public SystemPermissionType[][] getEditPermissionsForSubtype(IEntityType subtype) {
    return getSystemPermissionsForSubtype(subtype, ContactSubtypeAccessProfileNode.CONTACT_EDIT_PERMISSIONS.getElementName());
  }

  /**
   * @see com.elnovio.pl.system.security.GWSecurityManager#getDeletePermissionsForSubtype(IEntityType)
   */
  @Override
  public SystemPermissionType[][] getDeletePermissionsForSubtype(IEntityType subtype) {
    return getSystemPermissionsForSubtype(subtype, ContactSubtypeAccessProfileNode.CONTACT_DELETE_PERMISSIONS.getElementName());
  }

  /**
   * @see com.elnovio.pl.system.security.GWSecurityManager#getAllRelatedViewPermissions()
   */
  @Override
  public SystemPermissionType[] getAllRelatedViewPermissions() {
    // Flattens the view groups of every concrete contact subtype into one sorted set of
    // permissions without duplicates.
    return getAllRelatedPermissions(ContactSubtypeAccessProfileNode.CONTACT_VIEW_PERMISSIONS.getElementName());
  }

  /**
   * @see com.elnovio.pl.system.security.GWSecurityManager#getAllRelatedCreatePermissions()
   */
  @Override
  public SystemPermissionType[] getAllRelatedCreatePermissions() {
    return getAllRelatedPermissions(ContactSubtypeAccessProfileNode.CONTACT_CREATE_PERMISSIONS.getElementName());
  }

  /**
   * @see com.elnovio.pl.system.security.GWSecurityManager#getAllRelatedEditPermissions()
   */
  @Override
  public SystemPermissionType[] getAllRelatedEditPermissions() {
    return getAllRelatedPermissions(ContactSubtypeAccessProfileNode.CONTACT_EDIT_PERMISSIONS.getElementName());
  }

  /**
   * @see com.elnovio.pl.system.security.GWSecurityManager#getAllRelatedDeletePermissions()
   */
  @Override
  public SystemPermissionType[] getAllRelatedDeletePermissions() {
    return getAllRelatedPermissions(ContactSubtypeAccessProfileNode.CONTACT_DELETE_PERMISSIONS.getElementName());
  }

  /**
   * @param subtype    contact subtype - a subtype of abstract contact
   * @param actionType type of action for which system permission is checked. Possible values
   *                   are: view, create , edit and delete
   * @return an array of system permissions, with first dimension being list of AND
   *         permissions ans second dimension being list of OR permissions.
   */
  private synchronized SystemPermissionType[][] getSystemPermissionsForSubtype(IEntityType subtype, String actionType) {
    // Synchronized because the cache is a plain HashMap filled on demand. The first request for a
    // subtype builds and caches the arrays for all four actions at once. The cached array itself
    // is returned, and an actionType that is not one of the four element names gives null.
    TypeKey subtypeTypeKey = subtype.getSubtypeTypeKey();
    Map<String, SystemPermissionType[][]> subtypePermMap = _contactSubtypeSecurityCache.get(subtypeTypeKey);
    if (subtypePermMap == null) {
      subtypePermMap = generatePermissionMapForSubtype(subtypeTypeKey);
      _contactSubtypeSecurityCache.put(subtypeTypeKey, subtypePermMap);
    }
    return subtypePermMap.get(actionType);
  }

  /**
   * @param actionType type of action for which system permission is requested. Possible values
   *                   are: view, create , edit and delete
   * @return Set of all system permissions related to given action. Useful in places where
   *         actual concrete of an object is not known, like in domain searches.
   */
  private SystemPermissionType[] getAllRelatedPermissions(String actionType) {
    // The TreeSet both removes duplicates and sorts. Each call fills the cache for every concrete
    // contact subtype, and each per-subtype lookup takes the lock separately.
    Set<SystemPermissionType> relatedPermissions = new TreeSet<SystemPermissionType>();
    for (IEntityType subtype : getConcreteContactTypes(Contact.TYPE.get())) {
      SystemPermissionType[][] permsForSubtype = getSystemPermissionsForSubtype(subtype, actionType);
      // AND/OR structure is discarded here. For example [[A,B],[ABVIEW]] and [[C],[ABVIEW]] yield
      // the set {A, B, C, ABVIEW} in sorted order.
      for (SystemPermissionType[] aPermsForSubtype : permsForSubtype) {
        relatedPermissions.addAll(Arrays.asList(aPermsForSubtype));
      }
    }
    return relatedPermissions.toArray(new SystemPermissionType[relatedPermissions.size()]);
  }

  /**
   * Builds one AND list per action from the subtype's profile list, which is ordered most specific
   * first, so the groups keep that order. A profile with no permission for an action contributes
   * nothing to that action. Each action then gets the default contact permission as its final
   * group, so a subtype with no profiles gets exactly [[ABCREATE]], [[ABEDIT]], [[ABVIEW]] and
   * [[ABDELETE]].
   */
  private Map<String, SystemPermissionType[][]> generatePermissionMapForSubtype(TypeKey subtypeTypeKey) {
    Map<String, SystemPermissionType[][]> securityMap = new HashMap<String, SystemPermissionType[][]>();
    List<SystemPermissionType[]> createSysPermTypeList = new ArrayList<SystemPermissionType[]>();
    List<SystemPermissionType[]> editSysPermTypeList = new ArrayList<SystemPermissionType[]>();
    List<SystemPermissionType[]> viewSysPermTypeList = new ArrayList<SystemPermissionType[]>();
    List<SystemPermissionType[]> deleteSysPermTypeList = new ArrayList<SystemPermissionType[]>();
    List<ContactSubtypeAccessProfileNode> contactPermissions = _contactSubtypeAccessProfiles.get(subtypeTypeKey);
    if (contactPermissions != null) {
      for (ContactSubtypeAccessProfileNode secConfig : contactPermissions) {
        SystemPermissionType[] createSysPerm = secConfig.getCreatePermissionConfig();
        if (createSysPerm != null){
          createSysPermTypeList.add(createSysPerm);
        }

        SystemPermissionType[] editSysPerm = secConfig.getEditPermissionConfig();
        if (editSysPerm != null){
          editSysPermTypeList.add(editSysPerm);
        }

        SystemPermissionType[] viewSysPerm = secConfig.getViewPermissionConfig();
        if(viewSysPerm != null){
          viewSysPermTypeList.add(viewSysPerm);
        }

        SystemPermissionType[] deleteSysPerm = secConfig.getDeletePermissionConfig();
        if (deleteSysPerm != null){
          deleteSysPermTypeList.add(deleteSysPerm);
        }
      }
    }

    //All users should have contactcreate, contactview, contactedit and contactdelete permissions by default
    //Therefore adding here.
    createSysPermTypeList.add(_constants.get().CREATE_CONTACT_SYSTEM_PERMISSION);
    editSysPermTypeList.add(_constants.get().EDIT_CONTACT_SYSTEM_PERMISSION);
    viewSysPermTypeList.add(_constants.get().VIEW_CONTACT_SYSTEM_PERMISSION);
    deleteSysPermTypeList.add(_constants.get().DELETE_CONTACT_SYSTEM_PERMISSION);

    // Keys must be the same element names the public getters pass as actionType, or lookups return
    // null.
    securityMap.put(ContactSubtypeAccessProfileNode.CONTACT_CREATE_PERMISSIONS.getElementName(),
        createSysPermTypeList.toArray(new SystemPermissionType[createSysPermTypeList.size()][]));
    securityMap.put(ContactSubtypeAccessProfileNode.CONTACT_EDIT_PERMISSIONS.getElementName(),
        editSysPermTypeList.toArray(new SystemPermissionType[editSysPermTypeList.size()][]));
    securityMap.put(ContactSubtypeAccessProfileNode.CONTACT_VIEW_PERMISSIONS.getElementName(),
        viewSysPermTypeList.toArray(new SystemPermissionType[viewSysPermTypeList.size()][]));
    securityMap.put(ContactSubtypeAccessProfileNode.CONTACT_DELETE_PERMISSIONS.getElementName(),
        deleteSysPermTypeList.toArray(new SystemPermissionType[deleteSysPermTypeList.size()][]));
    return securityMap;
  }

  /**
   * A static handler wraps no existing key, so null is passed as the wrap key.
   */
  private boolean processStaticHandler(StaticHandlerNode node) {
    String entityTypeName = node.getAttributeValue(StaticHandlerNode.ENTITY);
    IType entityType = getEntity(node, entityTypeName);
    return entityType != null && processStaticHanderShared(null, entityType, node);
  }

  /**
   * The wrapped key must already exist on the same entity type; it is not created on demand as the
   * handler's own key is.
   */
  private boolean processWrapHandler(WrapHandlerNode node) {
    String entityTypeName = node.getAttributeValue(WrapHandlerNode.ENTITY);
    IEntityType entityType = getEntity(node, entityTypeName);
    if (entityType == null) {
      return false;
    }

    PermissionKeys.PermissionKey wrap = processWrapPermKey(node, entityType);
    return wrap != null && processStaticHanderShared(wrap, entityType, node);
  }

  /**
   * Validates the key, display key and system permissions, and registers a
   * GenericPermissionHandler only if all three succeed. A WrapHandlerNode is accepted here as a
   * StaticHandlerNode.
   */
  private boolean processStaticHanderShared(PermissionKeys.PermissionKey wrap, IType entityType, StaticHandlerNode node) {
    String desc = node.getAttributeValue(StaticHandlerNode.DESC);

    PermissionKeys.PermissionKey key = processPermKey(node, entityType);
    // Each check runs even after an earlier one failed, so one pass logs every problem in the
    // node.
    boolean error = key == null;

    String displayKeyStr = processDisplayKeyStr(node);
    error |= (displayKeyStr == null);

    Set<SystemPermissionType> perms = new HashSet<SystemPermissionType>();
    // The call is placed before "||" so it is never short-circuited by an earlier error.
    error = !processSystemPermissions(node, perms) || error;
    if (!error) {
      // A handler with an empty permission set is rejected; at least one code must come from the
      // node's own attribute or its children.
      if (perms.size() == 0) {
        PLLoggerCategory.CONFIG.error(node.getLocation() + "- Element '" + node.getElementName() + "' has no system permissions defined");
        error = true;
      } else {
        PermissionHandler handler = new GenericPermissionHandler(wrap, perms.toArray(new SystemPermissionType[perms.size()]), desc, displayKeyStr);
        // The handler is added under the key on the entity's security handler; a failure there
        // also fails the node.
        error |= !addHandler(key, handler, entityType, node);
      }
    }
    return !error;
  }

  /**
   * Reads the node's own optional code attribute, then each SystemPermTypeNode child; any other
   * child element is an error. The HashSet drops repeats, so code="X" with children X and Y gives
   * {X, Y}.
   */
  protected boolean processSystemPermissions(StaticHandlerNode node, Set<SystemPermissionType> perms) {
    boolean error = !processSystemPermission(node, perms);
    for (PLXMLNode child : node.getChildren()) {
      if (child instanceof SystemPermTypeNode) {
        // The call comes first so every child is checked and logged even after an error.
        error = !processSystemPermission(child, perms) || error;
      } else {
        error = true;
        PLLoggerCategory.CONFIG.error(child.getLocation() + "- unknown child element '" + child.getElementName() + "'");
      }
    }
    return !error;
  }

  /**
   * A blank or absent attribute falls back to the generic permission error tag. A given key is
   * checked by looking it up in the locales, and any throwable from that lookup means the key is
   * undefined, so null is returned and the caller counts an error.
   */
  protected String processDisplayKeyStr(StaticHandlerNode node) {
    String displayKeyStr = node.getAttributeValue(StaticHandlerNode.EXCEPTION_DISPLAY_KEY);
    if (StringUtils.isBlank(displayKeyStr)) {
      displayKeyStr = PLDisplayKeys.Java_Error_Permission_Generic.getTag();
    } else {
      try {
        PLDependencies.getLocales().getProperty(displayKeyStr);
      } catch (Throwable ignore) {
        PLLoggerCategory.CONFIG.error(node.getLocation() + "- display key not defined '" + displayKeyStr + "'");
        return null;
      }
    }
    return displayKeyStr;
  }

  /**
   * Maps each profile onto every concrete subtype under its root entity. An unresolvable entity is
   * skipped, but a profile on Contact itself or a repeated root is still registered after logging
   * the error, since only hasErrors is set. Repeats are detected only within this one
   * ContactPermissionsNode.
   */
  private boolean processContactPermission(ContactPermissionsNode contactPermissions) {
    boolean hasErrors = false;
    Set<TypeKey> seenEntity = new TreeSet<TypeKey>();
    for (ContactSubtypeAccessProfileNode subtypeAccessProfile : contactPermissions.getContactSubtypeAccessPrfiles()) {
      IEntityType rootType = subtypeAccessProfile.getEntityIntrinsicTypeForEntity();
      if (rootType == null) {
        LoggerCategory.CONFIG.error("Error occurred while initializing " + _config.getLocation() +
            ": Entity \"" + subtypeAccessProfile.getEntityString() +
            "\" cannot be defined in ContactSubtypeAccessProfile.");
        hasErrors = true;
        continue;
      }
      TypeKey rootTypeTypeKey = rootType.getSubtypeTypeKey();
      if (Contact.TYPE.get().equals(rootType)) {
        LoggerCategory.CONFIG.error("Error occurred while initializing " + _config.getLocation() +
            ": Entity \"" + rootType.getName() + "\" cannot be defined in ContactSubtypeAccessProfile.");
        hasErrors = true;
      }

      if (seenEntity.contains(rootTypeTypeKey)) {
        LoggerCategory.CONFIG.error("Error occurred while initializing " + _config.getLocation() +
            ": Entity \"" + rootType.getName() + "\" is defined more than once in a ContactSubtypeAccessProfile.");
        hasErrors = true;
      }
      seenEntity.add(rootTypeTypeKey);
      // The root itself is included when it is concrete, so a profile on a concrete type applies
      // to that type and to all its concrete subtypes.
      Collection contactSubtypes = getAllConcreteTypeKeys(rootType);
      for (Object contactSubtype : contactSubtypes) {
        SubtypeKey subtypeKey = (SubtypeKey) contactSubtype;
        List<ContactSubtypeAccessProfileNode> accessProfiles = _contactSubtypeAccessProfiles.get(subtypeKey);
        if (accessProfiles == null) {
          accessProfiles = new ArrayList<ContactSubtypeAccessProfileNode>();
          _contactSubtypeAccessProfiles.put(subtypeKey, accessProfiles);
        }
        // Ordering within each list lets generatePermissionMapForSubtype emit the most specific
        // profile's groups first.
        insertContactSubtypeSecurityConfig(subtypeAccessProfile, accessProfiles);
      }
    }

    return !hasErrors;
  }

  /**
   * Inserts access profile of the given config at proper position of the
   * given access profiles list. This method inserts it at the position
   * before any of its super entity and after any inherited entity.
   */
  private void insertContactSubtypeSecurityConfig(ContactSubtypeAccessProfileNode subtypeAccessProfile,
                                                  List<ContactSubtypeAccessProfileNode> accessProfiles) {
    // Inserts before the first existing profile whose isAssignableFrom accepts the new one,
    // otherwise appends. For example, with list [P(A)] where A is a supertype of B, adding P(B)
    // gives [P(B), P(A)]; adding a profile for an unrelated C gives [P(A), P(C)].
    for (int i = 0; i < accessProfiles.size(); i++) {
      ContactSubtypeAccessProfileNode contactSubtypeAccessProfile = accessProfiles.get(i);
      if (contactSubtypeAccessProfile.isAssignableFrom(subtypeAccessProfile)) {
        accessProfiles.add(i, subtypeAccessProfile);
        return;
      }
    }
    accessProfiles.add(subtypeAccessProfile);
  }

  /**
   * Copies the subtypes into a new list before adding the root, then keeps only the types that
   * AbstractEntityPredicate rejects. The result is a HashSet, so iteration order is not defined.
   */
  static Collection<IEntityType> getConcreteContactTypes(IEntityType contactRootType) {
    Collection<IEntityType> allContactTypes = new ArrayList<IEntityType>(contactRootType.getAllSubtypes());
    allContactTypes.add(contactRootType);
    Collection<IEntityType> concreteContactTypes = new HashSet<IEntityType>();
    CollectionUtils.select(allContactTypes, NotPredicate.getInstance(AbstractEntityPredicate.INSTANCE), concreteContactTypes);
    return concreteContactTypes;
  }

  /**
   * Converts each concrete type to its SubtypeKey; the raw collection's elements are cast back to
   * SubtypeKey by processContactPermission.
   */
  static Collection getAllConcreteTypeKeys(IEntityType contactRootType) {
    return CollectionUtils.collect(getConcreteContactTypes(contactRootType), new Transformer() {
      @Override
      public Object transform(Object o) {
        return SubtypeKey.getSubtypeKeyForSubType((IEntityType) o);
      }
    });
  }

  /**
   * @see GWSecurityManager#start()
   */
  @Override
  public void start() throws Exception {
    // The configuration file comes from the resource key, and its absolute path is used as the
    // name in parse and log messages.
    File file = PLConfigResourceKeys.SECURITY_CONFIG_XML.getFile();
    start(new FileInputStream(file), file.getAbsolutePath());
  }

  /**
   * The required order is: reset the error flag, parse, then process. The exception stops startup
   * whenever schema validation or any node failed. The downline flag is read only after success,
   * so it stays null if startup fails.
   */
  public void start(InputStream configInputStream, String fileName) {
    PLLoggerCategory.CONFIG.info("Starting parse security config...");

    // Must happen before processing, because processNodes unboxes this Boolean with "|=".
    _configHasErrors = false;
    parseConfig(configInputStream, fileName);
    processConfigSettings();

    // If config encountered any problems, throw exception so the system
    // will not startup.
    if (_configHasErrors) {
      throw new IllegalStateException("Security configuration contains errors.");
    }
    _downlinePermissionsEnabled = PLConfigParameters.EnableDownlinePermissions.getValue();
  }

  /**
   * Recreating the cache here means contact subtype permissions are always derived from the
   * current configuration's profiles.
   */
  protected void initMaps() {
    _documentAccessProfiles = new HashMap<DocumentSecurityType, DocumentAccessProfileNode>();
    _noteAccessProfiles = new HashMap<NoteSecurityType, NoteAccessProfileNode>();
    _contactSubtypeAccessProfiles = new HashMap<TypeKey, List<ContactSubtypeAccessProfileNode>>();
    _contactSubtypeSecurityCache = new HashMap<TypeKey, Map<String, SystemPermissionType[][]>>();
  }


  /**
   * @see GWSecurityManager#stop()
   */
  @Override
  public void stop() throws Exception {
    // Resets everything start() sets; query methods then fail on null maps until start() runs
    // again.
    _config = null;
    _configHasErrors = null;
    _downlinePermissionsEnabled = null;
    _documentAccessProfiles = null;
    _noteAccessProfiles = null;
    _contactSubtypeAccessProfiles = null;
    _contactSubtypeSecurityCache = null;
  }

  /**
   * Only an AbstractSecurityHandler can accept configured handlers. An existing handler for the
   * same key is replaced, so among nodes for the same key and entity the last one processed wins.
   * Any other handler type logs an error and fails the node.
   */
  protected boolean addHandler(PermissionKeys.PermissionKey key, PermissionHandler handler, IType entityType, PLXMLNode node) {
    SecurityHandler securityHandler = PLDependencies.getSecurityHandlerMap().getSecurityHandler(entityType);
    if (securityHandler instanceof AbstractSecurityHandler) {
      AbstractSecurityHandler genericHandler = (AbstractSecurityHandler) securityHandler;
      if (genericHandler.getHandlerNoThrow(key) != null) {
        PLLoggerCategory.CONFIG.debug(node.getLocation() + "- overriding permission handler for '" + key + "' on '" + entityType.getRelativeName() + "'");
      } else if (LoggerCategory.CONFIG.isDebugEnabled()) {
        LoggerCategory.CONFIG.debug(node.getLocation() + " added handler for '" + key + "' on " + entityType.getRelativeName());
      }
      genericHandler.addHandler(key, handler);
      return true;
    } else {
      PLLoggerCategory.CONFIG.error(node.getLocation() + "- no appropriate security handler for '" + entityType.getRelativeName() + "'");
      return false;
    }
  }

  /**
   * Resolves the node's permission key on the entity. If the entity has no PermissionKeys yet,
   * they are created and registered. An unknown key name becomes a new OptionalObjectPermissionKey
   * stored in the key map, so config can introduce keys. Null is returned only when the type is
   * not an entity.
   */
  protected PermissionKeys.PermissionKey processPermKey(AbstractHandlerNode node, IType entityType) {
    String permKeyStr = node.getAttributeValue(AbstractHandlerNode.PERM_KEY.getAttributeName());
    PermissionKeys keys = PLDependencies.getApplicationPermissionKeys().getPermissionKeysForType(entityType);
    if (keys == null) {
      keys = initSecurityObjectsForEntity(entityType, node.getLocation().toString(), permKeyStr);
      if (keys == null) {
        return null;
      }
    }

    PermissionKeys.PermissionKey key = keys.getKey(permKeyStr);
    if (key == null) {
      key = new PermissionKeys.OptionalObjectPermissionKey(permKeyStr, entityType);
      keys.getMap().put(permKeyStr, key);
      if (LoggerCategory.CONFIG.isDebugEnabled()) {
        LoggerCategory.CONFIG.debug(node.getLocation() + " added permission " + key.getPermission() + " on " + key.getObjectType().getRelativeName());
      }
    }
    return key;
  }

  /**
   * Registers GenericPermissionKeys for the entity and makes sure the security handler map has an
   * entry for it, so addHandler can later find a handler to add to. Non-entity types get no keys
   * and null is returned.
   */
  protected PermissionKeys initSecurityObjectsForEntity(IType type, String label, String permKeyStr) {
    if (type instanceof IEntityType) {
      IEntityType entityType = (IEntityType) type;
      PLLoggerCategory.CONFIG.info(label + "- creating permission keys on " + entityType.getRelativeName() + " to add key for " + permKeyStr);
      GenericPermissionKeys keys = new GenericPermissionKeys(entityType);
      PLDependencies.getApplicationPermissionKeys().getPermissionKeys().put(entityType, keys);
      PLDependencies.getSecurityHandlerMap().ensureMapFor(entityType);
      return keys;
    }
    PLLoggerCategory.CONFIG.info(label + "- could not created permission keys on non entity " + type.getRelativeName());
    return null;
  }

  /**
   * Looks the wrap key up without creating anything; a missing key set or missing key is logged
   * and gives null, which fails the wrap node.
   */
  protected PermissionKeys.PermissionKey processWrapPermKey(PLXMLNode node, IEntityType wrapEntity) {
    String wrapStr = node.getAttributeValue(WrapHandlerNode.WRAP);
    PermissionKeys keys = PLDependencies.getApplicationPermissionKeys().getPermissionKeysForType(wrapEntity);
    PermissionKeys.PermissionKey key = keys != null ? keys.getKey(wrapStr) : null;
    if (key == null) {
      PLLoggerCategory.CONFIG.error(node.getLocation() + "- can not find permission key '" + wrapStr + "' for '" + wrapEntity + "'");
    }
    return key;
  }

  /**
   * A node without a code attribute adds nothing and succeeds, which is why the parent's own code
   * attribute is optional. An unknown code only warns here, but the false return still makes the
   * caller fail the node.
   */
  protected boolean processSystemPermission(PLXMLNode node, Set<SystemPermissionType> perms) {
    String code = node.getAttributeValue(SystemPermTypeNode.CODE.getAttributeName());
    if (code != null) {
      SystemPermissionType perm = SystemPermissionType.getTypeKey(code);
      if (perm != null) {
        perms.add(perm);
        return true;
      } else {
        PLLoggerCategory.CONFIG.warn(node.getLocation() + "- can not find system permission '" + code + "'");
        return false;
      }
    }
    return true;
  }

  /**
   * Returns null if the return value is indeterminate.
   */
  protected Boolean getBooleanAttribute(PLXMLNode node, XMLAttributeDeclaration<Boolean> attribute) {
    Boolean value = null;
    String valueStr = node.getAttributeValue(attribute);
    if (valueStr != null) {
      value = Boolean.valueOf(valueStr);
      if (value == null) {
        PLLoggerCategory.CONFIG.warn(node.getLocation() + "-invalid boolean value on '" + attribute.getAttributeName() + "'");
      }
    }
    return value;
  }
}
