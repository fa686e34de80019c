package com.elnovio.commons.entity.type2;

import gw.entity.IEntityType;

public class VersionListITypeNameBuilder
{
  public static String getVersionListName(IEntityType basedOn)
  {
    return getVersionListNameFromBasedOnRelativeName(basedOn.getRelativeName());
  }

  /**
   * Build the full name for the type that will be created to represent a version list of the basedOn type.
   * @param basedOnRelative The relative name of the type that the version list is based on.
   * @return The full name for the type representing a version list over the basedOn type.
   */
  public static String getVersionListNameFromBasedOnRelativeName(String basedOnRelative)
  {
    // For example, "Account" gives WINDOW_ENTITY_PREFIX + ".AccountVersionList". VersionListType
    // and VersionListPropertyInfo build the same name, so all three must stay in step.
    StringBuffer retVal = new StringBuffer(getNamespace());
    retVal.append(".");
    retVal.append(basedOnRelative);
    retVal.append("VersionList");
    return retVal.toString();
  }

  public static String getNamespace()
  {
    return EntityTypeFactory.WINDOW_ENTITY_PREFIX;
  }


  /**
   * Return the name of the IType that owns the provided version list relative name.
   * @param versionListRelativeName Something like "AccountVersionList" ...
   * @return The full name of the expected corresponding entity type.
   */
  public static String getVersionListOwnerFromRelative(String versionListRelativeName) {
    // Drops the last 11 characters ("VersionList") without checking that they are that suffix, and
    // inserts no separator. "AccountVersionList" gives ENTITY_PREFIX + "Account". Input shorter
    // than 11 characters throws StringIndexOutOfBoundsException.
    return EntityTypeFactory.ENTITY_PREFIX + versionListRelativeName.substring(0, versionListRelativeName.length() - "VersionList".length());
  }

}
