/*
 * Turns the security configuration XML into lookup tables that say which system permission is
 * needed to create, view, edit or delete documents, notes, contact subtypes and contact tags.
 * start() reads the configured file unless loadConfig() has already run. loadConfig() parses and
 * schema-checks the XML, then processConfigSettings() sorts its children into immutable maps for
 * documents and notes and into per-type-key lists of contact profiles. Contact queries go through
 * a cache that is filled on demand. It turns a type key's profile list into four permission
 * arrays, each ending with a default row. stop() clears all state, so the next start() reloads
 * from the file.
 */
package com.elnovio.pl.system.security;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.config.AbstractStandardHandlerNode;
import com.elnovio.pl.system.security.config.ContactAccessProfileNode;
import com.elnovio.pl.system.security.config.ContactPermissionsNode;
import com.elnovio.pl.system.security.config.ContactSubtypeAccessProfileNode;
import com.elnovio.pl.system.security.config.ContactTagAccessProfileNode;
import com.elnovio.pl.system.security.config.DocumentAccessProfileNode;
import com.elnovio.pl.system.security.config.DocumentPermissionsNode;
import com.elnovio.pl.system.security.config.NoteAccessProfileNode;
import com.elnovio.pl.system.security.config.NotePermissionsNode;
import com.elnovio.pl.system.security.config.SecurityConfigNode;

import entity.Contact;
import entity.Document;
import entity.KeyableBean;
import entity.Note;

import gw.api.system.PLConfigParameters;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.Assert;
import gw.util.concurrent.LockingLazyVar;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.SchemaValidationResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import typekey.ContactTagType;
import typekey.DocumentSecurityType;
import typekey.NoteSecurityType;
import typekey.SystemPermissionType;

/**
 * Every derived table is held in a volatile field and replaced as a whole by
 * processConfigSettings() or stop(). A query made before loading, or after stop(), finds null
 * fields.
 */
public class GWSecurityManagerImpl implements GWSecurityManager
{
  /**
   * Root of the parsed XML tree. It is set by parseConfig(), and processConfigSettings() asserts
   * it is present before walking its children.
   */
  protected volatile SecurityConfigNode                                           _config;
  /**
   * Three states: null means nothing is loaded, so start() reads the file; false means the last
   * load succeeded; true means parsing, processing or isValid() found errors, so start() throws.
   */
  protected volatile Boolean                                                      _configHasErrors;

  /**
   * Copied from PLConfigParameters at the end of each loadConfig(), so it is only set after a
   * load.
   */
  private  volatile Boolean                                                       _downlinePermissionsEnabled;
  /**
   * One profile per security type, because the immutable builder rejects a second entry for the
   * same key when it is built.
   */
  private  volatile ImmutableMap<DocumentSecurityType, DocumentAccessProfileNode> _documentAccessProfiles;
  private  volatile ImmutableMap<NoteSecurityType, NoteAccessProfileNode>         _noteAccessProfiles;
  /**
   * Lists keyed by concrete contact subtype key or by contact tag key. A subtype's list has more
   * specific profiles ahead of the profiles they are assignable to.
   */
  private  volatile ImmutableMap<TypeKey, ImmutableList<ContactAccessProfileNode>> _contactAccessProfiles;
  /**
   * Built anew by each processConfigSettings(), so computed maps from an earlier load are dropped
   * with the old cache. No size or expiry limit is set, so each loaded key stays until the cache
   * is replaced.
   */
  private  volatile LoadingCache<TypeKey, ImmutableMap<String, SystemPermissionType[][]>> _contactSecurityCache;

  /**
   * Default single-permission rows that generatePermissionMap() appends to every contact
   * permission list. The same array instances go into every cached map.
   */
  private static class Constants {
   //===========================
   // Constants used for contact
   //===========================
    private final SystemPermissionType[] CREATE_CONTACT_SUBTYPE_PERMISSION = new SystemPermissionType[]{SystemPermissionType.TC_ABCREATE};
    private final SystemPermissionType[] EDIT_CONTACT_SUBTYPE_PERMISSION   = new SystemPermissionType[]{SystemPermissionType.TC_ABEDIT};
    private final SystemPermissionType[] VIEW_CONTACT_SUBTYPE_PERMISSION   = new SystemPermissionType[]{SystemPermissionType.TC_ABVIEW};
    private final SystemPermissionType[] DELETE_CONTACT_SUBTYPE_PERMISSION = new SystemPermissionType[]{SystemPermissionType.TC_ABDELETE};
    private final SystemPermissionType[] CREATE_CONTACT_TAG_PERMISSION     = new SystemPermissionType[]{SystemPermissionType.TC_ANYTAGCREATE};
    private final SystemPermissionType[] EDIT_CONTACT_TAG_PERMISSION       = new SystemPermissionType[]{SystemPermissionType.TC_ANYTAGEDIT};
    private final SystemPermissionType[] VIEW_CONTACT_TAG_PERMISSION       = new SystemPermissionType[]{SystemPermissionType.TC_ANYTAGVIEW};
    private final SystemPermissionType[] DELETE_CONTACT_TAG_PERMISSION     = new SystemPermissionType[]{SystemPermissionType.TC_ANYTAGDELETE};
  }
  /**
   * Creates the Constants holder once, on first use under a lock, and returns the same instance
   * afterwards.
   */
  private LockingLazyVar<GWSecurityManagerImpl.Constants> _constants = new LockingLazyVar<GWSecurityManagerImpl.Constants>() {
    @Override
    protected GWSecurityManagerImpl.Constants init() {
      return new GWSecurityManagerImpl.Constants();
    }
  };

  /**
   * The init() method will initialize this implementation of the security
   * manager, replacing any existing implementation.
   */
  public static void init() {
    // Registers a new, unloaded instance; its configuration is only read when start() runs.
    PLDependencies.setGWSecurityManager(new GWSecurityManagerImpl());
  }

  /**
   * Protected so that subclasses can extend the package list, the unknown-node handling and the
   * validity check.
   */
  protected GWSecurityManagerImpl() {
  }

  /**
   * Any failure while reading or parsing is wrapped in a RuntimeException that names the file.
   * Schema errors do not throw: they are logged and set the error flag, and processing still runs
   * afterwards.
   */
  private void parseConfig(InputStream configInputStream, String fileName) {
    try {
      List<String> packages = new ArrayList<String>();
      // Subclasses may add packages here; the node factory searches all of them for node classes.
      populatePackageList(packages);

      ReflectiveXMLNodeFactory nodeFactory = new ReflectiveXMLNodeFactory(packages.toArray(new String[packages.size()]));
      nodeFactory.setClassSuffix("Node");
      _config = (SecurityConfigNode) new PLXMLParser(nodeFactory).parseInputStream(configInputStream, fileName);
    } catch (Throwable t) {
      throw new RuntimeException("Fatal error, unable to read localization configuration file \"" + fileName + "\"", t);
    }

    // The cast above assumes the root element maps to SecurityConfigNode. Schema checking runs
    // only after a successful parse.
    SchemaValidationResults schemaValidationResults = _config.validateSchema();
    if (schemaValidationResults.getErrors().size() > 0) {
      schemaValidationResults.logResults(LoggerCategory.CONFIG, "Schema validation failed for file \"" + fileName + "\".");
      _configHasErrors = true;
    } else {
      LoggerCategory.CONFIG.info("SecurityManager finished parsing " + fileName);
    }
  }

  /**
   * Requires a parsed _config. It also relies on loadConfig() having set _configHasErrors to false
   * first, because the compound assignments below unbox it. Each child node is sent to the builder
   * or handler for its kind.
   */
  protected void processConfigSettings() {
    Assert.check(_config != null? null: "parseConfig() must be called successfully before processConfig()");
    ImmutableMap.Builder<DocumentSecurityType, DocumentAccessProfileNode> documentAccessProfiles = ImmutableMap.builder();
    ImmutableMap.Builder<NoteSecurityType, NoteAccessProfileNode> noteAccessProfiles = ImmutableMap.builder();
    //ArrayList values keep subtype profiles in insertion order, a subtype's profile ahead of its parent's.
    HashMap<TypeKey, ArrayList<ContactAccessProfileNode>> contactAccessProfiles = new HashMap<TypeKey, ArrayList<ContactAccessProfileNode>>();
    for (PLXMLNode node: _config.getChildren()) {
      // Document profiles are keyed by their security type. A repeated type makes build() below
      // throw rather than keep one of them.
      if(node instanceof DocumentPermissionsNode) {
        DocumentPermissionsNode dpn = (DocumentPermissionsNode)node;
        for(DocumentAccessProfileNode docAccessProfile: dpn.getDocumentAccessProfiles()) {
          DocumentSecurityType documentSecurityType = docAccessProfile.getDocumentSecurityType();
          LoggerCategory.CONFIG.debug("processConfigSettings: Adding to docAccessProfiles; documentSecurityType: " + documentSecurityType.toString() +
                          ", docAccessProfile: " + docAccessProfile.toString());
          documentAccessProfiles.put(documentSecurityType, docAccessProfile);
        }
      } else if(node instanceof NotePermissionsNode) {
        // Note profiles are keyed the same way as document profiles, and a repeated note security
        // type also fails at build().
        NotePermissionsNode npn = (NotePermissionsNode)node;
        for(NoteAccessProfileNode docAccessProfile: npn.getNoteAccessProfiles()) {
          NoteSecurityType noteSecurityType = docAccessProfile.getNodeSecurityType();
          LoggerCategory.CONFIG.debug("processConfigSettings: Adding to noteAccessProfiles; noteSecurityType: " + noteSecurityType.toString() +
                          ", docAccessProfile: " + docAccessProfile.toString());
          noteAccessProfiles.put(noteSecurityType, docAccessProfile);
        }
      } else if (node instanceof ContactPermissionsNode) {
        // A false result from contact processing marks the configuration as having errors, while
        // the loop goes on to the remaining children.
        ContactPermissionsNode cpn = (ContactPermissionsNode)node;
        _configHasErrors |= !processContactPermission(cpn, contactAccessProfiles);
      } else if (node instanceof AbstractStandardHandlerNode) {
        // Standard handler nodes need no processing here and are passed over.
        continue;
      } else {
        // Any other node goes to a hook that subclasses can override. The default logs a warning
        // and reports success.
        _configHasErrors |= !processAppNode(node);
      }
    }
    _documentAccessProfiles = documentAccessProfiles.build();
    _noteAccessProfiles = noteAccessProfiles.build();
    // The mutable lists are copied into immutable ones, so later lookups cannot change the profile
    // order built during processing.
    _contactAccessProfiles = freeze(contactAccessProfiles);
    // Each cache entry is built on first request by generatePermissionMap(), which reads the
    // frozen contact profiles set on the line above.
    _contactSecurityCache = CacheBuilder.newBuilder().build(newCacheLoader());
    PLLoggerCategory.CONFIG.info("Finished security config.");
  }

  /**
   * Copies each list in its own order. The map's entries are added in whatever order the HashMap
   * iterates them.
   */
  private static <K, V> ImmutableMap<K, ImmutableList<V>> freeze(HashMap<K, ArrayList<V>> mutableMap) {
    ImmutableMap.Builder<K, ImmutableList<V>> builder = ImmutableMap.builder();
    for (Map.Entry<K, ArrayList<V>> entry : mutableMap.entrySet()) {
      builder.put(entry.getKey(), ImmutableList.copyOf(entry.getValue()));
    }
    return builder.build();
  }

  private CacheLoader<TypeKey, ImmutableMap<String, SystemPermissionType[][]>> newCacheLoader() {
    return new CacheLoader<TypeKey, ImmutableMap<String, SystemPermissionType[][]>>() {
      @Override
      public ImmutableMap<String, SystemPermissionType[][]> load(TypeKey key) throws Exception {
        return generatePermissionMap(key);
      }
    };
  }

  /**
   * Returns true, so unknown nodes only produce a warning. An override returning false sets the
   * error flag.
   */
  protected boolean processAppNode(PLXMLNode node) {
    LoggerCategory.CONFIG.warn(node.getLocation() + ": Unknown config node " + node.getElementName());
    return true; // Not an error.
  }

  /**
   * Checked by start() after loading. Returning false makes start() fail even when the XML
   * processed without errors.
   */
  protected boolean isValid() {
    return true;
  }

  /**
   * The package added here holds the configuration node classes; the factory looks up element
   * classes using these packages and the "Node" suffix.
   */
  protected void populatePackageList(List<String> packages) {
    packages.add("com.elnovio.pl.system.security.config");
  }

  /**
   * No ownership permission is defined, so every bean gets null.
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
   * Gives null when the type has no profile, or when its profile has no create element.
   */
  @Override
  public SystemPermissionType getRequiredPermissionToCreateDocument(DocumentSecurityType type) {
    DocumentAccessProfileNode node = _documentAccessProfiles.get(type);
    return node != null && node.getDocumentCreatePermission() != null ? node.getDocumentCreatePermission().getSystemPermission() : null;
  }

  @Override
  public SystemPermissionType getRequiredPermissionToViewDocument(Document document) {
    if(document == null)
      return null;
    return getRequiredPermissionToViewDocument(document.getSecurityType());
  }
  @Override
  public SystemPermissionType getRequiredPermissionToViewDocument(DocumentSecurityType type) {
    DocumentAccessProfileNode node = _documentAccessProfiles.get(type);
    return node != null && node.getDocumentViewPermission() != null ? node.getDocumentViewPermission().getSystemPermission() : null;
  }

  @Override
  public SystemPermissionType getRequiredPermissionToEditDocument(Document document) {
    if(document == null)
      return null;
    DocumentAccessProfileNode node = _documentAccessProfiles.get(document.getSecurityType());
    return node != null && node.getDocumentEditPermission() != null ? node.getDocumentEditPermission().getSystemPermission() : null;
  }

  @Override
  public SystemPermissionType getRequiredPermissionToDeleteDocument(Document document) {
    if(document == null)
      return null;
    DocumentAccessProfileNode node = _documentAccessProfiles.get(document.getSecurityType());
    return node != null && node.getDocumentDeletePermission() != null ? node.getDocumentDeletePermission().getSystemPermission() : null;
  }

  @Override
  public SystemPermissionType getRequiredPermissionToCreateNote(NoteSecurityType type) {
    NoteAccessProfileNode node = _noteAccessProfiles.get(type);
    return node != null && node.getNoteCreatePermission() != null ? node.getNoteCreatePermission().getSystemPermission() : null;
  }

  @Override
  public SystemPermissionType getRequiredPermissionToViewNote(Note note) {
    if(note == null)
      return null;
    return getRequiredPermissionToViewNote(note.getSecurityType());
  }
  @Override
  public SystemPermissionType getRequiredPermissionToViewNote(NoteSecurityType type) {
    NoteAccessProfileNode node = _noteAccessProfiles.get(type);
    return node != null && node.getNoteViewPermission() != null ? node.getNoteViewPermission().getSystemPermission() : null;
  }

  @Override
  public SystemPermissionType getRequiredPermissionToEditNote(Note note) {
    if(note == null)
      return null;
    NoteAccessProfileNode node = _noteAccessProfiles.get(note.getSecurityType());
    return node != null && node.getNoteEditPermission() != null ? node.getNoteEditPermission().getSystemPermission() : null;
  }

  @Override
  public SystemPermissionType getRequiredPermissionToEditNoteBody(Note note) {
    if(note == null)
      return null;
    NoteAccessProfileNode node = _noteAccessProfiles.get(note.getSecurityType());
    return node != null && node.getNoteEditBodyPermission() != null ? node.getNoteEditBodyPermission().getSystemPermission() : null;
  }

  @Override
  public SystemPermissionType getRequiredPermissionToDeleteNote(Note note) {
    if(note == null)
      return null;
    NoteAccessProfileNode node = _noteAccessProfiles.get(note.getSecurityType());
    return node != null && node.getNoteDeletePermission() != null ? node.getNoteDeletePermission().getSystemPermission() : null;
  }

  @Override
  public SystemPermissionType[][] getViewPermissionsForSubtype(IEntityType subtype) {
    return getSystemPermissionsForSubtype(subtype, ContactAccessProfileNode.CONTACT_VIEW_PERMISSIONS.getElementName());
  }

  @Override
  public SystemPermissionType[][] getCreatePermissionsForSubtype(IEntityType subtype) {
    return getSystemPermissionsForSubtype(subtype, ContactAccessProfileNode.CONTACT_CREATE_PERMISSIONS.getElementName());
  }

  @Override
  public SystemPermissionType[][] getEditPermissionsForSubtype(IEntityType subtype) {
    return getSystemPermissionsForSubtype(subtype, ContactAccessProfileNode.CONTACT_EDIT_PERMISSIONS.getElementName());
  }

  @Override
  public SystemPermissionType[][] getDeletePermissionsForSubtype(IEntityType subtype) {
    return getSystemPermissionsForSubtype(subtype, ContactAccessProfileNode.CONTACT_DELETE_PERMISSIONS.getElementName());
  }

  @Override
  public SystemPermissionType[][] getViewPermissionsForTag(ContactTagType tag) {
    return getSystemPermissionsForTag(tag, ContactAccessProfileNode.CONTACT_VIEW_PERMISSIONS.getElementName());
  }

  @Override
  public SystemPermissionType[][] getCreatePermissionsForTag(ContactTagType tag) {
    return getSystemPermissionsForTag(tag, ContactAccessProfileNode.CONTACT_CREATE_PERMISSIONS.getElementName());
  }

  @Override
  public SystemPermissionType[][] getEditPermissionsForTag(ContactTagType tag) {
    return getSystemPermissionsForTag(tag, ContactAccessProfileNode.CONTACT_EDIT_PERMISSIONS.getElementName());
  }

  @Override
  public SystemPermissionType[][] getDeletePermissionsForTag(ContactTagType tag) {
    return getSystemPermissionsForTag(tag, ContactAccessProfileNode.CONTACT_DELETE_PERMISSIONS.getElementName());
  }

  @Override
  public Set<SystemPermissionType> getAllRelatedViewPermissions() {
    return getAllRelatedPermissions(ContactAccessProfileNode.CONTACT_VIEW_PERMISSIONS.getElementName());
  }

  @Override
  public Set<SystemPermissionType> getAllRelatedCreatePermissions() {
    return getAllRelatedPermissions(ContactAccessProfileNode.CONTACT_CREATE_PERMISSIONS.getElementName());
  }

  @Override
  public Set<SystemPermissionType> getAllRelatedEditPermissions() {
    return getAllRelatedPermissions(ContactAccessProfileNode.CONTACT_EDIT_PERMISSIONS.getElementName());
  }

  @Override
  public Set<SystemPermissionType> getAllRelatedDeletePermissions() {
    return getAllRelatedPermissions(ContactAccessProfileNode.CONTACT_DELETE_PERMISSIONS.getElementName());
  }

  /**
   * @param actionType One of CONTACT_CREATE_PERMISSIONS, CONTACT_EDIT_PERMISSIONS,
   *                   CONTACT_VIEW_PERMISSIONS or CONTACT_DELETE_PERMISSIONS elements to identify the type of permission
   */
  private SystemPermissionType[][] getSystemPermissionsForSubtype(IEntityType subtype, String actionType) {
    // The entity type is reduced to its subtype key before the cache lookup, so a type and its key
    // share one entry. Callers receive the cached arrays themselves and must not modify them.
    return _contactSecurityCache.getUnchecked(subtype.getSubtypeTypeKey()).get(actionType);
  }

  /**
   * @param actionType One of CONTACT_CREATE_PERMISSIONS, CONTACT_EDIT_PERMISSIONS,
   *                   CONTACT_VIEW_PERMISSIONS or CONTACT_DELETE_PERMISSIONS elements to identify the type of permission
   */
  private SystemPermissionType[][] getSystemPermissionsForTag(ContactTagType tag, String actionType) {
    return _contactSecurityCache.getUnchecked(tag).get(actionType);
  }

  /**
   * Calling this fills the cache for every concrete contact subtype and every contact tag. The
   * TreeSet removes permissions that repeat across rows and types, and keeps them in natural
   * order.
   */
  private Set<SystemPermissionType> getAllRelatedPermissions(String actionType) {
    Set<SystemPermissionType> relatedPermissions = new TreeSet<SystemPermissionType>();

    for (IEntityType subtype : SubtypeKeyUtil.getConcreteSubTypes(Contact.TYPE.get())) {
      SystemPermissionType[][] permsForSubtype = getSystemPermissionsForSubtype(subtype, actionType);
      for (SystemPermissionType[] aPermsForSubtype : permsForSubtype) {
        relatedPermissions.addAll(Arrays.asList(aPermsForSubtype));
      }
    }

    List<ContactTagType> contactTagTypeList = ContactTagType.TYPE.get().getTypeKeys(false);
    for (ContactTagType tag : contactTagTypeList) {
      SystemPermissionType[][] permsForTag = getSystemPermissionsForTag(tag, actionType);
      for (SystemPermissionType[] aPermsForTag : permsForTag) {
        relatedPermissions.addAll(Arrays.asList(aPermsForTag));
      }
    }

    return relatedPermissions;
  }

  /**
   * Builds one row per profile for each action, in list order, skipping profiles that configure no
   * permission for that action, then appends the default row. For example, a subtype with its own
   * view profile and one inherited from a parent type gets three view rows: its own, the parent's,
   * then the AB view default.
   */
  private ImmutableMap<String, SystemPermissionType[][]> generatePermissionMap(TypeKey typeKey) {
    ImmutableMap.Builder<String, SystemPermissionType[][]> securityMap = ImmutableMap.builder();

    List<SystemPermissionType[]> createSysPermTypeList = new ArrayList<SystemPermissionType[]>();
    List<SystemPermissionType[]> editSysPermTypeList   = new ArrayList<SystemPermissionType[]>();
    List<SystemPermissionType[]> viewSysPermTypeList   = new ArrayList<SystemPermissionType[]>();
    List<SystemPermissionType[]> deleteSysPermTypeList = new ArrayList<SystemPermissionType[]>();

    // A null list means no profile covers this key. All four arrays then hold only the default
    // row.
    List<ContactAccessProfileNode> contactPermissions = _contactAccessProfiles.get(typeKey);
    if(contactPermissions != null){
      for (ContactAccessProfileNode secConfig : contactPermissions) {
        SystemPermissionType[] createSysPerm = secConfig.getCreatePermissionConfig();
        if(createSysPerm != null){
          createSysPermTypeList.add(createSysPerm);
        }

        SystemPermissionType[] editSysPerm = secConfig.getEditPermissionConfig();
        if(editSysPerm != null){
          editSysPermTypeList.add(editSysPerm);
        }

        SystemPermissionType[] viewSysPerm = secConfig.getViewPermissionConfig();
        if(viewSysPerm != null){
          viewSysPermTypeList.add(viewSysPerm);
        }

        SystemPermissionType[] deleteSysPerm = secConfig.getDeletePermissionConfig();
        if(deleteSysPerm != null){
          deleteSysPermTypeList.add(deleteSysPerm);
        }
      }
    }


    //add the default permissions: AnyTag* for contact tags, AB* for contact subtypes
    if(typeKey instanceof ContactTagType){
      createSysPermTypeList.add(_constants.get().CREATE_CONTACT_TAG_PERMISSION);
      editSysPermTypeList.add(_constants.get().EDIT_CONTACT_TAG_PERMISSION);
      viewSysPermTypeList.add(_constants.get().VIEW_CONTACT_TAG_PERMISSION);
      deleteSysPermTypeList.add(_constants.get().DELETE_CONTACT_TAG_PERMISSION);
    } else {
      createSysPermTypeList.add(_constants.get().CREATE_CONTACT_SUBTYPE_PERMISSION);
      editSysPermTypeList.add(_constants.get().EDIT_CONTACT_SUBTYPE_PERMISSION);
      viewSysPermTypeList.add(_constants.get().VIEW_CONTACT_SUBTYPE_PERMISSION);
      deleteSysPermTypeList.add(_constants.get().DELETE_CONTACT_SUBTYPE_PERMISSION);
    }

    //add the current permissions to the securityMap
    securityMap.put(ContactAccessProfileNode.CONTACT_CREATE_PERMISSIONS.getElementName(), createSysPermTypeList.toArray(new SystemPermissionType[createSysPermTypeList.size()][]));
    securityMap.put(ContactAccessProfileNode.CONTACT_EDIT_PERMISSIONS.getElementName(),   editSysPermTypeList.toArray(new SystemPermissionType[editSysPermTypeList.size()][]));
    securityMap.put(ContactAccessProfileNode.CONTACT_VIEW_PERMISSIONS.getElementName(),   viewSysPermTypeList.toArray(new SystemPermissionType[viewSysPermTypeList.size()][]));
    securityMap.put(ContactAccessProfileNode.CONTACT_DELETE_PERMISSIONS.getElementName(), deleteSysPermTypeList.toArray(new SystemPermissionType[deleteSysPermTypeList.size()][]));

    return securityMap.build();
  }

  private boolean processContactPermission(ContactPermissionsNode contactPermissions, HashMap<TypeKey, ArrayList<ContactAccessProfileNode>> contactAccessProfiles) {
    // Subtype profiles are handled first and tag profiles second. Both write into the same map,
    // keyed by different type keys.
    return processContactSubtypePermissions(contactPermissions, contactAccessProfiles) && processContactTagPermissions(contactPermissions, contactAccessProfiles);
  }

  /**
   * Each profile's root type is expanded to all its concrete subtype keys, and the profile is
   * inserted into every one of their lists. A root type that cannot be resolved is logged and
   * skipped. A root of Contact itself, or a root seen twice, is logged as an error but still
   * inserted.
   */
  private boolean processContactSubtypePermissions(ContactPermissionsNode contactPermissions, HashMap<TypeKey, ArrayList<ContactAccessProfileNode>> contactAccessProfiles) {
    boolean hasErrors = false;
    Set<TypeKey> seenEntity = new TreeSet<TypeKey>();
    for (ContactSubtypeAccessProfileNode subtypeAccessProfile : contactPermissions.getContactSubtypeAccessProfiles()) {
      IEntityType rootType = subtypeAccessProfile.getEntityIntrinsicTypeForEntity();
      if(rootType == null) {
        LoggerCategory.CONFIG.error("Error occurred while initializing " + _config.getLocation() + ": Entity \"" + subtypeAccessProfile.getEntityString() + "\" cannot be defined in ContactSubtypeAccessProfile.");
        hasErrors = true;
        continue;
      }
      TypeKey rootTypeTypeKey = rootType.getSubtypeTypeKey();
      if(Contact.TYPE.get().equals(rootType)) {
        LoggerCategory.CONFIG.error("Error occurred while initializing " + _config.getLocation() + ": Entity \"" + rootType.getName() + "\" cannot be defined in ContactSubtypeAccessProfile.");
        hasErrors = true;
      }
      if(seenEntity.contains(rootTypeTypeKey)) {
        LoggerCategory.CONFIG.error("Error occurred while initializing " + _config.getLocation() + ": Entity \"" + rootType.getName() + "\" is defined more than once in a ContactSubtypeAccessProfile.");
        hasErrors = true;
      }
      // Added even when already present, so a third copy of a duplicated root is reported again.
      seenEntity.add(rootTypeTypeKey);

      // The result is a raw collection, so each element is cast to TypeKey below.
      Collection contactSubtypes = SubtypeKeyUtil.getAllConcreteTypeKeys(rootType);
      for (Object contactSubtype : contactSubtypes) {
        TypeKey subtypeKey = (TypeKey) contactSubtype;
        ArrayList<ContactAccessProfileNode> accessProfiles = contactAccessProfiles.get(subtypeKey);
        if (accessProfiles == null) {
          accessProfiles = new ArrayList<ContactAccessProfileNode>();
          contactAccessProfiles.put(subtypeKey, accessProfiles);
        }

        insertContactSubtypeSecurityConfig(subtypeAccessProfile, accessProfiles);
      }
    }

    return !hasErrors;
  }

  private boolean processContactTagPermissions(ContactPermissionsNode contactPermissions, HashMap<TypeKey, ArrayList<ContactAccessProfileNode>> contactAccessProfiles) {
    boolean hasErrors = false;
    Set<TypeKey> seenTag = new TreeSet<TypeKey>();
    // Each tag profile is appended under its tag key. A repeated tag is logged as an error, and
    // both profiles are still kept.
    for (ContactTagAccessProfileNode tagAccessProfile : contactPermissions.getContactTagAccessProfiles()) {
      TypeKey contactTagTypeKey = tagAccessProfile.getContactTagType();
      if(seenTag.contains(contactTagTypeKey)) {
        LoggerCategory.CONFIG.error("Error occurred while initializing " + _config.getLocation() + ": Tag \"" + contactTagTypeKey.getDisplayName() + "\" is defined more than once in a ContactTagAccessProfile.");
        hasErrors = true;
      }
      seenTag.add(contactTagTypeKey);

      ArrayList<ContactAccessProfileNode> accessProfiles = contactAccessProfiles.get(contactTagTypeKey);
      if (accessProfiles == null) {
        accessProfiles = new ArrayList<ContactAccessProfileNode>();
        contactAccessProfiles.put(contactTagTypeKey, accessProfiles);
      }
      accessProfiles.add(tagAccessProfile);
    }

    return !hasErrors;
  }

  /**
   * Insert the subtype access profile in order, such that a child is added before the first profile it is assignable to.
   * @param subtypeAccessProfile the ContactSubtypeAccessProfileNode to be added
   * @param accessProfiles AccessProfileNode list
   */
  private void insertContactSubtypeSecurityConfig(ContactSubtypeAccessProfileNode subtypeAccessProfile, List<ContactAccessProfileNode> accessProfiles) {
    for (int i = 0; i < accessProfiles.size(); i++) {
      ContactSubtypeAccessProfileNode contactSubtypeAccessProfile = (ContactSubtypeAccessProfileNode) accessProfiles.get(i);
      if (contactSubtypeAccessProfile.isAssignableFrom(subtypeAccessProfile)) {
        accessProfiles.add(i, subtypeAccessProfile);
        return;
      }
    }
    accessProfiles.add(subtypeAccessProfile);
  }


  @Override
  public void start() throws Exception {
    if (_configHasErrors == null) {
      File file = PLConfigResourceKeys.SECURITY_CONFIG_XML.getFile();
      try {
        // A missing file becomes an unchecked exception and start() stops there. Parse failures
        // propagate from loadConfig() in the same way.
        loadConfig(new FileInputStream(file), file.getAbsolutePath());
      }
      catch (FileNotFoundException e) {
        throw new RuntimeException(e);
      }
    }

    if(!isValid()) {
      _configHasErrors = true;
    }

    // Errors from any stage, including the isValid() hook, end in one exception after loading.
    if (_configHasErrors) {
      throw new IllegalStateException("Security configuration contains errors.");
    }
  }

  /**
   * The flag must be reset before parsing, because processing only ORs new errors into it.
   * Downline permissions are read last, after all tables are built.
   */
  public void loadConfig(InputStream configInputStream, String fileName)
  {
    PLLoggerCategory.CONFIG.info("Starting parse security config...");
    _configHasErrors = false;
    parseConfig(configInputStream, fileName);
    processConfigSettings();

    _downlinePermissionsEnabled = PLConfigParameters.EnableDownlinePermissions.getValue();
  }

  @Override
  public void stop() throws Exception
  {
    _config = null;
    _configHasErrors = null;
    
    _downlinePermissionsEnabled = null;
    _documentAccessProfiles = null;
    _noteAccessProfiles = null;
    _contactAccessProfiles = null;
    
    _contactSecurityCache = null;
  }
}
