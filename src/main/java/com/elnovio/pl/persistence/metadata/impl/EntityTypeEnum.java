/*
 * Enumerates the storage kinds an entity can have, each carrying a description string, and answers
 * capability questions by testing membership in fixed sets of constants. One type can answer yes
 * to several questions: for example, effdatedcontainer is editable, keyable, versionable and
 * retireable at once.
 */
package com.elnovio.pl.persistence.metadata.impl;

public enum EntityTypeEnum
{
  nonkeyable(
    "A entity that doesn't have a key.  The only use for this is lookup tables, like maxkey.  " +
    "Items of this type are deleted from the DB when deleted." ),
  editable(
    "An editable entity has an id as well as a version, create/update user and time.  " +
    "Items of this type are deleted from the DB when deleted." ),
  joinarray(
    "A joinarray entity is a non-keyable table which can only be edited as part of a container that has an array reference to this table.  " +
    "Items of this type are deleted from the DB when deleted." ),
  keyable(
    "A keyable entity has an id but isn't editable.  " +
    "Items of this type are deleted from the DB when deleted." ),
  versionable(
    "An versionable entity has an id as well as a version.  " +
    "Items of this type are deleted from the DB when deleted." ),
  retireable(
    "A retireable entity has an id as well as a version, create/update user and time, and a retired column.  " +
    "Objects of this type are not deleted from the DB, rather they are marked retired." ),
  effdated(
    "An effDated entity has effective date fields and is autosplit when edited (in some modes)"),
  effdatedbranch(
    "An effDateBranch entity defines the entity type of the root of a tree that contains effdated entities"),
  effdatedcontainer(
    "An effDateContainer entity defines the entity type that has branch children"),
  /**
   * l10ncontainer answers false to every predicate below.
   */
  l10ncontainer(
    "An internal only type given to the L10N join entities. See LocalizationElementProcessor for details"),;

  private String _description;

  private EntityTypeEnum( String description )
  {
    _description = description;
  }

  public String getDescription()
  {
    return _description;
  }

  public boolean isNonKeyable()
  {
    return this == nonkeyable;
  }


  /**
   * Covers editable, retireable and the three effdated kinds, but not keyable, versionable or
   * joinarray.
   */
  public boolean isEditable() {return this == editable || this == retireable || this == effdated || this == effdatedbranch || this == effdatedcontainer;}


  public boolean isJoinArray() {return this == joinarray;}


  /**
   * Every constant except nonkeyable and l10ncontainer counts as keyable.
   */
  public boolean isKeyable()
  {
    return this == keyable || this == editable || this == versionable || this == retireable || this == joinarray ||
        this == effdated || this == effdatedbranch || this == effdatedcontainer;
  }


  /**
   * Same set as isKeyable but without keyable itself, matching the keyable description of an id
   * with no version.
   */
  public boolean isVersionable() {
    return this == versionable || this == editable || this == joinarray || this == retireable || this == joinarray ||
        this == effdated || this == effdatedbranch || this == effdatedcontainer;
  }


  /**
   * Plain effdated is not retireable, while the branch and container kinds are.
   */
  public boolean isRetireable() {return this == retireable || this == effdatedbranch || this == effdatedcontainer;}


  /**
   * True only for effdated itself; the branch and container kinds answer false here and have their
   * own checks.
   */
  public boolean isEffDated() {
    return this == effdated;
  }


  public boolean isEffDatedBranch() {
    return this == effdatedbranch;
  }

  public boolean isEffDatedContainer() {
    return this == effdatedcontainer;
  }
}
