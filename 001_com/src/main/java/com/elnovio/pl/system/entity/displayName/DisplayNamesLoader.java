package com.elnovio.pl.system.entity.displayName;

import java.util.List;

/**
 * Source of display name definitions, parsed from the display names directory.
 */
public interface DisplayNamesLoader {

  public DisplayNames getDisplayNames ( );
  
  public List<EntityNode> getEntityNodes ( );

  /**
   * @return null if no errors, or a string that is the concatenation of
   *         all the individual error messages if there were errors.
   */
  public String validateAndLogErrors ( );

  /**
   * Discard the loaded definitions so they are reloaded on next use.
   */
  public void refresh ( );
}
