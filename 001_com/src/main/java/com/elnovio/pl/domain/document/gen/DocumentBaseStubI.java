package com.elnovio.pl.domain.document.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.entity.EventAwareBean;

/**
 * Contains the system-defined properties and events for Document.
 */
@gw.entity.EntityName(name="entity.Document")
public interface DocumentBaseStubI extends EditableRetireableBean,EventAwareBean,Extractable{
  /**
   * Property accessor cache for intrinsic type Document.
   */
  final EntityIntrinsicTypeReference<DocumentBase> TYPE = new EntityIntrinsicTypeReference<DocumentBase>("entity.Document");
  
  /**
   * The property accessor cache for column ArchivePartition.
   */
  final ColumnPropertyInfoCache ARCHIVEPARTITION_PROP = new ColumnPropertyInfoCache(TYPE, "ArchivePartition");
  
  /**
   * The property accessor cache for column Author.
   */
  final ColumnPropertyInfoCache AUTHOR_PROP = new ColumnPropertyInfoCache(TYPE, "Author");
  
  /**
   * The property accessor cache for column BeanVersion.
   */
  final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  
  /**
   * The property accessor cache for column CreateTime.
   */
  final ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreateTime");
  
  /**
   * The property accessor cache for link CreateUser.
   */
  final LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "CreateUser");
  
  /**
   * The property accessor cache for column DMS.
   */
  final ColumnPropertyInfoCache DMS_PROP = new ColumnPropertyInfoCache(TYPE, "DMS");
  
  /**
   * The property accessor cache for column DateCreated.
   */
  final ColumnPropertyInfoCache DATECREATED_PROP = new ColumnPropertyInfoCache(TYPE, "DateCreated");
  
  /**
   * The property accessor cache for column DateModified.
   */
  final ColumnPropertyInfoCache DATEMODIFIED_PROP = new ColumnPropertyInfoCache(TYPE, "DateModified");
  
  /**
   * The property accessor cache for column Description.
   */
  final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description");
  
  /**
   * The property accessor cache for column DocUID.
   */
  final ColumnPropertyInfoCache DOCUID_PROP = new ColumnPropertyInfoCache(TYPE, "DocUID");
  
  /**
   * The property accessor cache for column DocumentIdentifier.
   */
  final ColumnPropertyInfoCache DOCUMENTIDENTIFIER_PROP = new ColumnPropertyInfoCache(TYPE, "DocumentIdentifier");
  
  /**
   * The property accessor cache for column ID.
   */
  final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  
  /**
   * The property accessor cache for column Inbound.
   */
  final ColumnPropertyInfoCache INBOUND_PROP = new ColumnPropertyInfoCache(TYPE, "Inbound");
  
  /**
   * The property accessor cache for typekey Language.
   */
  final TypekeyPropertyInfoCache LANGUAGE_PROP = new TypekeyPropertyInfoCache(TYPE, "Language");
  
  /**
   * The property accessor cache for column LoadCommandID.
   */
  final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
  
  /**
   * The property accessor cache for column MimeType.
   */
  final ColumnPropertyInfoCache MIMETYPE_PROP = new ColumnPropertyInfoCache(TYPE, "MimeType");
  
  /**
   * The property accessor cache for column Name.
   */
  final ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");
  
  /**
   * The property accessor cache for column Obsolete.
   */
  final ColumnPropertyInfoCache OBSOLETE_PROP = new ColumnPropertyInfoCache(TYPE, "Obsolete");
  
  /**
   * The property accessor cache for column PendingDocUID.
   */
  final ColumnPropertyInfoCache PENDINGDOCUID_PROP = new ColumnPropertyInfoCache(TYPE, "PendingDocUID");
  
  /**
   * The property accessor cache for column Recipient.
   */
  final ColumnPropertyInfoCache RECIPIENT_PROP = new ColumnPropertyInfoCache(TYPE, "Recipient");
  
  /**
   * The property accessor cache for typekey Section.
   */
  final TypekeyPropertyInfoCache SECTION_PROP = new TypekeyPropertyInfoCache(TYPE, "Section");
  
  /**
   * The property accessor cache for typekey SecurityType.
   */
  final TypekeyPropertyInfoCache SECURITYTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "SecurityType");
  
  /**
   * The property accessor cache for typekey Status.
   */
  final TypekeyPropertyInfoCache STATUS_PROP = new TypekeyPropertyInfoCache(TYPE, "Status");
  
  /**
   * The property accessor cache for typekey Type.
   */
  final TypekeyPropertyInfoCache TYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "Type");
  
  /**
   * The property accessor cache for column UpdateTime.
   */
  final ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "UpdateTime");
  
  /**
   * The property accessor cache for link UpdateUser.
   */
  final LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "UpdateUser");
  
  /**
   * The event name for DocumentStore.
   */
  final String DOCUMENTSTORE_EVENT = "DocumentStore";
  
  /**
   * The event name for DocumentAdded.
   */
  final String DOCUMENTADDED_EVENT = "DocumentAdded";
  
  /**
   * The event name for DocumentChanged.
   */
  final String DOCUMENTCHANGED_EVENT = "DocumentChanged";
  
  /**
   * The event name for DocumentRemoved.
   */
  final String DOCUMENTREMOVED_EVENT = "DocumentRemoved";
  
  /**
   * Each accessor pairs with the *_PROP cache named after the same property above. The name string
   * in each cache must match the entity property it reads. ArchivePartition, BeanVersion,
   * CreateTime, CreateUser, ID, UpdateTime and UpdateUser have caches but no accessor in this
   * interface. TYPE_PROP is the "Type" typekey; TYPE is the entity reference itself.
   */
  java.lang.String getAuthor();
  void setAuthor(java.lang.String value);
  /**
   * The is* accessors return java.lang.Boolean, so a caller can get null as well as true or false.
   */
  java.lang.Boolean isDMS();
  void setDMS(java.lang.Boolean value);
  java.util.Date getDateCreated();
  void setDateCreated(java.util.Date value);
  java.util.Date getDateModified();
  void setDateModified(java.util.Date value);
  java.lang.String getDescription();
  void setDescription(java.lang.String value);
  java.lang.String getDocUID();
  void setDocUID(java.lang.String value);
  java.lang.String getDocumentIdentifier();
  void setDocumentIdentifier(java.lang.String value);
  java.lang.Boolean isInbound();
  void setInbound(java.lang.Boolean value);
  /**
   * Language, Section, SecurityType, Status and Type are typekeys, backed by
   * TypekeyPropertyInfoCache rather than ColumnPropertyInfoCache.
   */
  com.elnovio.pl.domain.community.tl.LanguageType getLanguage();
  void setLanguage(com.elnovio.pl.domain.community.tl.LanguageType value);
  /**
   * Only a getter is declared for LoadCommandID; every other property here has both a getter and a
   * setter.
   */
  java.lang.Integer getLoadCommandID();
  java.lang.String getMimeType();
  void setMimeType(java.lang.String value);
  java.lang.String getName();
  void setName(java.lang.String value);
  java.lang.Boolean isObsolete();
  void setObsolete(java.lang.Boolean value);
  java.lang.String getPendingDocUID();
  void setPendingDocUID(java.lang.String value);
  java.lang.String getRecipient();
  void setRecipient(java.lang.String value);
  com.elnovio.pl.domain.document.tl.DocumentSection getSection();
  void setSection(com.elnovio.pl.domain.document.tl.DocumentSection value);
  com.elnovio.pl.domain.document.tl.DocumentSecurityType getSecurityType();
  void setSecurityType(com.elnovio.pl.domain.document.tl.DocumentSecurityType value);
  com.elnovio.pl.domain.document.tl.DocumentStatusType getStatus();
  void setStatus(com.elnovio.pl.domain.document.tl.DocumentStatusType value);
  com.elnovio.pl.domain.document.tl.DocumentType getType();
  void setType(com.elnovio.pl.domain.document.tl.DocumentType value);
}
