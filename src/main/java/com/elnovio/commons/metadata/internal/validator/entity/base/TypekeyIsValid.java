/*
 * Checks each typekey field an entity declares against the typelists known to the MetadataLoader
 * singleton. A typekey must name an existing typelist. Given one, each key filter must be a path
 * that resolves to another typekey, and any non-blank default must be a typecode of that typelist.
 * Every message goes through addError, which adds the typekey and entity names.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.EntityPath;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.KeyfilterNode;
import com.elnovio.commons.metadata.schema.dm2.TypekeyNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import org.apache.commons.lang.StringUtils;

public class TypekeyIsValid implements EntityValidator
{

  public void validate(EntityNodeBase entity, ValidatorErrors errors)
  {
    for (FieldNodeBase field : entity.getDeclaredFields())
    {
      if (field instanceof TypekeyNode)
      {
        TypekeyNode typekeyData = (TypekeyNode) field;
        // The typelist is found by name; when it is missing, the filter and default checks are
        // skipped because both need it.
        TypelistNode typelist = MetadataLoader.getInstance().getTypelist(typekeyData.getTypelist());
        if (typelist == null)
        {
          addError(errors, entity, typekeyData, "refers to a typelist, \"" +
            typekeyData.getTypelist() + "\", that does not exist.");
        }
        else
        {
          for (KeyfilterNode keyFilterData : typekeyData.getKeyfilters())
          {
            // Filter names are resolved as link-only paths from this entity; null means the path
            // does not resolve.
            FieldNodeBase keyFilterField = EntityPath.getLinkOnlyPathLeaf(entity, keyFilterData.getName());
            if (keyFilterField == null)
              {
                addError(errors, entity, typekeyData, "refers to a filter, \"" +
                  keyFilterData.getName() + "\", that is not a valid path.");
              }
            else if (!(keyFilterField instanceof TypekeyNode))
              {
                addError(errors, entity, typekeyData, "refers to a filter, \"" +
                  keyFilterData.getName() + "\", that does not resolve to a typekey.");
              }
          }

          // isNotBlank skips null, empty and whitespace-only defaults, so only a default with text
          // is looked up.
          if (StringUtils.isNotBlank(typekeyData.getDefault()))
          {
            // There's a 'default' attribute on this typekey.  Make sure it's valid for this typelist.
            TypecodeNode typecode = typelist.getTypecode(typekeyData.getDefault());
            if (typecode == null)
            {
              addError(errors, entity, typekeyData, "has a default value, \"" +
                typekeyData.getDefault() + "\", that is not a valid typecode for the typelist \"" +
                typekeyData.getTypelist() + "\".");
            }
          }
        }
      }
    }
  }

  /**
   * Builds the shared prefix, so each message reads The typekey "X" on entity "Y" followed by the
   * given text.
   */
  private void addError(ValidatorErrors errors, EntityNodeBase entity, TypekeyNode typekey, String message)
  {
    errors.addError("The typekey \"" + typekey.getName() + "\" on entity \"" +
      entity.getEntityName() + "\" " + message);
  }
}
