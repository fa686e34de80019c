package com.elnovio.pl.system.exim;

import entity.KeyableBean;

import gw.entity.IEntityType;

/**
 * This is a finder description that identifies the external publicID field and the entity within
 * which to uniquely find the publicID.
 */
class ExternalIdentifier {
  /** The class data that specifies the entity within which the publicID must be searched for. */
  private IEntityType _classData;

  /** The external publicID value to search for. */
  private String _publicID;

  /**
   * Creates a new ExternalIdentifier for the root type of the given entity type.
   *
   * @param cd An entity type
   * @param publicID An external publicID field value to search for.
   */
  ExternalIdentifier( IEntityType cd, String publicID ){
    // Keys on the root type, so a subtype and its supertype with the same public ID compare equal
    // and share map entries.
    cd = cd.getRootType();
    _classData = cd;
    _publicID = publicID;
  }

  ExternalIdentifier(KeyableBean bean) {
    this(bean.getIntrinsicType(), bean.getPublicID());
  }

  public String getPublicID() {
    return _publicID;
  }

  public IEntityType getIntrinsicType() {
    return _classData;
  }

  public String getEntityName() {
    return _classData.getRelativeName();
  }

  /**
   * Equality uses only the root entity name and the public ID. The public ID must be non-null when
   * this is used as a map key.
   */
  public boolean equals( Object o ){
    if ( this == o )
      return true;
    if ( ! ( o instanceof ExternalIdentifier ) )
      return false;
    ExternalIdentifier externalID = (ExternalIdentifier) o;
    if ( ! getEntityName().equals( externalID.getEntityName() ) )
      return false;
    if ( ! _publicID.equals( externalID._publicID ) )
      return false;
    return true;
  }

  public int hashCode(){
    int result = getEntityName().hashCode();
    // For example, a name hash of 10 and an ID hash of 3 give 29 * 10 + 3 = 293.
    result = 29 * result + _publicID.hashCode();
    return result;
  }

  public String toString(){
    return getEntityName() + "." + _publicID;
  }
}
