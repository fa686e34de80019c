package com.elnovio.pl.domain.note.gen;

/**
 * Extends the versionable proxy, not the retireable one NoteBaseStub uses, and has no extractable
 * delegate.
 */
@SuppressWarnings({"UnusedDeclaration", "RedundantCast", "RedundantIfStatement"})
public abstract class NoteSearchCriteriaBaseStub
                extends com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy
  implements NoteSearchCriteriaBaseStubI
{

  /* FK GETTERS/SETTERS */
  /**
   * Gets the foreign key to com.elnovio.pl.domain.activity.ActivityBase
   */
  public com.elnovio.commons.entity.Key getActivityID() {
    // Reads the stored key only; getActivity reads the same field with the extra flag set to
    // return the linked bean.
    return this.<com.elnovio.commons.entity.Key>getFieldValue(ACTIVITY_PROP.get());
  }

  /**
   * Sets the foreign key to com.elnovio.pl.domain.activity.ActivityBase
   */
  public void setActivityID(com.elnovio.commons.entity.Key value) {
    // Writes the same property as setActivity, so whichever is called last wins.
    this.setFieldValue(ACTIVITY_PROP.get(), value);
  }

  /**
   * @return the "activity" child of this NoteSearchCriteria.
   */
  public com.elnovio.pl.domain.activity.ActivityBase getActivity() {
    return (com.elnovio.pl.domain.activity.ActivityBase) this.getFieldValue(ACTIVITY_PROP.get(), true);
  }

  /**
   * Sets the "activity" child of this NoteSearchCriteria.
   *
   * @param value The value to set.
   */
  public void setActivity(com.elnovio.pl.domain.activity.ActivityBase value) {
    this.setFieldValue(ACTIVITY_PROP.get(), value, true);
  }

  /**
   * Merges an ActivityBase that was instantiated from an XML import, properly linking the child
   * to this instance.
   *
   * @param value The value to import.
   */
  public void mergeImportedActivity(com.elnovio.pl.domain.activity.ActivityBase value) {
    // For beans built from XML import, links go through mergeForeignKeyBean instead of the plain
    // setter.
    this.mergeForeignKeyBean(ACTIVITY_PROP.get(), value);
  }
  /**
   * Gets the foreign key to com.elnovio.pl.domain.community.UserBase
   */
  public com.elnovio.commons.entity.Key getAuthorID() {
    // Reads the stored key only; getAuthor reads the same field with the extra flag set to return
    // the user bean.
    return this.<com.elnovio.commons.entity.Key>getFieldValue(AUTHOR_PROP.get());
  }

  /**
   * Sets the foreign key to com.elnovio.pl.domain.community.UserBase
   */
  public void setAuthorID(com.elnovio.commons.entity.Key value) {
    // Writes the same property as setAuthor, so whichever is called last wins.
    this.setFieldValue(AUTHOR_PROP.get(), value);
  }

  /**
   * @return the "user" child of this NoteSearchCriteria.
   */
  public com.elnovio.pl.domain.community.UserBase getAuthor() {
    return (com.elnovio.pl.domain.community.UserBase) this.getFieldValue(AUTHOR_PROP.get(), true);
  }

  /**
   * Sets the "user" child of this NoteSearchCriteria.
   *
   * @param value The value to set.
   */
  public void setAuthor(com.elnovio.pl.domain.community.UserBase value) {
    this.setFieldValue(AUTHOR_PROP.get(), value, true);
  }

  /**
   * Merges an UserBase that was instantiated from an XML import, properly linking the child
   * to this instance.
   *
   * @param value The value to import.
   */
  public void mergeImportedAuthor(com.elnovio.pl.domain.community.UserBase value) {
    this.mergeForeignKeyBean(AUTHOR_PROP.get(), value);
  }

  /* TYPED GETTERS/SETTERS */
  /**
   * The language of the note.
   *
   * @return The value described above.
   */
  public com.elnovio.pl.domain.community.tl.LanguageType getLanguage(){
    // Typekey fields are cast to their typelist class; a mismatched type throws
    // ClassCastException.
    return (com.elnovio.pl.domain.community.tl.LanguageType) this.getFieldValueForCodegen(LANGUAGE_PROP.get());
  }

  /**
   * The language of the note.
   *
   * @param value The value described above.
   */
  public void setLanguage(com.elnovio.pl.domain.community.tl.LanguageType value){
    this.setFieldValueForCodegen(LANGUAGE_PROP.get(), value);
  }

  /**
   * The SortByRange.
   *
   * @return The value described above.
   */
  public com.elnovio.pl.domain.note.tl.SortByRange getSortBy(){
    // The sort choice is held as a SortByRange typekey, not as a free string.
    return (com.elnovio.pl.domain.note.tl.SortByRange) this.getFieldValueForCodegen(SORTBY_PROP.get());
  }

  /**
   * The SortByRange.
   *
   * @param value The value described above.
   */
  public void setSortBy(com.elnovio.pl.domain.note.tl.SortByRange value){
    this.setFieldValueForCodegen(SORTBY_PROP.get(), value);
  }

  /**
   * The text in the note.
   *
   * @return The value described above.
   */
  public String getText(){
    // The result is cast to String; it holds whatever value was last set through setText.
    return (String) this.getFieldValueForCodegen(TEXT_PROP.get());
  }

  /**
   * The text in the note.
   *
   * @param value The value described above.
   */
  public void setText(String value){
    this.setFieldValueForCodegen(TEXT_PROP.get(), value);
  }

  /**
   * The topic of the note.
   *
   * @return The value described above.
   */
  public com.elnovio.pl.domain.note.tl.NoteTopicType getTopic(){
    return (com.elnovio.pl.domain.note.tl.NoteTopicType) this.getFieldValueForCodegen(TOPIC_PROP.get());
  }

  /**
   * The topic of the note.
   *
   * @param value The value described above.
   */
  public void setTopic(com.elnovio.pl.domain.note.tl.NoteTopicType value){
    this.setFieldValueForCodegen(TOPIC_PROP.get(), value);
  }
}
