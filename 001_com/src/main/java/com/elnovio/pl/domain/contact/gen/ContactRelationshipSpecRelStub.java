/*
 * Abstract proxy for one relationship edge between two ContactRelationshipSpec beans. It holds a
 * Source link, a Target link and a ContactRel typekey. Each link offers an ID getter, a bean
 * getter, a setter and an import merge.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class ContactRelationshipSpecRelStub
  extends AbstractVersionableBeanProxy
  implements ContactRelationshipSpecRelStubI
{
  /**
   * The relationship kind is a typekey on the codegen path, so the cast assumes the stored value
   * is a ContactRel.
   */
  public com.elnovio.pl.domain.contact.tl.ContactRel getRelationship(){
    return (com.elnovio.pl.domain.contact.tl.ContactRel)getFieldValueForCodegen(RELATIONSHIP_PROP.get());
  }
  public void setRelationship(com.elnovio.pl.domain.contact.tl.ContactRel value){
    setFieldValueForCodegen(RELATIONSHIP_PROP.get(), value);
  }
  /**
   * Source and Target have separate caches and are set independently; assigning one leaves the
   * other unchanged.
   */
  public com.elnovio.commons.entity.Key getSourceID(){
    return (com.elnovio.commons.entity.Key)getFieldValue(SOURCE_PROP.get());
  }
  public com.elnovio.pl.domain.contact.ContactRelationshipSpec getSource(){
    return (com.elnovio.pl.domain.contact.ContactRelationshipSpec)getFieldValue(SOURCE_PROP.get(), true);
  }
  public void setSource(com.elnovio.pl.domain.contact.ContactRelationshipSpec value){
    setFieldValue(SOURCE_PROP.get(), value, true);
  }
  /**
   * Import merge for Source uses mergeForeignKeyBean on SOURCE_PROP, not the setter's
   * setFieldValue path; mergeImportedTarget does the same for TARGET_PROP.
   */
  public void mergeImportedSource(com.elnovio.pl.domain.contact.ContactRelationshipSpec value){
    mergeForeignKeyBean(SOURCE_PROP.get(), value);
  }
  public com.elnovio.commons.entity.Key getTargetID(){
    return (com.elnovio.commons.entity.Key)getFieldValue(TARGET_PROP.get());
  }
  public com.elnovio.pl.domain.contact.ContactRelationshipSpec getTarget(){
    return (com.elnovio.pl.domain.contact.ContactRelationshipSpec)getFieldValue(TARGET_PROP.get(), true);
  }
  public void setTarget(com.elnovio.pl.domain.contact.ContactRelationshipSpec value){
    setFieldValue(TARGET_PROP.get(), value, true);
  }
  public void mergeImportedTarget(com.elnovio.pl.domain.contact.ContactRelationshipSpec value){
    mergeForeignKeyBean(TARGET_PROP.get(), value);
  }
}
