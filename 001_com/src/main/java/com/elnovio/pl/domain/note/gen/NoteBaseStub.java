package com.elnovio.pl.domain.note.gen;

import com.elnovio.pl.domain.extract.Extractable;

import java.util.Date;

@SuppressWarnings({"UnusedDeclaration", "RedundantCast", "RedundantIfStatement"})
public abstract class NoteBaseStub
                extends com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy
  implements NoteBaseStubI
{

  /* ELNOVIO DECLARATIONS */
  public Extractable getExtractableDelegate() {
    // Creates the delegate on the first call and returns the same instance after that.
    if (_extractable == null) {
            _extractable = new com.elnovio.pl.domain.extract.impl.ExtractableImpl(this);
    }
    return _extractable;
  }
  private Extractable _extractable;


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
   * @return the "Note to Activity" child of this Note.
   */
  public com.elnovio.pl.domain.activity.ActivityBase getActivity() {
    // The cast must match the link target; a bean of another type fails with ClassCastException.
    return (com.elnovio.pl.domain.activity.ActivityBase) this.getFieldValue(ACTIVITY_PROP.get(), true);
  }

  /**
   * Sets the "Note to Activity" child of this Note.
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
   * The user that authored this note.
   *
   * @return The value described above.
   */
  public com.elnovio.pl.domain.community.UserBase getAuthor() {
    return (com.elnovio.pl.domain.community.UserBase) this.getFieldValue(AUTHOR_PROP.get(), true);
  }

  /**
   * The user that authored this note.
   *
   * @param value The value described above.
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
   * The historical date/time associated with this note.
   *
   * @return The value described above.
   */
  public Date getAuthoringDate(){
    // Column values go through the codegen accessor; the cast must match the column type or it
    // throws ClassCastException.
    return (Date) this.getFieldValueForCodegen(AUTHORINGDATE_PROP.get());
  }

  /**
   * The historical date/time associated with this note.
   *
   * @param value The value described above.
   */
  public void setAuthoringDate(Date value){
    this.setFieldValueForCodegen(AUTHORINGDATE_PROP.get(), value);
  }

  /**
   * The body text of the note.
   *
   * @return The value described above.
   */
  public String getBody(){
    return (String) this.getFieldValueForCodegen(BODY_PROP.get());
  }

  /**
   * The body text of the note.
   *
   * @param value The value described above.
   */
  public void setBody(String value){
    this.setFieldValueForCodegen(BODY_PROP.get(), value);
  }

  /**
   * Whether the note is confidential.
   *
   * @return The value described above.
   */
  public Boolean isConfidential(){
    // The result is a boxed Boolean, so unboxing it in callers throws NullPointerException when
    // the field holds null.
    return (Boolean) this.getFieldValueForCodegen(CONFIDENTIAL_PROP.get());
  }

  /**
   * Whether the note is confidential.
   *
   * @param value The value described above.
   */
  public void setConfidential(Boolean value){
    this.setFieldValueForCodegen(CONFIDENTIAL_PROP.get(), value);
  }

  /**
   * The language of the note.
   *
   * @return The value described above.
   */
  public com.elnovio.pl.domain.community.tl.LanguageType getLanguage(){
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
   * The ID of the load command associated with this note.
   *
   * @return The value described above.
   */
  public Integer getLoadCommandID(){
    // The result is a boxed Integer, so unboxing it in callers throws NullPointerException when
    // the field holds null.
    return (Integer) this.getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }

  /**
   * The ID of the load command associated with this note.
   *
   * @param value The value described above.
   */
  public void setLoadCommandID(Integer value){
    this.setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
  }

  /**
   * The security type of the note.
   *
   * @return The value described above.
   */
  public com.elnovio.pl.domain.note.tl.NoteSecurityType getSecurityType(){
    // Typekey fields are read through the same codegen accessor and cast to their typelist class.
    return (com.elnovio.pl.domain.note.tl.NoteSecurityType) this.getFieldValueForCodegen(SECURITYTYPE_PROP.get());
  }

  /**
   * The security type of the note.
   *
   * @param value The value described above.
   */
  public void setSecurityType(com.elnovio.pl.domain.note.tl.NoteSecurityType value){
    this.setFieldValueForCodegen(SECURITYTYPE_PROP.get(), value);
  }

  /**
   * The subject of the note.
   *
   * @return The value described above.
   */
  public String getSubject(){
    return (String) this.getFieldValueForCodegen(SUBJECT_PROP.get());
  }

  /**
   * The subject of the note.
   *
   * @param value The value described above.
   */
  public void setSubject(String value){
    this.setFieldValueForCodegen(SUBJECT_PROP.get(), value);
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
