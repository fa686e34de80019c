package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;

/**
 * Handles the mapping from the ScriptabilityLevel typekey (represented as text)
 * to ScriptabilityLevel typecodes.
 * 
 */
public final class ScriptabilityLevelMapper {
  
  /**
   * From xml scriptability typecode.
   * 
   * @param xmlScriptabilityType the xml scriptability type
   * @return the scriptability level, or null if the value is not recognized
   */
  public static ScriptabilityLevel fromXMLScriptabilityType(String xmlScriptabilityType) {
    ScriptabilityLevel retVal = null; 
      
    // Matching is case-insensitive. A null argument throws NullPointerException.
    String lcXMLValue = xmlScriptabilityType.toLowerCase();
    // These five values all map to the same level.
    if (lcXMLValue.equals("all") 
        || lcXMLValue.equals("ui") 
        || lcXMLValue.equals("workflow")
        || lcXMLValue.equals("rules")
        || lcXMLValue.equals("external")) {
      retVal = ScriptabilityLevel.all;
    } else if (lcXMLValue.equals("hidden")) { 
      retVal = ScriptabilityLevel.hidden;
    } else if (lcXMLValue.equals("doesnotexist")) {
      retVal = ScriptabilityLevel.doesNotExist;
    }

    // Unrecognized text returns null, so callers must handle null.
    return retVal;
  }
}
