/*
 * Declares the typed contract for a note search criteria entity: a type reference for
 * entity.NoteSearchCriteria, one property cache per stored property, and getter and setter pairs
 * for the criteria a search can carry (activity, author, language, sort order, text and topic).
 * Activity and Author are links, so each gets ID accessors and a mergeImported method beside the
 * object accessors. Language, SortBy and Topic use typekey caches, and Text uses a plain column
 * cache. Every cache is built from TYPE, so TYPE has to stay declared first.
 */
package com.elnovio.pl.domain.note.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;

import gw.entity.EntityName;

@EntityName(name="entity.NoteSearchCriteria")
public interface NoteSearchCriteriaBaseStubI extends com.elnovio.pl.system.entity.VersionableBean {

  public static final EntityIntrinsicTypeReference<com.elnovio.pl.domain.note.NoteSearchCriteriaBase> TYPE = 
    new EntityIntrinsicTypeReference<com.elnovio.pl.domain.note.NoteSearchCriteriaBase>("entity.NoteSearchCriteria");
  public static final LinkPropertyInfoCache ACTIVITY_PROP = 
    new LinkPropertyInfoCache(TYPE, "Activity");
  public static final LinkPropertyInfoCache AUTHOR_PROP = 
    new LinkPropertyInfoCache(TYPE, "Author");
  /**
   * BeanVersion and ID have caches, but this interface declares no accessors for them.
   */
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = 
    new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache ID_PROP = 
    new ColumnPropertyInfoCache(TYPE, "ID");
  public static final TypekeyPropertyInfoCache LANGUAGE_PROP = 
    new TypekeyPropertyInfoCache(TYPE, "Language");
  public static final TypekeyPropertyInfoCache SORTBY_PROP = 
    new TypekeyPropertyInfoCache(TYPE, "SortBy");
  public static final ColumnPropertyInfoCache TEXT_PROP = 
    new ColumnPropertyInfoCache(TYPE, "Text");
  public static final TypekeyPropertyInfoCache TOPIC_PROP = 
    new TypekeyPropertyInfoCache(TYPE, "Topic");


  /*
  * Accessor methods for selected columns/properties.
  */

  public Key getActivityID();
  public void setActivityID( Key activityBaseID);
  public com.elnovio.pl.domain.activity.ActivityBase getActivity();
  public void setActivity(com.elnovio.pl.domain.activity.ActivityBase activity);
  public void mergeImportedActivity(com.elnovio.pl.domain.activity.ActivityBase activity);

  public Key getAuthorID();
  public void setAuthorID( Key userID);
  public com.elnovio.pl.domain.community.UserBase getAuthor();
  public void setAuthor(com.elnovio.pl.domain.community.UserBase author);
  public void mergeImportedAuthor(com.elnovio.pl.domain.community.UserBase author);

  public com.elnovio.pl.domain.community.tl.LanguageType getLanguage();
  public void setLanguage(com.elnovio.pl.domain.community.tl.LanguageType language);

  public com.elnovio.pl.domain.note.tl.SortByRange getSortBy();
  public void setSortBy(com.elnovio.pl.domain.note.tl.SortByRange sortBy);

  public String getText();
  public void setText(String text);

  public com.elnovio.pl.domain.note.tl.NoteTopicType getTopic();
  public void setTopic(com.elnovio.pl.domain.note.tl.NoteTopicType topic);

}
