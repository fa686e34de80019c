/*
 * Lists the built-in entity kinds, each pairing a description with a base delegate name that
 * callers read through getters. The nonkeyable kind has a null delegate name, and joinarray and
 * versionable share the same one. getClassDescription returns a fixed separator line instead of
 * text about the type.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.EnumWithDescription;

/**
 * This is the enumeration of the various types of entities we support natively in the
 * datamodel.
 */
public enum InternalEntityType implements EnumWithDescription {
  /**
   * Passes null as the base delegate name, so getBaseDelegateName returns null for this constant
   * only.
   */
  nonkeyable(
            "An entity that doesn't have a key.  The only use for this is lookup tables, like maxkey.  " +
            "Items of this type are deleted from the DB when deleted.",
        null
  ),

  editable("An editable entity has an id as well as a version, create/update user and time.  Items of this type are deleted from the DB when deleted.",
          "Editable"),

  /**
   * Uses the same delegate name as versionable, so that name alone cannot tell the two kinds
   * apart.
   */
  joinarray("A joinarray entity is a table which can only be edited as part of a container that has an array reference " +
            "to this table.  Items of this type are deleted from the DB when deleted.",
          "Versionable"),

  keyable("A keyable entity has an id but isn't editable.  Items of this type are deleted from the DB when deleted.",
          "KeyableBean"),
  versionable("An versionable entity has an id as well as a version.  Items of this type are deleted from the DB when deleted.",
          "Versionable"),
  retireable("A retireable entity has an id as well as a version, create/update user and time, and a retired column.  " +
             "Objects of this type are not deleted from the DB, rather they are marked retired.",
          "Retireable"),
  effdated( "An effDated entity has effective date fields and is autosplit when edited (in some modes)",
          "EffDated"),
  effdatedbranch("An effDateBranch entity defines the entity type of the root of a tree that contains effdated entities",
          "EffDatedBranch"),
  effdatedcontainer("An effDateContainer entity defines the entity type that has branch children",
          "EffDatedContainer"),;

  /**
   * Description text returned by getDescription, set once by the constructor.
   */
  private final String _description;
  /**
   * Delegate name set once by the constructor; it may be null.
   */
  private final String _baseDelegateName;


  InternalEntityType(String description, String baseDelegateName) {
    _description = description;
    _baseDelegateName = baseDelegateName;
  }

  public String getDescription() {
    return _description;
  }

  /**
   * Callers must handle null here, which only nonkeyable returns.
   */
  public String getBaseDelegateName() {
    return _baseDelegateName;
  }

  /**
   * Returns a constant row of equals signs, not a description of the enum.
   */
  public static String getClassDescription() {
    return "=======================================================================";
  }

  
}
