/*
 * Abstract proxy for a ContactRelationshipSpec. It exposes two array properties of
 * ContactRelationshipSpecRel beans, the source relationships and the target relationships. Each
 * array has a getter, an add method and two remove overloads, all acting through the base class's
 * array calls.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class ContactRelationshipSpecStub
  extends AbstractVersionableBeanProxy
  implements ContactRelationshipSpecStubI
{
  /**
   * getFieldValue returns the whole array for the property, and the cast assumes its elements are
   * ContactRelationshipSpecRel.
   */
  public com.elnovio.pl.domain.contact.ContactRelationshipSpecRel[] getSourceRelationships(){
    return (com.elnovio.pl.domain.contact.ContactRelationshipSpecRel[])(com.elnovio.pl.domain.contact.ContactRelationshipSpecRel[])getFieldValue(SOURCERELATIONSHIPS_PROP.get());
  }
  public void addToSourceRelationships(com.elnovio.pl.domain.contact.ContactRelationshipSpecRel element){
    addArrayElement(SOURCERELATIONSHIPS_PROP.get(), element);
  }
  /**
   * The Key overload loads the bean through getBundle().loadBean first, then removes it exactly as
   * the element overload does, so both paths end in removeArrayElement.
   */
  public void removeFromSourceRelationships(Key elementID){
    removeArrayElement(SOURCERELATIONSHIPS_PROP.get(), getBundle().loadBean(elementID));
  }
  public void removeFromSourceRelationships(com.elnovio.pl.domain.contact.ContactRelationshipSpecRel element){
    removeArrayElement(SOURCERELATIONSHIPS_PROP.get(), element);
  }
  public com.elnovio.pl.domain.contact.ContactRelationshipSpecRel[] getTargetRelationships(){
    return (com.elnovio.pl.domain.contact.ContactRelationshipSpecRel[])(com.elnovio.pl.domain.contact.ContactRelationshipSpecRel[])getFieldValue(TARGETRELATIONSHIPS_PROP.get());
  }
  /**
   * The target array is handled exactly like the source array, but through
   * TARGETRELATIONSHIPS_PROP; an add here does not touch the source array.
   */
  public void addToTargetRelationships(com.elnovio.pl.domain.contact.ContactRelationshipSpecRel element){
    addArrayElement(TARGETRELATIONSHIPS_PROP.get(), element);
  }
  public void removeFromTargetRelationships(Key elementID){
    removeArrayElement(TARGETRELATIONSHIPS_PROP.get(), getBundle().loadBean(elementID));
  }
  public void removeFromTargetRelationships(com.elnovio.pl.domain.contact.ContactRelationshipSpecRel element){
    removeArrayElement(TARGETRELATIONSHIPS_PROP.get(), element);
  }
}
