package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ColumnParameterData;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DenormColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import java.util.ArrayList;

/**
 *  Provides methods that create denormalized columns for searchable string fields.
 */
public class PostParseDenormColumnCreator {


  /**
   * Create denormalized columns on all the searchable string fields of entities and delegates.
   */
  public void addLinguisticSearchDenormCols(WritableMetadataService mds) {
    // Both entities and delegates get denorm columns.
    for(EntityData entityData : mds.getAllEntities()) {
      addLinguisticSearchDenormCols(entityData);
    }
    for (DelegateData delegateData : mds.getAllDelegates()) {
      addLinguisticSearchDenormCols(delegateData);
    }
  }

  public void addLinguisticSearchDenormCols(DelegateData delegateData) {
    // copy the list so we don't conc mod ex when adding fields to it while iterating
    ArrayList<FieldData> declaredFields = new ArrayList<FieldData>(delegateData.getDeclaredFields());
    
    // Only declared fields are scanned, so inherited columns get their denorm column on the
    // declaring type. Denorm columns added here are not revisited.
    for (FieldData fieldData : declaredFields) {
      if( fieldData instanceof ScalarColumnDataImpl &&
          ((ScalarColumnDataImpl)fieldData).supportsLinguisticSearch()) {
        DenormColumnDataImpl denormCol = createDenormCol((ScalarColumnDataImpl)fieldData);

        ((DelegateDataImpl) delegateData).addField(denormCol);
      }
    }
  }

  public void addLinguisticSearchDenormCols(EntityData entityData) {
    // copy the list so we don't conc mod ex when adding fields to it while iterating
    ArrayList<FieldData> declaredFields = new ArrayList<FieldData>(entityData.getDeclaredFields());

    for (FieldData fieldData : declaredFields) {
      if( fieldData instanceof ScalarColumnDataImpl &&
          ((ScalarColumnDataImpl)fieldData).supportsLinguisticSearch()) {
        DenormColumnDataImpl denormColumn = createDenormCol((ScalarColumnDataImpl)fieldData);
        ((BaseEntityDataImpl) entityData).addField(denormColumn);
      }
    }
  }

  /**
   * The denorm column copies the basis's customer-extension flag, nullability, data type and
   * column parameters. It is hidden from scripts, system managed and ignored for events.
   */
  protected DenormColumnDataImpl createDenormCol(ScalarColumnDataImpl basis) {
    DenormColumnDataImpl denormColumn = new DenormColumnDataImpl();
    denormColumn.setCustomerExtension(basis.isCustomerExtension());
    denormColumn.setName(getLinguisticSearchDenormColName(basis));
    denormColumn.setIgnoreForEvents(true);
    denormColumn.setDescription("denorm field for " + basis.getName());
    denormColumn.setNullable(basis.isNullable());
    denormColumn.setGetterScriptability(ScriptabilityLevel.hidden);
    denormColumn.setSetterScriptability(ScriptabilityLevel.hidden);
    denormColumn.setFieldDeclarationType(FieldDeclarationType.SystemManaged);
    denormColumn.setDataTypeName(basis.getDataTypeName());

    // copy any column params from the basis column to the denorm column
    for (ColumnParameterData columnParameter : basis.getColumnParameters()) {
      denormColumn.addColumnParameter(columnParameter);
    }
    return denormColumn;
  }
    /**
   * Given a column, get the name of the denormalized column associated with it.
   *
   * @param columnData The column whose associated denorm column name you want
   * @return The name of the denorm column associated with this column
   */
  public static String getLinguisticSearchDenormColName(ScalarColumnDataImpl columnData) {
    // For example, "LastName" gives "LastNameDenorm".
    return columnData.getName() + "Denorm";
  }
}
