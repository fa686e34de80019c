/*
 * Represents one side, forward or reverse, of a contact relationship pair read from configuration.
 * setParent binds it to its ContactRelationshipPair. Direction, relationship code and source
 * entity all come from that pair, so setParent must run before they are used. addField adds a Gosu
 * property to entity types that match the source entity or inherit from it. A ZERO_OR_ONE accessor
 * gets a readable and writable single contact, and a ZERO_OR_MORE accessor gets a read-only array.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.pl.domain.contact.CommonContact;
import com.elnovio.pl.domain.contact.tl.ContactBidiRel;
import com.elnovio.pl.domain.contact.tl.ContactRel;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Assert;

import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.PropertyInfoBuilder;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.BaseAbstractNode;

import java.util.Collection;

public class ContactRelationshipAccessor  extends  AbstractNode {
  private String _name ;
  private Cardinality _cardinality;
  /**
   * The owning pair, which isForward, getInverse and getContactRel depend on.
   */
  private ContactRelationshipPair _parent;
  private ContactBidiRel _contactBidiRelCode;
  private String _entity;

  public String getName() {
    return _name ;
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
   * The source is the inverse side's target. If the forward side targets A and the reverse side
   * targets B, the forward side's source is B.
   */
  public String getSourceEntity() {
    return getInverse().getTargetEntity();
  }

  public String getTargetEntity() {
    return _entity;
  }

  public void setEntity(String entity) {
    _entity = entity;
  }

  public boolean isForward() {
    // Uses an identity comparison, so only this exact object counts as the forward side.
    return _parent.getForwardAccessor() == this;
  }

  public ContactRel getContactRel() {
    return _parent.getContactRelCode();
  }

  public void setParent( BaseAbstractNode parent)
  {
    // Rejects a parent that is not a pair before the cast below.
    ArgCheck.isAssignable( parent.getClass() , ContactRelationshipPair.class , "parent" );
    this._parent = (ContactRelationshipPair) parent;
  }

  public void addField( Collection<PropertyInfoBuilder> fields , EntityNodeBase sourceObjectData )
  {
    if( appliesTo( sourceObjectData ) )
    {
      String targetEntity = getTargetEntity();
      // Without a configured target, the property is typed as the topmost super entity of the type
      // it is added to.
      if( targetEntity == null )
        targetEntity = getRoot( sourceObjectData ).getEntityName();

      if( Cardinality.ZERO_OR_ONE.equals( _cardinality ) )
      {
        // A single-valued property, read and written on the CommonContact context through this
        // side's bidirectional relationship code.
        fields.add( new PropertyInfoBuilder().withName( _name ).withType(
          ( (IEntityType) TypeSystem.getByFullNameIfValid( EntityUtil.getEntityTypeName( targetEntity ) ) ) )
          .withDescription( _name ).withAccessor( new IPropertyAccessor()
        {
          public Object getValue(Object ctx)
          {
            return ((CommonContact)ctx).getCommonContactByRelationship(_contactBidiRelCode);
          }

          public void setValue(Object ctx, Object value)
          {
            ((CommonContact)ctx).setCommonContactByRelationship( _contactBidiRelCode , (CommonContact)value );
          }
        } ) );
      }
      else
      {
        // Any cardinality other than ZERO_OR_ONE reaches this point, and ZERO_OR_MORE is the only
        // value expected here. The message names any other value.
        Assert.check( Cardinality.ZERO_OR_MORE.equals( _cardinality ) ? null :
                       "Unknown cardinality value: " + _cardinality );
        // An array-typed property marked not writable; its setter throws.
        fields.add( new PropertyInfoBuilder().withName( _name ).withType(
          ( (IEntityType) TypeSystem.getByFullNameIfValid( EntityUtil.getEntityTypeName( targetEntity ) ) ).getArrayType() )
          .withDescription( _name ).withWritable( false ).withAccessor( new IPropertyAccessor()
        {
          public Object getValue(Object ctx)
          {
            return ((CommonContact)ctx).getCommonContactsByRelationship(_contactBidiRelCode);
          }
          public void setValue(Object ctx, Object value)
          {
            throw new UnsupportedOperationException();
          }
        } ) );
      }
    }
  }

  ContactRelationshipAccessor getInverse(){
    ContactRelationshipAccessor inverse;
    if( this == _parent.getForwardAccessor() ){
      inverse = _parent.getReverseAccessor();
    }
    else {
      inverse = _parent.getForwardAccessor();
    }
    return inverse;
  }

  /**
   * Recurses up the super entity chain and returns the entity that has no super entity.
   */
  private EntityNodeBase getRoot( EntityNodeBase objectData )
  {
    EntityNodeBase superObjectData = (EntityNodeBase)objectData.getSuperEntity();
    return superObjectData==null?objectData:getRoot(superObjectData);
  }

  /**
   * Returns true for every type when no source entity is configured. Otherwise it matches the
   * entity name or any ancestor's name. For example, with source "Person", a subtype whose super
   * entity is Person matches. The result is false for null data and once the chain runs out.
   */
  private boolean appliesTo( EntityNodeBase sourceObjectData )
  {
    if( sourceObjectData == null )
      return false;

    String sourceEntity = getSourceEntity();

    if( sourceEntity == null )
      return true;

    return sourceObjectData.getEntityName().equals( sourceEntity ) ||
      appliesTo( (EntityNodeBase) sourceObjectData.getSuperEntity() );
  }
}
