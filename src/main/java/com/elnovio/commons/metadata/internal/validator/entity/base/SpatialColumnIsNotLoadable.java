package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.DefaultErrorEntityFactory;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidationErrorSeverity;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;

import gw.api.locale.DisplayKey;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;

/**
 * A column whose JDBC type is SPATIAL_POINT or SPATIAL_POLYGON must not be loadable.
 */
public class SpatialColumnIsNotLoadable implements EntityValidator {

  @Override
  public void validate(EntityNodeBase entity, ValidatorErrors errors) {
    for (FieldNodeBase field : entity.getDeclaredFields()) {
      if (field instanceof ColumnNode) {
        ColumnNode columnData = (ColumnNode) field;
        IDataType dataType = null;
        try {
          dataType = columnData.getDataType();
        } catch (Exception e) {
          // dataType should be valid at this point, but in case it is not, ignore the error here as it should already
          // have been reported as an error in another validator
          continue;
        }
        // A column without a data type has nothing to check here.
        if (dataType == null) {
          continue;
        }
        // Only the point and polygon spatial JDBC types are rejected below. Every other type
        // passes regardless of isLoadable.
        GWJdbcType jdbcType = dataType.asPersistentDataType().getJdbcType();

        // If column has a spatial type but isLoadable is set to true, report an error
        if ((jdbcType == GWJdbcType.SPATIAL_POINT || jdbcType == GWJdbcType.SPATIAL_POLYGON) && columnData.isLoadable()) {
          errors.addError(ValidationErrorSeverity.ERROR, 0, DisplayKey.get("Java.Metadata.Validation.Column.CannotBeLoadableHavingSpatialData", columnData.getColumnName(), entity.getEntityName()), columnData, new DefaultErrorEntityFactory());
        }
      }
    }
  }
}
