package com.elnovio.commons.metadata.internal.loader.typelists;

import java.util.List;

/**
 * Read view of one typecode. Every member is a getter except setExtension, so the extension flag
 * is the only state that can change after the typecode is created.
 */
public interface ITypecodeInternal {
  /**
   * The code of the typecode.
   */
  public String getCode();
  
  /**
   * Descriptive name of the typecode.
   */
  public String getName();
  
  /**
   * A fuller description of the typecode.
   */
  public String getDesc();
  
  /**
   * A priority for the typekey.
   */
  public Integer getPriority();
  
  /**
   * Describes whether the typecode is retired or not.
   */
  public boolean isRetired();
  
  /**
   * The categories that are associated to this typecode.
   */
  public List<? extends ICategory> getCategories();
  
  /** The category lists that are associated to this typecode. */
  public List<? extends ICategorylist> getCategoryLists();
  
  public boolean isExtension();
  public void setExtension(boolean extension);
  
  /** A final form of the identifier for the typecode. */
  public String getIdentifierCode();
}
