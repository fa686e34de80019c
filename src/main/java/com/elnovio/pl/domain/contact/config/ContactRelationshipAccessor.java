/*
 * Describes one side, Primary or Inverse, of a contact relationship read from the config file: its
 * property name, cardinality, bidirectional relationship code and target entity. Its parent
 * ContactRelationshipPair links it to the opposite side, and its source entity is taken to be the
 * opposite side's target. addField uses these values to add a property to the source entity and to
 * any entity below it in the hierarchy. That property is backed by internal contact methods that
 * look up related contacts by the bidirectional code.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import entity.CommonContact;

import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.PropertyInfoBuilder;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;
import gw.xml.parser2.BaseAbstractNode;

import java.util.Collection;

import typekey.ContactBidiRel;
import typekey.ContactRel;

public class ContactRelationshipAccessor extends AbstractNode {

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public Cardinality getCardinality() {
    return _cardinality;
  }

  public void setCardinality(Cardinality cardinality) {
    _cardinality = cardinality;
  }

  public ContactBidiRel getContactBidiRelCode() {
    return _contactBidiRelCode;
  }

  public void setContactBidiRelCode(ContactBidiRel contactBidiRelCode) {
    _contactBidiRelCode = contactBidiRelCode;
  }

  /**
   * The source entity is not stored; it is the target entity of the inverse accessor in the same
   * pair.
   */
  public String getSourceEntity() {
    return getInverse().getTargetEntity();
  }

  /**
   * The entity or superclass of entities at the target side of this accessor.
   */
  public String getTargetEntity() {
    return _entity;
  }

  public void setEntity(String entity) {
    _entity = entity;
  }

  public boolean isForward() {
    return _parent.getForwardAccessor() == this;
  }

  public ContactRel getContactRel() {
    return _parent.getContactRelCode();
  }

  public void setParent(BaseAbstractNode parent) {
    ArgCheck.isAssignable(parent.getClass(), ContactRelationshipPair.class, "parent");
    _parent = (ContactRelationshipPair) parent;
  }

  /**
   * Adds nothing unless the given entity, or one of its super entities, matches the source entity.
   * A null target entity means any contact, and the property is then typed as the root of the
   * source entity's hierarchy.
   */
  public void addField(Collection<PropertyInfoBuilder> fields, final EntityNodeBase sourceObjectData) {
    if (appliesTo(sourceObjectData)) {
      String targetEntity = getTargetEntity();
      if (targetEntity == null) {
        targetEntity = getRoot(sourceObjectData).getEntityName();
      }
        // ZERO_OR_ONE produces a writable property typed as a single target entity, which reads
        // and sets one related contact.
        if (Cardinality.ZERO_OR_ONE.equals(_cardinality)) {
           fields.add(new PropertyInfoBuilder()
                   .withName(_name)
                   .withType(TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(targetEntity)))
                   .withDescription(_name)
                   .withAccessor(new IPropertyAccessor() {
                     public Object getValue(Object ctx) {
                       final CommonContact contact = (CommonContact) ctx;
                       return InternalMethods.asCommonContactInternal(contact).getCommonContactByRelationship(_contactBidiRelCode);
                     }

                     public void setValue(Object ctx, Object value) {
                       InternalMethods.asCommonContactInternal((CommonContact) ctx).setCommonContactByRelationship(_contactBidiRelCode, (CommonContact) value);
                     }
                   }));
        } else {
          // Assert.check receives null for ZERO_OR_MORE and an error message for any other
          // cardinality. The collection property is typed as an array of the target entity and is
          // read-only, so its setValue throws.
          Assert.check( Cardinality.ZERO_OR_MORE.equals( _cardinality ) ? null : "Unknown cardinality value: " + _cardinality);
          fields.add(new PropertyInfoBuilder()
                  .withName(_name)
                  .withType(TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(targetEntity)).getArrayType())
                  .withDescription(_name)
                  .withWritable(false)
                  .withAccessor(new IPropertyAccessor() {
                    public Object getValue(Object ctx) {
                      return InternalMethods.asCommonContactInternal((CommonContact) ctx).getCommonContactsByRelationship(_contactBidiRelCode);
                    }

                    public void setValue(Object ctx, Object value) {
                      throw new UnsupportedOperationException();
                    }
                  }
          ));
        }
    }
  }

  /**
   * Returns the reverse accessor when this is the forward one, and the forward accessor otherwise,
   * so calling it from either side reaches the opposite side.
   */
  ContactRelationshipAccessor getInverse() {
    ContactRelationshipAccessor inverse;
    if (this == _parent.getForwardAccessor()) {
      inverse = _parent.getReverseAccessor();
    } else {
      inverse = _parent.getForwardAccessor();
    }
    return inverse;
  }

  /**
   * Follows super entities upward until one has none. For example, an entity whose super entity
   * has no super entity resolves to that super entity.
   */
  private EntityNodeBase getRoot(EntityNodeBase objectData) {
    EntityNodeBase superObjectData = objectData.getSuperEntity();
    return superObjectData == null ? objectData : getRoot(superObjectData);
  }

  /**
   * Recurses up the super-entity chain, and reaching null past the top means no match. A null
   * source entity matches every entity. For example, with source entity B and an entity A whose
   * super entity is B, the test fails on A and succeeds on B.
   */
  private boolean appliesTo(EntityNodeBase sourceObjectData) {
    if (sourceObjectData == null) {
      return false;
    }
    String sourceEntity = getSourceEntity();
    if (sourceEntity == null) {
      return true;
    }
    return sourceObjectData.getEntityName().equals(sourceEntity) || appliesTo(sourceObjectData.getSuperEntity());
  }

  private String _name;
  private Cardinality _cardinality;
  private ContactRelationshipPair _parent;
  private ContactBidiRel _contactBidiRelCode;

  /**
   * The entity or superclass of entities at the target side of this accessor.
   */
  private String _entity;

}
