/*
 * Declares the contract for a note template search result entity: a type reference for
 * entity.NoteTemplateSearchResults, property caches for each stored property, and getter and
 * setter pairs for a template's body, language, name, subject, topic and type. Body, Name and
 * Subject are plain string columns, while Language, Topic and Type are typekeys and use typekey
 * caches. All caches are created from TYPE when the interface is initialized, so TYPE must stay
 * first.
 */
package com.elnovio.pl.domain.note.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;

import gw.entity.EntityName;

@EntityName(name="entity.NoteTemplateSearchResults")
public interface NoteTemplateSearchResultsBaseStubI extends com.elnovio.pl.system.entity.VersionableBean {

  public static final EntityIntrinsicTypeReference<com.elnovio.pl.domain.note.NoteTemplateSearchResultsBase> TYPE = 
    new EntityIntrinsicTypeReference<com.elnovio.pl.domain.note.NoteTemplateSearchResultsBase>("entity.NoteTemplateSearchResults");
  /**
   * BeanVersion and ID are cached here, but this interface declares no accessors for them.
   */
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = 
    new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache BODY_PROP = 
    new ColumnPropertyInfoCache(TYPE, "Body");
  public static final ColumnPropertyInfoCache ID_PROP = 
    new ColumnPropertyInfoCache(TYPE, "ID");
  public static final TypekeyPropertyInfoCache LANGUAGE_PROP = 
    new TypekeyPropertyInfoCache(TYPE, "Language");
  public static final ColumnPropertyInfoCache NAME_PROP = 
    new ColumnPropertyInfoCache(TYPE, "Name");
  public static final ColumnPropertyInfoCache SUBJECT_PROP = 
    new ColumnPropertyInfoCache(TYPE, "Subject");
  public static final TypekeyPropertyInfoCache TOPIC_PROP = 
    new TypekeyPropertyInfoCache(TYPE, "Topic");
  /**
   * TYPE_PROP caches the Type typekey; it is not the entity reference TYPE that it is built from.
   */
  public static final TypekeyPropertyInfoCache TYPE_PROP = 
    new TypekeyPropertyInfoCache(TYPE, "Type");


  /*
  * Accessor methods for selected columns/properties.
  */

  public String getBody();
  public void setBody( String body);

  public com.elnovio.pl.domain.community.tl.LanguageType getLanguage();
  public void setLanguage(com.elnovio.pl.domain.community.tl.LanguageType language);

  public String getName();
  public void setName( String name);

  public String getSubject();
  public void setSubject( String subject);

  public com.elnovio.pl.domain.note.tl.NoteTopicType getTopic();
  public void setTopic(com.elnovio.pl.domain.note.tl.NoteTopicType topic);

  public com.elnovio.pl.domain.note.tl.NoteType getType();
  public void setType(com.elnovio.pl.domain.note.tl.NoteType type);

}
