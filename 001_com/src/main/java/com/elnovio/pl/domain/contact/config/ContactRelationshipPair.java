/*
 * Holds one ContactRel code and the two accessors nested under it in the config XML. The parser
 * passes each accessor child to addChild in document order, which fills the forward slot first and
 * the reverse slot second. toString describes only the forward direction, as source entity, code
 * and target entity.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.domain.contact.tl.ContactRel;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;
import com.elnovio.util.ArgCheck;

public class ContactRelationshipPair extends AbstractNode implements ParentNode
{
  private ContactRelationshipAccessor _forwardAccessor;
  private ContactRelationshipAccessor _reverseAccessor;
  private ContactRel _contactRelCode;

  @Override
  public void addChild(Object obj) {
    ArgCheck.isAssignable(obj.getClass(), ContactRelationshipAccessor.class, "obj");
    // Order decides the role: the first accessor becomes forward and any later one is stored as
    // reverse, replacing a reverse set before it.
    if (_forwardAccessor == null) {
      _forwardAccessor = (ContactRelationshipAccessor) obj;
    } else {
      _reverseAccessor = (ContactRelationshipAccessor) obj;
    }
  }

  public ContactRelationshipAccessor getForwardAccessor()
  {
    return _forwardAccessor;
  }

  public ContactRelationshipAccessor getReverseAccessor()
  {
    return _reverseAccessor;
  }

  public ContactRel getContactRelCode()
  {
    return _contactRelCode;
  }

  public void setContactRelCode(ContactRel contactRelCode)
  {
    _contactRelCode = contactRelCode;
  }

  @Override
  public String toString()
  {
    return _forwardAccessor.getSourceEntity() + " -> " + _contactRelCode + " -> " + _forwardAccessor.getTargetEntity();
  }
}
