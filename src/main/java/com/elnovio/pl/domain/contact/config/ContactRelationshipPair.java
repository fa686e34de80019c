/*
 * Groups the two accessors of one ContactRel as the parser fills them in. The first child added
 * becomes the forward accessor and every later child becomes the reverse one, so element order in
 * the file decides direction. Each accessor finds its opposite side through this pair.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.pl.util.ArgCheck;

import typekey.ContactRel;

public class ContactRelationshipPair extends AbstractNode implements ParentNode {

  private ContactRelationshipAccessor _forwardAccessor;
  private ContactRelationshipAccessor _reverseAccessor;
  private ContactRel _contactRelCode;

  public void addChild(Object obj) {
    ArgCheck.isAssignable(obj.getClass(), ContactRelationshipAccessor.class, "obj");
    if (_forwardAccessor == null) {
      _forwardAccessor = (ContactRelationshipAccessor) obj;
    } else {
      _reverseAccessor = (ContactRelationshipAccessor) obj;
    }
  }

  public ContactRelationshipAccessor getForwardAccessor() {
    return _forwardAccessor;
  }

  public ContactRelationshipAccessor getReverseAccessor() {
    return _reverseAccessor;
  }

  public ContactRel getContactRelCode() {
    return _contactRelCode;
  }

  public void setContactRelCode(ContactRel contactRelCode) {
    _contactRelCode = contactRelCode;
  }

  /**
   * Shows the forward side's source, code and target; that source is itself the reverse accessor's
   * target entity.
   */
  public String toString() {
    return _forwardAccessor.getSourceEntity() + " -> " + _contactRelCode + " -> " + _forwardAccessor.getTargetEntity();
  }
}
