/*
 * Binds a note's stored fields and its behaviour to the persistence layer. Column getters and
 * setters read and write through an internal view that is built on first use. Identity,
 * retirement, versioning, authorship and security-type calls are looked up by interface name in
 * DELEGATE_MAP, and the implementation the DelegateLoader returns runs them. The static block
 * builds that map and registers a friend accessor that exposes the delegate lookup, the internal
 * view and empty instances. The inner _Internal class offers the same methods plus container
 * access, and forwards each one back to the outer Note, so both views share one row and one set of
 * delegates.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Note entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("Note")
public class Note
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Retireable, com.elnovio.pl.domain.note.NotePublicMethods {
  /**
   * TYPE must stay above every *_PROP field, because static fields initialize in textual order and
   * each handle passes TYPE to its cache; placed below them, the handles would receive null.
   */
  public static final EntityTypeReference<Note> TYPE = new EntityIntrinsicTypeReference<Note>("entity.Note");
  /**
   * Property handles keyed by entity type and property name. Every accessor calls get() on its
   * handle on each use. All are column handles except CREATEUSER_PROP and UPDATEUSER_PROP, which
   * are links to User.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ACTIVITY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Activity");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AUTHORINGDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AuthoringDate");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AUTHOR_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Author");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BODY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Body");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LANGUAGE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Language");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SECURITYTYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SecurityType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SUBJECT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Subject");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TOPIC_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Topic");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETIREDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetiredValue");
  /**
   * Loader of delegate implementations; __getDelegateManager builds it on first use, and the
   * _Internal view reuses it.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Internal view that every field read and write in this class goes through;
   * __getInternalInterface builds it on first use.
   */
  private com.elnovio._generated.entity.NoteInternal _internal;

  /**
   * Joins the new bean to the current transaction by using Transaction.getCurrent() as the bundle
   * provider.
   */
  public Note() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the bare constructor first, so no field is touched, then registers the new bean with the
   * provider's bundle, passing an empty argument list.
   */
  public Note(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // The Void constructor does nothing, so all setup for a new bean happens in the next line.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the bean without a bundle and without initialised fields. newEmptyInstance uses it
   * directly, and both public constructors chain through it.
   */
  protected Note(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view; __getInternalInterface calls it once per bean and caches the
   * result.
   */
  protected com.elnovio._generated.entity.NoteInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Builds the loader from this bean and its delegate map on the first call and returns that same
   * loader afterwards, so a bean's delegates all come from one loader. Being final, it cannot be
   * overridden, but a subclass can supply a different map through __getDelegateMap.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Read only when the loader is first created, so changing what this returns has no effect on a
   * bean that already has a loader.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Creates the internal view on the first call and returns the cached one after that.
   */
  protected com.elnovio._generated.entity.NoteInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Maps interface names to the implementing class names; assigned once in the static block below.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are the exact interface names that the delegating methods pass to getImplementation, so
    // a key here and a lookup string below must match character for character.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // Bean, bundle, comparison, key and version interfaces are all served by the editable bean
    // proxy.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Note's public and internal methods go to NoteImpl, so getAuthor, getNoteRelatedTo and the
    // container accessors run there.
    mapping.put("com.elnovio.pl.domain.note.NotePublicMethods","com.elnovio.pl.domain.note.impl.NoteImpl");
    mapping.put("com.elnovio.pl.domain.note.impl.NoteInternalMethods","com.elnovio.pl.domain.note.impl.NoteImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Retirement is served by NoteImpl as well, not by the proxy that handles the other
    // persistence interfaces.
    mapping.put("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods","com.elnovio.pl.domain.note.impl.NoteImpl");
    // Assigned before the accessor is registered, because the accessor's validateImplementations
    // reads this field.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(Note.class,mapping);
    // Registers the access point through which other code reaches a Note's delegates, internal
    // view and empty instances without calling its protected methods.
    com.elnovio._generated.entity.NoteInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<Note,com.elnovio._generated.entity.NoteInternal>() {
      @Override
      public Object getImplementation( Note dlvBean, String delegatedType ) {
        // Asks the bean's own loader, creating the loader if it does not exist yet, for the
        // implementation registered under the given interface name.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.NoteInternal getInternalInterface( Note dlvBean ) {
        // A null bean yields null instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public Note newEmptyInstance() {
        // Uses the Void constructor, so the instance has no bundle and no fields set.
        return new Note( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validates the class-wide map, not any particular bean.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * The KeyableBeanPublicMethods delegate, the bean proxy per DELEGATE_MAP, does the copy. Every
   * delegated method below follows the same steps: look up by interface name, cast, call.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * The requested entity type passes unchanged to the internal key delegate, which the proxy
   * serves.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * The author is read through NoteImpl instead of from the Author column, even though setAuthor
   * writes that column directly.
   */
  public entity.User getAuthor() {
    return ((com.elnovio.pl.domain.note.NotePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.note.NotePublicMethods"))
    .getAuthor();
  }

  /**
   * Also read through NoteImpl, while setAuthoringDate writes the AuthoringDate column directly.
   */
  public java.util.Date getAuthoringDate() {
    return ((com.elnovio.pl.domain.note.NotePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.note.NotePublicMethods"))
    .getAuthoringDate();
  }

  /**
   * Read straight from the row. The cast expects an Integer, so a stored value of any other type
   * would throw ClassCastException.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  /**
   * Body and Subject, both String columns, are read through getFieldValueForCodegen; every other
   * column read in this class uses getFieldValue.
   */
  public java.lang.String getBody() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(BODY_PROP.get());
  }

  /**
   * The audit fields (CreateTime, CreateUser, CreateUserID, UpdateTime, UpdateUser, UpdateUserID)
   * are all read straight from the row with no delegate.
   */
  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  /**
   * Key of the creating user, stored in its own column next to the CreateUser link.
   */
  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  /**
   * getID goes through the key delegate, whereas getId below reads the Id column directly; the two
   * are separate paths.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  /**
   * Raw value of the Id column, with no delegate involved.
   */
  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  /**
   * NoteImpl works this value out; no column in this class backs it.
   */
  public java.lang.String getNoteRelatedTo() {
    return ((com.elnovio.pl.domain.note.NotePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.note.NotePublicMethods"))
    .getNoteRelatedTo();
  }

  /**
   * The public ID belongs to the key delegate, which also handles the write in setPublicID.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Raw retirement column as a Long; isRetired instead asks NoteImpl for a Boolean.
   */
  public java.lang.Long getRetiredValue() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(RETIREDVALUE_PROP.get());
  }

  /**
   * Read from the SecurityType column, but setSecurityType routes through NoteImpl, so a write
   * runs NoteImpl's code and a read does not.
   */
  public typekey.NoteSecurityType getSecurityType() {
    return (typekey.NoteSecurityType)__getInternalInterface().getFieldValue(SECURITYTYPE_PROP.get());
  }

  /**
   * Uses the same String-column read path as getBody.
   */
  public java.lang.String getSubject() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(SUBJECT_PROP.get());
  }

  /**
   * Topic is typed Object, so this cast cannot fail and callers must cast the result themselves.
   */
  public java.lang.Object getTopic() {
    return (java.lang.Object)__getInternalInterface().getFieldValue(TOPIC_PROP.get());
  }

  /**
   * Update time is read from the row; setUpdateTime below writes it back the same way.
   */
  public java.util.Date getUpdateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(UPDATETIME_PROP.get());
  }

  /**
   * Link to the User who last updated the note, read from the row.
   */
  public entity.User getUpdateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(UPDATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getUpdateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(UPDATEUSERID_PROP.get());
  }

  /**
   * Whether the bean is new comes from the key delegate, not from a column.
   */
  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Boxed answer from the Retireable delegate, which is NoteImpl.
   */
  public java.lang.Boolean isRetired() {
    return ((com.elnovio.pl.domain.persistence.core.RetireablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods"))
    .isRetired();
  }

  /**
   * NoteImpl decides whether the given security type may be chosen; this class stores nothing for
   * the answer.
   */
  public boolean isSecurityTypeCreatableByUser(typekey.NoteSecurityType value) {
    return ((com.elnovio.pl.domain.note.NotePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.note.NotePublicMethods"))
    .isSecurityTypeCreatableByUser(value);
  }

  /**
   * Served by the internal key delegate, the bean proxy.
   */
  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

  /**
   * The result is typed KeyableBean, so a caller that needs a Note must cast it.
   */
  public entity.KeyableBean refresh() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .refresh();
  }

  /**
   * The key delegate handles removal entirely.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Activity and Language have setters here that write their columns directly through the internal
   * view.
   */
  public void setActivity(entity.Activity value) {
    __getInternalInterface().setFieldValue(ACTIVITY_PROP.get(),value);
  }

  /**
   * Writes the Author column directly, although getAuthor reads through NoteImpl.
   */
  public void setAuthor(entity.User value) {
    __getInternalInterface().setFieldValue(AUTHOR_PROP.get(),value);
  }

  public void setAuthoringDate(java.util.Date value) {
    __getInternalInterface().setFieldValue(AUTHORINGDATE_PROP.get(),value);
  }

  /**
   * Writes the version column as given; this setter does not bump or check the version.
   */
  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  /**
   * Stores the language typekey in its column.
   */
  public void setLanguage(typekey.LanguageType value) {
    __getInternalInterface().setFieldValue(LANGUAGE_PROP.get(),value);
  }

  /**
   * Goes to the key delegate rather than writing a column.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  /**
   * Goes through NoteImpl, unlike getSecurityType, which reads the column.
   */
  public void setSecurityType(typekey.NoteSecurityType value) {
    ((com.elnovio.pl.domain.note.NotePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.note.NotePublicMethods"))
    .setSecurityType(value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * The Versionable delegate, the bean proxy, handles touch.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableRetireableBeanInternalBase implements com.elnovio._generated.entity.NoteInternal {
    /**
     * Returns the outer bean's loader, so the internal view and the entity share one set of
     * delegate instances.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return Note.this.__getDelegateManager();
    }

    /**
     * This method and every forwarding method after it call the matching outer method, so each
     * behaviour lives once in Note and both views stay in step.
     */
    @Override
    public entity.KeyableBean copy() {
      return Note.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return Note.this.downcast(value);
    }

    @Override
    public entity.User getAuthor() {
      return Note.this.getAuthor();
    }

    @Override
    public java.util.Date getAuthoringDate() {
      return Note.this.getAuthoringDate();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return Note.this.getBeanVersion();
    }

    @Override
    public java.lang.String getBody() {
      return Note.this.getBody();
    }

    @Override
    public java.util.Date getCreateTime() {
      return Note.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return Note.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return Note.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      // Keeps the same split as the outer class: getID uses the delegate, getId reads the column.
      return Note.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return Note.this.getId();
    }

    @Override
    public java.lang.String getNoteRelatedTo() {
      return Note.this.getNoteRelatedTo();
    }

    @Override
    public java.lang.String getPublicID() {
      return Note.this.getPublicID();
    }

    @Override
    public java.lang.Long getRetiredValue() {
      return Note.this.getRetiredValue();
    }

    @Override
    public typekey.NoteSecurityType getSecurityType() {
      return Note.this.getSecurityType();
    }

    @Override
    public java.lang.String getSubject() {
      return Note.this.getSubject();
    }

    @Override
    public java.lang.Object getTopic() {
      return Note.this.getTopic();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return Note.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return Note.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return Note.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return Note.this.isNew();
    }

    @Override
    public java.lang.Boolean isRetired() {
      return Note.this.isRetired();
    }

    @Override
    public boolean isSecurityTypeCreatableByUser(typekey.NoteSecurityType value) {
      return Note.this.isSecurityTypeCreatableByUser(value);
    }

    @Override
    public boolean isTemporary() {
      return Note.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      // The outer refresh runs, so the key delegate does the work.
      return Note.this.refresh();
    }

    @Override
    public void remove() {
      // Removal goes through the outer bean to the key delegate.
      Note.this.remove();
    }

    @Override
    public void setActivity(entity.Activity value) {
      Note.this.setActivity(value);
    }

    @Override
    public void setAuthor(entity.User value) {
      Note.this.setAuthor(value);
    }

    @Override
    public void setAuthoringDate(java.util.Date value) {
      Note.this.setAuthoringDate(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      Note.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      Note.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      Note.this.setCreateUser(value);
    }

    @Override
    public void setLanguage(typekey.LanguageType value) {
      Note.this.setLanguage(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      Note.this.setPublicID(value);
    }

    @Override
    public void setSecurityType(typekey.NoteSecurityType value) {
      // Goes through NoteImpl, as in the outer class.
      Note.this.setSecurityType(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      Note.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      Note.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      Note.this.touch();
    }

    /**
     * Only the internal view exposes the container. The call goes straight to the
     * NoteInternalMethods delegate, which NoteImpl serves.
     */
    @Override
    public java.lang.Object getContainer() {
      return ((com.elnovio.pl.domain.note.impl.NoteInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.note.impl.NoteInternalMethods"))
      .getContainer();
    }

    /**
     * The same NoteImpl delegate writes the container; the public Note class has no setter for it.
     */
    @Override
    public void setContainer(java.lang.Object value) {
      ((com.elnovio.pl.domain.note.impl.NoteInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.note.impl.NoteInternalMethods"))
      .setContainer(value);
    }

  }
}
