package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Note entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Note extends Editable, com.elnovio.pl.domain.note.NotePublicMethods {
  EntityTypeReference<Note> TYPE = new EntityIntrinsicTypeReference<Note>("entity.Note");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ACTIVITY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Activity");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AUTHORINGDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AuthoringDate");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AUTHOR_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Author");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BODY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Body");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LANGUAGE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Language");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SECURITYTYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SecurityType");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SUBJECT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Subject");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TOPIC_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Topic");

  String getBody();

  typekey.DocumentSecurityType getSecurityType();

  String getSubject();

  Object getTopic();

  void setActivity(Activity value);

  void setAuthor(User value);

  void setAuthoringDate(java.util.Date value);

  void setLanguage(typekey.LanguageType value);
}
