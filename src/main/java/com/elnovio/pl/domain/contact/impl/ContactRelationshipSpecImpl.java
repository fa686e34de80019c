/*
 * Proxy logic for a ContactRelationshipSpec entity that shows its source and target relationship
 * rows as plain ContactRel arrays. Each getter maps the owner's ContactRelationshipSpecRel
 * children to their relationship typekeys. Each setter first removes every existing child on its
 * side, then creates one new child per given typekey in the owner's bundle. copyInstanceVariables
 * runs the base copy, then carries both child lists over from another spec.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.ContactRelationshipSpec;
import entity.ContactRelationshipSpecRel;

import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.List;

import typekey.ContactRel;

public class ContactRelationshipSpecImpl extends AbstractVersionableBeanProxy implements ContactRelationshipSpecInternalMethods {

  public ContactRelationshipSpecImpl(ContactRelationshipSpec owner) {
    super(owner);
  }

  protected ContactRelationshipSpec getOwner() {
    return (ContactRelationshipSpec) super.getOwner();
  }


  /**
   * The result keeps the order of the owner's source relationship array; with no source rows it
   * returns an empty array.
   */
  public ContactRel[] getSourceContactRels() {
    List rels = new ArrayList();
    ContactRelationshipSpecRel[] sourceRelationships = getOwner().getSourceRelationships();
    for (int i = 0; i < sourceRelationships.length; i++) {
      ContactRelationshipSpecRel sourceRelationship = sourceRelationships[i];
      rels.add(sourceRelationship.getRelationship());
    }
    return (ContactRel[]) rels.toArray(new ContactRel[rels.size()]);
  }

  /**
   * This replaces rather than merges: afterwards the source side holds one new row per element of
   * rels, in rels order. Duplicate typekeys give duplicate rows, and an empty array leaves no
   * source rows. A null rels throws NullPointerException at rels.length, after the old rows have
   * already been removed.
   */
  public void setSourceContactRels(ContactRel[] rels) {
    ContactRelationshipSpecRel[] sourceRelationships = getOwner().getSourceRelationships();
    for (int i = 0; i < sourceRelationships.length; i++) {
      ContactRelationshipSpecRel sourceRelationship = sourceRelationships[i];
      getOwner().removeFromSourceRelationships(sourceRelationship);
    }

    for (int i = 0; i < rels.length; i++) {
      ContactRel rel = rels[i];
      // Each new row is created in the owner's own bundle before it is attached to the owner.
      ContactRelationshipSpecRel sourceRelationship = new ContactRelationshipSpecRel(getOwner().getBundle());
      sourceRelationship.setRelationship(rel);
      getOwner().addToSourceRelationships(sourceRelationship);
    }
  }

  public ContactRel[] getTargetContactRels() {
    List rels = new ArrayList();
    ContactRelationshipSpecRel[] targetRelationships = getOwner().getTargetRelationships();
    for (int i = 0; i < targetRelationships.length; i++) {
      ContactRelationshipSpecRel targetRelationship = targetRelationships[i];
      rels.add(targetRelationship.getRelationship());
    }
    return (ContactRel[]) rels.toArray(new ContactRel[rels.size()]);
  }

  /**
   * Follows the same replace-then-add rules as setSourceContactRels, applied to the target side.
   */
  public void setTargetContactRels(ContactRel[] rels) {
    ContactRelationshipSpecRel[] targetRelationships = getOwner().getTargetRelationships();
    for (int i = 0; i < targetRelationships.length; i++) {
      ContactRelationshipSpecRel targetRelationship = targetRelationships[i];
      getOwner().removeFromTargetRelationships(targetRelationship);
    }

    for (int i = 0; i < rels.length; i++) {
      ContactRel rel = rels[i];
      ContactRelationshipSpecRel targetRelationship = new ContactRelationshipSpecRel(getOwner().getBundle());
      targetRelationship.setRelationship(rel);
      getOwner().addToTargetRelationships(targetRelationship);
    }
  }

  /**
   * After the base copy, the rows from the source spec's arrays are added to this owner's source
   * and target sides. Any rows this owner already holds are left in place.
   */
  public void copyInstanceVariables(Bean source) {
    super.copyInstanceVariables(source);
    ContactRelationshipSpec sourceSpec = (ContactRelationshipSpec) source;

    ContactRelationshipSpecRel[] sourceRels = sourceSpec.getSourceRelationships();
    for (ContactRelationshipSpecRel sourceRel : sourceRels) {
      getOwner().addToSourceRelationships(sourceRel);
    }

    ContactRelationshipSpecRel[] targetRels = sourceSpec.getTargetRelationships();
    for (ContactRelationshipSpecRel targetRel : targetRels) {
      getOwner().addToTargetRelationships(targetRel);
    }
  }
}
