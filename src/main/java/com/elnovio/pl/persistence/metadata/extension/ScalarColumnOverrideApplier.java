/*
 * Applies a scalar column override. The data type name, default value and linguistic search flag
 * are replaced when set, and localization is replaced when non-null. Column parameters are merged
 * by name.
 */
package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.impl.ColumnParameterData;
import com.elnovio.pl.persistence.metadata.impl.LocalizationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnOverride;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class ScalarColumnOverrideApplier
{
  private ScalarColumnOverrideApplier()
  {
  }

  static void apply( @NotNull ScalarColumnDataImpl overriddenField, @NotNull ScalarColumnOverride override )
  {
    StringAttributeOverrideApplier.apply( override::getDataTypeName, overriddenField::setDataTypeName );
    StringAttributeOverrideApplier.apply( override::getDefaultValue, overriddenField::setDefaultValue );
    BooleanAttributeOverrideApplier.apply( override::getSupportsLinguisticSearch, overriddenField::setSupportsLinguisticSearch );

    LocalizationDataImpl overrideLocalization = override.getLocalization();
    if( overrideLocalization != null )
    {
      overriddenField.setLocalization( overrideLocalization );
    }

    // Indexes the field's existing parameters by name; if the field holds duplicate names, the
    // last one wins and only that one is updated.
    Map<String, ColumnParameterData> previousColumnParametersMap = new HashMap<>();
    for( ColumnParameterData previousColumnParameter : overriddenField.getColumnParameters() )
    {
      previousColumnParametersMap.put( previousColumnParameter.name(), previousColumnParameter );
    }

    for( ColumnParameterData overrideColumnParameter : override.getColumnParameters() )
    {
      String overrideColumnParameterName = overrideColumnParameter.name();
      ColumnParameterData previousColumnParameter = previousColumnParametersMap.get( overrideColumnParameterName );
      // A known name updates the existing parameter's value in place and keeps its position, while
      // an unknown name is appended. Example: field {length=10} with override {length=20, scale=2}
      // gives length=20, then scale=2 added.
      if( previousColumnParameter != null )
      {
        previousColumnParameter.setValue( overrideColumnParameter.value() );
      }
      else
      {
        overriddenField.addColumnParameter( overrideColumnParameter );
        // Registering the new name makes a repeat later in the override update the just-added
        // parameter instead of adding it twice.
        previousColumnParametersMap.put( overrideColumnParameterName, overrideColumnParameter );
      }
    }
  }
}
