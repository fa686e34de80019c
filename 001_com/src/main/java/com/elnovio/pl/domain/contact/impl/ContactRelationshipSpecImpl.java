/*
 * Stores the source and target contact relationship types of a relationship spec as child
 * ContactRelationshipSpecRel entities, one row per typecode. The getters map the child rows to
 * their typecodes, and the setters replace every child on one side with new rows created in the
 * spec's bundle. The proxy copy re-adds the source spec's child rows on both sides.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactRelationshipSpec;
import com.elnovio.pl.domain.contact.ContactRelationshipSpecRel;
import com.elnovio.pl.domain.contact.gen.ContactRelationshipSpecStub;
import com.elnovio.pl.domain.contact.tl.ContactRel;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import java.util.ArrayList;
import java.util.List;

public class ContactRelationshipSpecImpl extends ContactRelationshipSpecStub implements ContactRelationshipSpec
{
  @Override
  public ContactRel[] getSourceContactRels()
  {
    // Order follows the child array, and duplicate children show up as duplicate typecodes.
    List rels = new ArrayList();
    ContactRelationshipSpecRel[] sourceRelationships = getSourceRelationships();
    for (int i = 0; i < sourceRelationships.length; i++)
    {
      ContactRelationshipSpecRel sourceRelationship = sourceRelationships[i];
      rels.add(sourceRelationship.getRelationship());
    }
    return (ContactRel[]) rels.toArray(new ContactRel[rels.size()]);
  }

  @Override
  public void setSourceContactRels(ContactRel[] rels)
  {
    // All existing children are removed first, so the call replaces instead of merging, and an
    // empty array leaves no source relationships. A duplicate typecode in rels yields one child
    // row per occurrence.
    ContactRelationshipSpecRel[] sourceRelationships = getSourceRelationships();
    for (int i = 0; i < sourceRelationships.length; i++)
    {
      ContactRelationshipSpecRel sourceRelationship = sourceRelationships[i];
      removeFromSourceRelationships(sourceRelationship);
    }
    for (int i = 0; i < rels.length; i++)
    {
      ContactRel rel = rels[i];
      ContactRelationshipSpecRel sourceRelationship = ContactRelationshipSpecRel.TYPE.newInstance(getBundle());
      sourceRelationship.setRelationship(rel);
      addToSourceRelationships(sourceRelationship);
    }
  }

  @Override
  public ContactRel[] getTargetContactRels()
  {
    List rels = new ArrayList();
    ContactRelationshipSpecRel[] targetRelationships = getTargetRelationships();
    for (int i = 0; i < targetRelationships.length; i++)
    {
      ContactRelationshipSpecRel targetRelationship = targetRelationships[i];
      rels.add(targetRelationship.getRelationship());
    }
    return (ContactRel[]) rels.toArray(new ContactRel[rels.size()]);
  }

  @Override
  public void setTargetContactRels(ContactRel[] rels)
  {
    // Applies the same replace-all rule as the source setter to the target side.
    ContactRelationshipSpecRel[] targetRelationships = getTargetRelationships();
    for (int i = 0; i < targetRelationships.length; i++)
    {
      ContactRelationshipSpecRel targetRelationship = targetRelationships[i];
      removeFromTargetRelationships(targetRelationship);
    }
    for (int i = 0; i < rels.length; i++)
    {
      ContactRel rel = rels[i];
      ContactRelationshipSpecRel targetRelationship = ContactRelationshipSpecRel.TYPE.newInstance(getBundle());
      targetRelationship.setRelationship(rel);
      addToTargetRelationships(targetRelationship);
    }
  }

  @Override
  protected void copyInstanceVariables(BeanProxy source)
  {
    // After the superclass copy, the source must be a ContactRelationshipSpecImpl, and its source
    // and target child rows are added to the matching sides here.
    super.copyInstanceVariables(source);

    ContactRelationshipSpecImpl sourceSpec = (ContactRelationshipSpecImpl) source;
    ContactRelationshipSpecRel[] sourceRels = sourceSpec.getSourceRelationships();
    for (ContactRelationshipSpecRel sourceRel : sourceRels)
    {
      addToSourceRelationships(sourceRel);
    }
    ContactRelationshipSpecRel[] targetRels = sourceSpec.getTargetRelationships();
    for (ContactRelationshipSpecRel targetRel : targetRels)
    {
      addToTargetRelationships(targetRel);
    }
  }
}
