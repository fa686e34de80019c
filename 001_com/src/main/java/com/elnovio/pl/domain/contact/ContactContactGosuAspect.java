package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.ContactContactGosuAspectStubI;
import typekey.ContactBidiRel;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IType;

/**
 * Relationship accessors for Contact. Each takes the viewing contact, because the other side and
 * the relationship type both depend on it.
 */
@PublishInGosu
public interface ContactContactGosuAspect extends ContactContactGosuAspectStubI {
  /**
   * Sets the other side relative to bidiContact. Passing the wrong viewing contact changes which
   * end is replaced.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public abstract void setOtherContact(Contact otherContact, Contact bidiContact);

  /**
   * Gets the Contact on the other side of this relationship from the given one.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public abstract Contact getOtherContact(Contact contact);

  /**
   * Sets the relationship type as seen from the given contact.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public void setBidiRel(Contact otherContact, ContactBidiRel contBidiRel);


  /** Returns the relationship type as seen from the given contact. */
  @Scriptable(ScriptabilityModifier.ALL)
  public ContactBidiRel getBidiRel(Contact baseContact);

  /** Returns the type of the CommonContact on the other side of this relationship. */
  @Scriptable(ScriptabilityModifier.ALL)
  public IType getOtherCommonContactType(CommonContact baseCommonContact);


}
