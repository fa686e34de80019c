/*
 * Checks every category list on every typecode of a typelist and reports each one that names a
 * typelist the metadata service cannot find. The loop goes from the typelist to its typecodes to
 * their category lists, with one service lookup for each named category list.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist;

import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.impl.CategoryListDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypecodeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistValidator;

import org.jetbrains.annotations.NotNull;

public class CategoryListRefersToExistingTypelistValidator implements PostParseTypelistValidator
{
  public void validate(
          @NotNull TypelistDataImpl typelistToValidate,
          @NotNull WritableMetadataService writableMetadataService,
          @NotNull WritableMetadataErrorList writableMetadataErrorList )
  {
    for( TypecodeData typecodeData : typelistToValidate.getTypecodes() )
    {
      // Category lists are reached through the implementation type, so each typecode is cast to
      // TypecodeDataImpl.
      for( CategoryListDataImpl categoryListData : ((TypecodeDataImpl) typecodeData).getCategoryLists() )
      {
        // A category list without a typelist name is skipped rather than looked up.
        if( categoryListData.getTypelistName() != null )
        {
          TypelistData typelistData = writableMetadataService.getTypelist( categoryListData.getTypelistName() );
          // A null lookup result means no typelist by that name exists. The error is attached to
          // the category list and names the owning typecode and the missing typelist.
          if( typelistData == null )
          {
            writableMetadataErrorList.add(
                    categoryListData,
                    "Entity.Metadata.Validation.CategoryListTypelistNonexistent",
                    typecodeData.getName(),
                    categoryListData.getTypelistName()
            );
          }
        }
      }
    }
  }
}
