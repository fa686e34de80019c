package com.elnovio.commons.metadata.internal.loader.typelists;

/**
 * A whole typelist used as a category list: every typecode of it is a category of the typecode.
 */
public interface ICategorylist
{
  /**
   * The name of the typelist, or null if none is named.
   */
  public String getTypelist();
}
