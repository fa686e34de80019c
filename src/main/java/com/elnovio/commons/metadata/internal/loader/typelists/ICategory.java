package com.elnovio.commons.metadata.internal.loader.typelists;

/**
 * A category of a typecode: a typecode of another typelist, or of the typecode's own typelist
 * when no typelist is named.
 */
public interface ICategory
{
  /**
   * The name of the typelist the category's typecode belongs to, or null for the typecode's own
   * typelist.
   */
  public String getTypelist();

  public String getCode();
}
