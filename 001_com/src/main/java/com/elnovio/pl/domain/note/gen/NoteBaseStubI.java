/*
 * Declares the note entity's metadata handles and typed accessors. TYPE names entity.Note, and
 * each *_PROP constant ties one property name to that type through a link, column or typekey
 * cache. Implementations read and write fields through these handles, as the note stub does with
 * getFieldValue and getFieldValueForCodegen. A property's constant and its accessors must
 * therefore refer to the same name.
 */
package com.elnovio.pl.domain.note.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.note.NoteBase;

import gw.entity.EntityName;

import java.util.Date;

@SuppressWarnings({"UnusedDeclaration"})
@EntityName(name = "entity.Note")
public interface NoteBaseStubI
  extends com.elnovio.pl.system.entity.EditableRetireableBean,
                com.elnovio.pl.domain.extract.Extractable
{
  /* TYPE */
  public static final EntityIntrinsicTypeReference<NoteBase> TYPE = new EntityIntrinsicTypeReference<NoteBase>("entity.Note");

  /* PROPERTIES */
  public static final LinkPropertyInfoCache ACTIVITY_PROP = new LinkPropertyInfoCache(TYPE, "Activity");
  // ArchivePartition has a handle here but no accessor declared in this interface.
  public static final ColumnPropertyInfoCache  ARCHIVEPARTITION_PROP = new ColumnPropertyInfoCache(TYPE, "ArchivePartition");
  // Author is a link property, so like Activity it gets both a raw key accessor pair and a bean
  // accessor pair.
  public static final LinkPropertyInfoCache AUTHOR_PROP = new LinkPropertyInfoCache(TYPE, "Author");
  public static final ColumnPropertyInfoCache  AUTHORINGDATE_PROP = new ColumnPropertyInfoCache(TYPE, "AuthoringDate");
  // BeanVersion, CreateTime, CreateUser, ID, UpdateTime and UpdateUser likewise have handles but
  // no accessors in this interface.
  public static final ColumnPropertyInfoCache  BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache  BODY_PROP = new ColumnPropertyInfoCache(TYPE, "Body");
  public static final ColumnPropertyInfoCache  CONFIDENTIAL_PROP = new ColumnPropertyInfoCache(TYPE, "Confidential");
  public static final ColumnPropertyInfoCache  CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  // Language, SecurityType and Topic are typekey properties, read and written as typelist values
  // rather than plain column values.
  public static final TypekeyPropertyInfoCache LANGUAGE_PROP = new TypekeyPropertyInfoCache(TYPE, "Language");
  public static final ColumnPropertyInfoCache  LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
  public static final TypekeyPropertyInfoCache SECURITYTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "SecurityType");
  public static final ColumnPropertyInfoCache  SUBJECT_PROP = new ColumnPropertyInfoCache(TYPE, "Subject");
  public static final TypekeyPropertyInfoCache TOPIC_PROP = new TypekeyPropertyInfoCache(TYPE, "Topic");
  public static final ColumnPropertyInfoCache  UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "UpdateUser");

  /* FOREIGN KEY GETTERS */
  public com.elnovio.commons.entity.Key getActivityID();

  /* FOREIGN KEY SETTERS */
  public void setActivityID(com.elnovio.commons.entity.Key value);

  /* LINKS */
  public com.elnovio.pl.domain.activity.ActivityBase getActivity();

  // Setting the linked activity writes the same ACTIVITY_PROP property that setActivityID sets as
  // a raw key.
  public void setActivity(com.elnovio.pl.domain.activity.ActivityBase value);

  // Links an activity that was built from an XML import to this note.
  public void mergeImportedActivity(com.elnovio.pl.domain.activity.ActivityBase value);
  // The Author key accessors and bean accessors below both work through AUTHOR_PROP.
  public com.elnovio.commons.entity.Key getAuthorID();

  /* FOREIGN KEY SETTERS */
  public void setAuthorID(com.elnovio.commons.entity.Key value);

  /* LINKS */
  public com.elnovio.pl.domain.community.UserBase getAuthor();

  public void setAuthor(com.elnovio.pl.domain.community.UserBase value);

  public void mergeImportedAuthor(com.elnovio.pl.domain.community.UserBase value);

  /* TYPED ACCESSORS */
  public Date getAuthoringDate();
  public void setAuthoringDate(Date value);
  public String getBody();
  public void setBody(String value);
  // Returns the Boolean wrapper, so callers must allow for null before unboxing it.
  public Boolean isConfidential();
  public void setConfidential(Boolean value);
  public com.elnovio.pl.domain.community.tl.LanguageType getLanguage();
  public void setLanguage(com.elnovio.pl.domain.community.tl.LanguageType value);
  // LoadCommandID is read-only through this interface; unlike the other typed properties, no
  // setter is declared here.
  public Integer getLoadCommandID();
  public com.elnovio.pl.domain.note.tl.NoteSecurityType getSecurityType();
  public void setSecurityType(com.elnovio.pl.domain.note.tl.NoteSecurityType value);
  public String getSubject();
  public void setSubject(String value);
  public com.elnovio.pl.domain.note.tl.NoteTopicType getTopic();
  public void setTopic(com.elnovio.pl.domain.note.tl.NoteTopicType value);
}
