package com.elnovio.pl.system.security.config;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.IXSDDynamicEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The getTypeByName(), values() and description() methods are required to make this an IXSDDynamicEnum for supporting/parsing the entity attribute of all the generated classes.
 * Only entity types derived from Contact that have a security handler are accepted.  values() lists the relative names of such types taken from the
 * application permission keys, and getTypeByName() resolves a relative name back to its IEntityType.
 */
public class ContactEntity implements IXSDDynamicEnum
{

  // Make sure only entity types derived from Contact are allowed as valid "entity" attribute values in security.xml
  public static IEntityType getTypeByName(String name)
  {
    // Stays null unless the named type passes both checks below; any rejected name yields null.
    IEntityType type = null;
    try
    {
      type = (IEntityType) TypeSystem.getByRelativeName(name);

      // Both conditions are required: the type must have a security handler and must be Contact or
      // a subtype of it.
      if (
        (PLDependencies.getSecurityHandlerMap().getSecurityHandler(type) != null) && (Contact.TYPE.get().isAssignableFrom(type))
        )
      {
        return type;
      }
    }
    catch (ClassNotFoundException e)
    {
      // return null seems natural since this is just an enum
      return null;
    }
    return null;
  }

  // Grab all the Contact subtypes to be stored in the enum
  public static Collection<String> values()
  {
    // Candidates come only from the types that have application permission keys; each is filtered
    // by the same two tests as getTypeByName.
    Set<IEntityType> set = PLDependencies.getApplicationPermissionKeys().getPermissionKeys().keySet();
    List<String> values = new ArrayList<String>( set.size() );
    for (IEntityType type : set)
    {
      if (
        (PLDependencies.getSecurityHandlerMap().getSecurityHandler(type) != null) && (Contact.TYPE.get().isAssignableFrom(type))
        )
      {
        // Relative names are stored so each value resolves back through getTypeByName's
        // getByRelativeName.
        values.add( type.getRelativeName() );
      }
    }
    return values;
  }


  /**
   * No entity value carries a description; null is returned for every key.
   */
  public static String description(String key)
  {
    return null;
  }
}
