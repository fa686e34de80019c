/*
 * Looks up a localized display string for an entity subtype, given either a subtype key or the
 * subtype's entity type. Both public methods build a property name of the form
 * type.Subtypes.subtype and ask the language properties for it. If the property is missing, they
 * fall back to the supplied display name.
 */
package com.elnovio.pl.system.util;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.commons.util.PropertyKey;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityType;

import java.util.HashMap;
import java.util.MissingResourceException;

public class SubtypeUtil {

  public static String getSubtypeKeyDisplayString( SubtypeKey subTypeKey ) {
      // For a key whose type is named Contact with unlocalized name Person, the lookup name is
      // "Contact.Subtypes.Person".
      return getSubtypeKeyDisplayString(subTypeKey.getIntrinsicType().getRelativeName() + ".Subtypes." + subTypeKey.getUnlocalizedName(),
                                                subTypeKey.getDisplayName());
  }
  public static String getSubtypeKeyDisplayString( IEntityType subType ) {
      return getSubtypeKeyDisplayString(subType.getRootType().getRelativeName() + ".Subtypes." + subType.getRelativeName(),
                                               subType.getTypeInfo().getDisplayName());
  }

  private static String getSubtypeKeyDisplayString(String propertyName, String defaultValue ) {
      PropertyKey key = new SubtypePropertyKey(propertyName);
     String displayString;
     try {
       displayString =  PLDependencies.getLanguages().getProperty( key );
     } catch( MissingResourceException e ) {   // use the default Display Name
      displayString = defaultValue;
    }

    return displayString;
  }

  /**
   * Static map handed to every SubtypePropertyKey through the PropertyKey constructor, so it is
   * shared by all lookups.
   */
  private static HashMap _allKeys = new HashMap();

  private static class SubtypePropertyKey extends PropertyKey {
    public SubtypePropertyKey(String key) {
      this( _allKeys, key );
    }
    private SubtypePropertyKey(HashMap keyMap, Object keyData) {
      super(keyMap, keyData);
    }
  }
}
