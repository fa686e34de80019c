/*
 * Represents a document record as a bean. Its column, typekey and link values are read and written
 * through a lazily created internal view, while identity, retirement, versioning and
 * document-store behaviour are handed to implementation objects looked up by interface name. On
 * first need, each instance builds one DelegateLoader from the static DELEGATE_MAP and one
 * _Internal view, and _Internal reuses the bean's loader, so calls from either side reach the same
 * loader. The static block fills DELEGATE_MAP before it registers a friend accessor, which lets
 * other classes reach an instance's delegates, its internal view or a bare new instance. New beans
 * come from the public constructors, which attach the bean to a bundle; the Void constructor skips
 * that step.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Document entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("Document")
public class Document
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Retireable, com.elnovio.pl.domain.document.DocumentPublicMethods {
  /**
   * Declared before every _PROP field because static fields initialise in textual order and each
   * property cache is built with TYPE; if it were placed after them, the compiler would reject the
   * references as illegal forward references.
   */
  public static final EntityTypeReference<Document> TYPE = new EntityIntrinsicTypeReference<Document>("entity.Document");
  /**
   * Each _PROP field pairs this entity type with one property name, and its cache class gives the
   * kind: column, typekey (Language, Section, SecurityType, Status, Type) or link (CreateUser,
   * UpdateUser). Accessors call get() on it each time and hand the result to the internal view.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DOCUID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DocUID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DOCUMENTIDENTIFIER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DocumentIdentifier");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> LANGUAGE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Language");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MIMETYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MimeType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> OBSOLETE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Obsolete");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PENDINGDOCUID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PendingDocUID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PUBLICID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PublicID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> SECTION_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Section");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> SECURITYTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "SecurityType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATUS_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Status");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> TYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Type");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AUTHOR_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Author");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * A link property: getCreateUser casts its value to entity.User, while CREATEUSERID_PROP below
   * is read by getCreateUserID as a Key.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DATECREATED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DateCreated");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DATEMODIFIED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DateModified");
  /**
   * Read by getId as a raw field. getID takes a different path: it asks the
   * KeyableBeanPublicMethods delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETIREDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetiredValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Backs isDMS, which returns a boxed Boolean rather than boolean; unboxing that result in a
   * condition throws NullPointerException if the field holds null.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DMS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DMS");
  /**
   * Null until the first __getDelegateManager call, then kept for the life of the instance and
   * shared with _Internal.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until __getInternalInterface first needs it; after that, every field read and write in
   * this class goes through this one view.
   */
  private com.elnovio._generated.entity.DocumentInternal _internal;

  /**
   * Attaches the new bean to the current transaction's bundle by passing the value of
   * Transaction.getCurrent() as the BundleProvider.
   */
  public Document() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the empty Void constructor first, then has BeanProxy initialise the bean inside the
   * provider's bundle with an empty argument list.
   */
  public Document(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // The Void cast selects the no-op constructor; a bare null would match both this constructor
    // and the Void one and would not compile, being ambiguous.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no setup of any kind. newEmptyInstance in the friend accessor uses it to get an instance
   * that initNewBeanInstance has never seen.
   */
  protected Document(java.lang.Void dummy) {
  }

  /**
   * Protected factory for the internal view, so a subclass can return its own. It is called only
   * from __getInternalInterface, which caches the result.
   */
  protected com.elnovio._generated.entity.DocumentInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so a subclass cannot change how the loader is created or cached, though it can override
   * __getDelegateMap. The map is read only on the first call; any later change has no effect on an
   * instance whose loader already exists.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the single static map, so every Document that does not override this builds its loader
   * from the same mapping.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Creates the view on first call and then returns the cached one, so each accessor of a bean
   * works on the same _Internal instance.
   */
  protected com.elnovio._generated.entity.DocumentInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Maps interface names to implementation class names. It is assigned once in the static block
   * below, before the friend accessor is registered.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // No implementation in the folders for: com.elnovio.pl.system.bundle.InsertCallback, com.elnovio.pl.system.bundle.RemoveCallback, com.elnovio.pl.system.bundle.UpdateCallback.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // Nine of the eleven keys point to the editable retireable bean proxy; they cover bean,
    // bundle, keying, retirement, versioning and Comparable calls.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    // Only the two document interfaces point to DocumentImpl. Lookups pass a String, so each key
    // here must match the string given to getImplementation exactly; for example, getIcon asks for
    // "com.elnovio.pl.domain.document.DocumentPublicMethods" and so reaches DocumentImpl.
    mapping.put("com.elnovio.pl.domain.document.DocumentPublicMethods","com.elnovio.pl.domain.document.impl.DocumentImpl");
    mapping.put("com.elnovio.pl.domain.document.impl.DocumentInternalMethods","com.elnovio.pl.domain.document.impl.DocumentImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    // Turns the mapping into a DelegateMap tied to Document.class; the local HashMap is not kept
    // anywhere else in this class.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(Document.class,mapping);
    // Registers the accessor only after DELEGATE_MAP has been assigned, so its
    // validateImplementations cannot see the field unset.
    com.elnovio._generated.entity.DocumentInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<Document,com.elnovio._generated.entity.DocumentInternal>() {
      @Override
      public Object getImplementation( Document dlvBean, String delegatedType ) {
        // Uses the bean's own loader, creating it if this is the first request, so outside lookups
        // and the bean's forwarding methods share one loader.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.DocumentInternal getInternalInterface( Document dlvBean ) {
        // A null bean yields a null view rather than a NullPointerException from the call below.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public Document newEmptyInstance() {
        // Built with the no-op constructor, so the instance has no bundle, loader or internal view
        // until something asks for them.
        return new Document( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checks the whole static map, not the loader of any one instance.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Events are held by the internal view; getEvents reads them back from the same view as an
   * array.
   */
  public void addEvent(java.lang.String value) {
    __getInternalInterface().addEventInternal(value);
  }

  /**
   * Looks up the delegate registered under InsertCallback's name, casts it and calls beforeInsert.
   * beforeRemove and beforeUpdate below follow the same pattern with their own callback names.
   */
  public void beforeInsert() {
    ((com.elnovio.pl.system.bundle.InsertCallback)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.bundle.InsertCallback"))
    .beforeInsert();
  }

  public void beforeRemove() {
    ((com.elnovio.pl.system.bundle.RemoveCallback)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.bundle.RemoveCallback"))
    .beforeRemove();
  }

  public void beforeUpdate() {
    ((com.elnovio.pl.system.bundle.UpdateCallback)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.bundle.UpdateCallback"))
    .beforeUpdate();
  }

  /**
   * Identity operations (copy, getID, getPublicID, isNew, refresh, remove, setPublicID) are
   * answered by the KeyableBeanPublicMethods delegate, not by this bean's fields.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Document-specific questions go to the DocumentPublicMethods delegate, which DELEGATE_MAP sends
   * to DocumentImpl.
   */
  public boolean doesNotRequirePersistence() {
    return ((com.elnovio.pl.domain.document.DocumentPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentPublicMethods"))
    .doesNotRequirePersistence();
  }

  /**
   * Sends the entity type unchanged to the internal keyable-bean delegate, which chooses the
   * result.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Field getters work the same way. For example, getAuthor calls AUTHOR_PROP.get(), passes the
   * result to getFieldValue on the _Internal view and casts the value to String. A value of
   * another type would throw ClassCastException here.
   */
  public java.lang.String getAuthor() {
    return (java.lang.String)__getInternalInterface().getFieldValue(AUTHOR_PROP.get());
  }

  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  public java.util.Date getDateCreated() {
    return (java.util.Date)__getInternalInterface().getFieldValue(DATECREATED_PROP.get());
  }

  public java.util.Date getDateModified() {
    return (java.util.Date)__getInternalInterface().getFieldValue(DATEMODIFIED_PROP.get());
  }

  /**
   * There is no _PROP field for this; the value comes entirely from the document delegate.
   */
  public java.lang.String getDocLinkID() {
    return ((com.elnovio.pl.domain.document.DocumentPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentPublicMethods"))
    .getDocLinkID();
  }

  /**
   * DocUID, MimeType, Name and PendingDocUID are read through getFieldValueForCodegen, while the
   * other field getters use getFieldValue.
   */
  public java.lang.String getDocUID() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(DOCUID_PROP.get());
  }

  /**
   * Returns a locale from the delegate. This is a separate path from the Language typekey that
   * getLanguage reads from LANGUAGE_PROP.
   */
  public gw.i18n.ILocale getDocumentLanguage() {
    return ((com.elnovio.pl.domain.document.DocumentPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentPublicMethods"))
    .getDocumentLanguage();
  }

  /**
   * Returns what getEventsInternal on the view holds; addEvent is the matching writer.
   */
  public com.elnovio.pl.system.entity.BeanEvent[] getEvents() {
    return __getInternalInterface().getEventsInternal();
  }

  /**
   * Differs from getId below only in case but follows a different path: this one asks the
   * keyable-bean delegate, while getId reads ID_PROP through the view.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public java.lang.String getIcon() {
    return ((com.elnovio.pl.domain.document.DocumentPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentPublicMethods"))
    .getIcon();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public typekey.LanguageType getLanguage() {
    return (typekey.LanguageType)__getInternalInterface().getFieldValue(LANGUAGE_PROP.get());
  }

  /**
   * Answered by the document delegate; LANGUAGE_PROP is not read here.
   */
  public gw.i18n.ILocale getLocale() {
    return ((com.elnovio.pl.domain.document.DocumentPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentPublicMethods"))
    .getLocale();
  }

  public java.lang.String getMimeType() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(MIMETYPE_PROP.get());
  }

  public java.lang.String getName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(NAME_PROP.get());
  }

  public java.lang.String getPendingDocUID() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(PENDINGDOCUID_PROP.get());
  }

  /**
   * PUBLICID_PROP is declared above, but this getter asks the keyable-bean delegate instead of
   * reading the field.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Returns only the stored Long; isRetired gets its answer from the retireable delegate, not from
   * this method.
   */
  public java.lang.Long getRetiredValue() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(RETIREDVALUE_PROP.get());
  }

  public typekey.DocumentSection getSection() {
    return (typekey.DocumentSection)__getInternalInterface().getFieldValue(SECTION_PROP.get());
  }

  public typekey.DocumentSecurityType getSecurityType() {
    return (typekey.DocumentSecurityType)__getInternalInterface().getFieldValue(SECURITYTYPE_PROP.get());
  }

  public typekey.DocumentStatusType getStatus() {
    return (typekey.DocumentStatusType)__getInternalInterface().getFieldValue(STATUS_PROP.get());
  }

  public typekey.DocumentType getType() {
    return (typekey.DocumentType)__getInternalInterface().getFieldValue(TYPE_PROP.get());
  }

  public java.util.Date getUpdateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(UPDATETIME_PROP.get());
  }

  public entity.User getUpdateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(UPDATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getUpdateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(UPDATEUSERID_PROP.get());
  }

  /**
   * PluginException from the delegate's check is declared here and passes straight to the caller;
   * nothing is caught.
   */
  public boolean isCachedContentExists() throws com.elnovio.pl.system.integration.plugins.PluginException {
    return ((com.elnovio.pl.domain.document.DocumentPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentPublicMethods"))
    .isCachedContentExists();
  }

  public java.lang.Boolean isDMS() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(DMS_PROP.get());
  }

  /**
   * Asks the public keyable-bean delegate, whereas isTemporary below asks the internal one.
   */
  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Returns a boxed Boolean from the retireable delegate; this class does not derive it from
   * RetiredValue.
   */
  public java.lang.Boolean isRetired() {
    return ((com.elnovio.pl.domain.persistence.core.RetireablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods"))
    .isRetired();
  }

  /**
   * Paired with the argument-free setRetrievedFromIDMS; both call the same document delegate.
   */
  public boolean isRetrievedFromIDMS() {
    return ((com.elnovio.pl.domain.document.DocumentPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentPublicMethods"))
    .isRetrievedFromIDMS();
  }

  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

  public entity.KeyableBean refresh() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .refresh();
  }

  /**
   * Removal goes to the keyable-bean delegate; this method changes no field itself.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Read side of setRequiresSavingToDMS. Both calls go to the document delegate, with no field of
   * this class in between.
   */
  public boolean requiresSavingToDMS() {
    return ((com.elnovio.pl.domain.document.DocumentPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentPublicMethods"))
    .requiresSavingToDMS();
  }

  /**
   * Field setters pass the property info and the value to setFieldValue on the view; this class
   * checks nothing before that call.
   */
  public void setAuthor(java.lang.String value) {
    __getInternalInterface().setFieldValue(AUTHOR_PROP.get(),value);
  }

  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  public void setDMS(java.lang.Boolean value) {
    __getInternalInterface().setFieldValue(DMS_PROP.get(),value);
  }

  /**
   * The parameter is Object although getDateCreated returns Date. No cast is made here, so the
   * value reaches setFieldValue as given; setDateModified does the same.
   */
  public void setDateCreated(java.lang.Object value) {
    __getInternalInterface().setFieldValue(DATECREATED_PROP.get(),value);
  }

  public void setDateModified(java.lang.Object value) {
    __getInternalInterface().setFieldValue(DATEMODIFIED_PROP.get(),value);
  }

  /**
   * Description is written through setFieldValueForCodegen, as MimeType, Name and PendingDocUID
   * are below.
   */
  public void setDescription(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(DESCRIPTION_PROP.get(),value);
  }

  /**
   * Takes Object and writes with setFieldValue, while getDocUID reads back through
   * getFieldValueForCodegen.
   */
  public void setDocUID(java.lang.Object value) {
    __getInternalInterface().setFieldValue(DOCUID_PROP.get(),value);
  }

  /**
   * Both locale setters go to the document delegate; neither writes LANGUAGE_PROP directly.
   */
  public void setDocumentLanguage(gw.i18n.ILocale value) {
    ((com.elnovio.pl.domain.document.DocumentPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentPublicMethods"))
    .setDocumentLanguage(value);
  }

  public void setLanguage(typekey.LanguageType value) {
    __getInternalInterface().setFieldValue(LANGUAGE_PROP.get(),value);
  }

  public void setLocale(gw.i18n.ILocale value) {
    ((com.elnovio.pl.domain.document.DocumentPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentPublicMethods"))
    .setLocale(value);
  }

  public void setMimeType(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(MIMETYPE_PROP.get(),value);
  }

  public void setName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(NAME_PROP.get(),value);
  }

  public void setPendingDocUID(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(PENDINGDOCUID_PROP.get(),value);
  }

  /**
   * These flag setters reach only the delegate; no _PROP field of this class is written by them.
   */
  public void setPersistenceRequired(boolean value) {
    ((com.elnovio.pl.domain.document.DocumentPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentPublicMethods"))
    .setPersistenceRequired(value);
  }

  /**
   * Writes the public ID through the keyable-bean delegate rather than through PUBLICID_PROP.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setRequiresSavingToDMS(boolean value) {
    ((com.elnovio.pl.domain.document.DocumentPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentPublicMethods"))
    .setRequiresSavingToDMS(value);
  }

  /**
   * Takes no argument; the delegate decides what state it records.
   */
  public void setRetrievedFromIDMS() {
    ((com.elnovio.pl.domain.document.DocumentPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentPublicMethods"))
    .setRetrievedFromIDMS();
  }

  public void setSection(typekey.DocumentSection value) {
    __getInternalInterface().setFieldValue(SECTION_PROP.get(),value);
  }

  /**
   * Unlike getSecurityType, which reads SECURITYTYPE_PROP directly, this setter goes through the
   * document delegate, so any write to that field happens there.
   */
  public void setSecurityType(typekey.DocumentSecurityType value) {
    ((com.elnovio.pl.domain.document.DocumentPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentPublicMethods"))
    .setSecurityType(value);
  }

  public void setStatus(typekey.DocumentStatusType value) {
    __getInternalInterface().setFieldValue(STATUS_PROP.get(),value);
  }

  public void setType(typekey.DocumentType value) {
    __getInternalInterface().setFieldValue(TYPE_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * Versioning is handled by the VersionablePublicMethods delegate; BEANVERSION_PROP is not
   * touched in this method.
   */
  public void touch() {
    ((com.elnovio.pl.domain.persistence.core.VersionablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods"))
    .touch();
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.EditableRetireableBeanInternalBase implements com.elnovio._generated.entity.DocumentInternal {
    /**
     * Returns the outer bean's loader, so the view and the bean never create two loaders.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return Document.this.__getDelegateManager();
    }

    /**
     * From here to touch, each override calls the outer method of the same name, so the outer
     * class stays the one place that chooses between field access and delegation.
     */
    @Override
    public void addEvent(java.lang.String value) {
      // Loops back through the outer addEvent, which calls addEventInternal on this same view.
      Document.this.addEvent(value);
    }

    @Override
    public void beforeInsert() {
      Document.this.beforeInsert();
    }

    @Override
    public void beforeRemove() {
      Document.this.beforeRemove();
    }

    @Override
    public void beforeUpdate() {
      Document.this.beforeUpdate();
    }

    @Override
    public entity.KeyableBean copy() {
      return Document.this.copy();
    }

    @Override
    public boolean doesNotRequirePersistence() {
      return Document.this.doesNotRequirePersistence();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return Document.this.downcast(value);
    }

    @Override
    public java.lang.String getAuthor() {
      // Ends at getFieldValue on this view, by way of the outer getter.
      return Document.this.getAuthor();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return Document.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return Document.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return Document.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return Document.this.getCreateUserID();
    }

    @Override
    public java.util.Date getDateCreated() {
      return Document.this.getDateCreated();
    }

    @Override
    public java.util.Date getDateModified() {
      return Document.this.getDateModified();
    }

    @Override
    public java.lang.String getDocLinkID() {
      return Document.this.getDocLinkID();
    }

    @Override
    public java.lang.String getDocUID() {
      return Document.this.getDocUID();
    }

    @Override
    public gw.i18n.ILocale getDocumentLanguage() {
      return Document.this.getDocumentLanguage();
    }

    @Override
    public com.elnovio.pl.system.entity.BeanEvent[] getEvents() {
      return Document.this.getEvents();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      // Keeps the outer split: getID goes to the delegate and getId reads the field.
      return Document.this.getID();
    }

    @Override
    public java.lang.String getIcon() {
      return Document.this.getIcon();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return Document.this.getId();
    }

    @Override
    public typekey.LanguageType getLanguage() {
      return Document.this.getLanguage();
    }

    @Override
    public gw.i18n.ILocale getLocale() {
      return Document.this.getLocale();
    }

    @Override
    public java.lang.String getMimeType() {
      return Document.this.getMimeType();
    }

    @Override
    public java.lang.String getName() {
      return Document.this.getName();
    }

    @Override
    public java.lang.String getPendingDocUID() {
      return Document.this.getPendingDocUID();
    }

    @Override
    public java.lang.String getPublicID() {
      return Document.this.getPublicID();
    }

    @Override
    public java.lang.Long getRetiredValue() {
      return Document.this.getRetiredValue();
    }

    @Override
    public typekey.DocumentSection getSection() {
      return Document.this.getSection();
    }

    @Override
    public typekey.DocumentSecurityType getSecurityType() {
      return Document.this.getSecurityType();
    }

    @Override
    public typekey.DocumentStatusType getStatus() {
      return Document.this.getStatus();
    }

    @Override
    public typekey.DocumentType getType() {
      return Document.this.getType();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return Document.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return Document.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return Document.this.getUpdateUserID();
    }

    @Override
    public boolean isCachedContentExists() throws com.elnovio.pl.system.integration.plugins.PluginException {
      // Passes PluginException from the outer call through unchanged.
      return Document.this.isCachedContentExists();
    }

    @Override
    public java.lang.Boolean isDMS() {
      return Document.this.isDMS();
    }

    @Override
    public boolean isNew() {
      return Document.this.isNew();
    }

    @Override
    public java.lang.Boolean isRetired() {
      return Document.this.isRetired();
    }

    @Override
    public boolean isRetrievedFromIDMS() {
      return Document.this.isRetrievedFromIDMS();
    }

    @Override
    public boolean isTemporary() {
      return Document.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return Document.this.refresh();
    }

    @Override
    public void remove() {
      Document.this.remove();
    }

    @Override
    public boolean requiresSavingToDMS() {
      return Document.this.requiresSavingToDMS();
    }

    @Override
    public void setAuthor(java.lang.String value) {
      Document.this.setAuthor(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      Document.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      Document.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      Document.this.setCreateUser(value);
    }

    @Override
    public void setDMS(java.lang.Boolean value) {
      Document.this.setDMS(value);
    }

    @Override
    public void setDateCreated(java.lang.Object value) {
      Document.this.setDateCreated(value);
    }

    @Override
    public void setDateModified(java.lang.Object value) {
      Document.this.setDateModified(value);
    }

    @Override
    public void setDescription(java.lang.String value) {
      Document.this.setDescription(value);
    }

    @Override
    public void setDocUID(java.lang.Object value) {
      Document.this.setDocUID(value);
    }

    @Override
    public void setDocumentLanguage(gw.i18n.ILocale value) {
      Document.this.setDocumentLanguage(value);
    }

    @Override
    public void setLanguage(typekey.LanguageType value) {
      Document.this.setLanguage(value);
    }

    @Override
    public void setLocale(gw.i18n.ILocale value) {
      Document.this.setLocale(value);
    }

    @Override
    public void setMimeType(java.lang.String value) {
      Document.this.setMimeType(value);
    }

    @Override
    public void setName(java.lang.String value) {
      Document.this.setName(value);
    }

    @Override
    public void setPendingDocUID(java.lang.String value) {
      Document.this.setPendingDocUID(value);
    }

    @Override
    public void setPersistenceRequired(boolean value) {
      Document.this.setPersistenceRequired(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      Document.this.setPublicID(value);
    }

    @Override
    public void setRequiresSavingToDMS(boolean value) {
      Document.this.setRequiresSavingToDMS(value);
    }

    @Override
    public void setRetrievedFromIDMS() {
      Document.this.setRetrievedFromIDMS();
    }

    @Override
    public void setSection(typekey.DocumentSection value) {
      Document.this.setSection(value);
    }

    @Override
    public void setSecurityType(typekey.DocumentSecurityType value) {
      // Calls the outer setter, which sends the value to the document delegate rather than writing
      // the field.
      Document.this.setSecurityType(value);
    }

    @Override
    public void setStatus(typekey.DocumentStatusType value) {
      Document.this.setStatus(value);
    }

    @Override
    public void setType(typekey.DocumentType value) {
      Document.this.setType(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      Document.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      Document.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      Document.this.touch();
    }

    /**
     * The five document-store methods from here on exist only on this view and look up
     * DocumentInternalMethods directly (DocumentImpl in DELEGATE_MAP), without going through the
     * outer class.
     */
    @Override
    public boolean addDocumentToDocumentSource(java.io.InputStream value) throws com.elnovio.pl.system.integration.plugins.PluginException {
      return ((com.elnovio.pl.domain.document.impl.DocumentInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.document.impl.DocumentInternalMethods"))
      .addDocumentToDocumentSource(value);
    }

    /**
     * PluginException from the delegate is declared and not caught here.
     */
    @Override
    public void removeOrphanedDocumentFromDocumentSource() throws com.elnovio.pl.system.integration.plugins.PluginException {
      ((com.elnovio.pl.domain.document.impl.DocumentInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.document.impl.DocumentInternalMethods"))
      .removeOrphanedDocumentFromDocumentSource();
    }

    /**
     * Hands the web file info to the delegate as it is; this method neither copies nor checks it.
     */
    @Override
    public void setDocumentWebFileInfo(com.elnovio.pl.web.document.DocumentWebFileInfo value) {
      ((com.elnovio.pl.domain.document.impl.DocumentInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.document.impl.DocumentInternalMethods"))
      .setDocumentWebFileInfo(value);
    }

    /**
     * The flag is set on the delegate only; no field of this bean is written here.
     */
    @Override
    public void setPersistedByDocumentSource(boolean value) {
      ((com.elnovio.pl.domain.document.impl.DocumentInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.document.impl.DocumentInternalMethods"))
      .setPersistedByDocumentSource(value);
    }

    /**
     * Same lookup as addDocumentToDocumentSource. The stream is passed along, and this method
     * neither reads nor closes it.
     */
    @Override
    public boolean updateDocumentInDocumentSource(java.io.InputStream value) throws com.elnovio.pl.system.integration.plugins.PluginException {
      return ((com.elnovio.pl.domain.document.impl.DocumentInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.document.impl.DocumentInternalMethods"))
      .updateDocumentInDocumentSource(value);
    }

  }
}
