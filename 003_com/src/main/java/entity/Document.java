package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Document entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Document extends Retireable, com.elnovio.pl.domain.document.DocumentPublicMethods {
  EntityTypeReference<Document> TYPE = new EntityIntrinsicTypeReference<Document>("entity.Document");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DOCUID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DocUID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DOCUMENTIDENTIFIER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DocumentIdentifier");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> LANGUAGE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Language");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MIMETYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MimeType");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> OBSOLETE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Obsolete");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PENDINGDOCUID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PendingDocUID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PUBLICID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PublicID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> SECTION_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Section");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> SECURITYTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "SecurityType");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATUS_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Status");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> TYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Type");

  Object getAuthor();

  java.util.Date getDateCreated();

  java.util.Date getDateModified();

  String getDocUID();

  typekey.LanguageType getLanguage();

  String getMimeType();

  String getName();

  String getPendingDocUID();

  typekey.DocumentSection getSection();

  typekey.DocumentSecurityType getSecurityType();

  typekey.DocumentStatusType getStatus();

  typekey.DocumentType getType();

  boolean isDMS();

  void setAuthor(Object value);

  void setDMS(Boolean value);

  void setDateCreated(Object value);

  void setDateModified(Object value);

  void setDescription(String value);

  void setDocUID(Object value);

  void setLanguage(typekey.LanguageType value);

  void setMimeType(String value);

  void setName(String value);

  void setSection(typekey.DocumentSection value);

  void setStatus(typekey.DocumentStatusType value);

  void setType(typekey.DocumentType value);
}
