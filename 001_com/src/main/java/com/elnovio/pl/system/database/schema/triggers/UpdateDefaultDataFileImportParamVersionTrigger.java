/*
 * Adds a string system parameter named data_files_import with the value finished during a platform
 * schema upgrade, but only when the parameter store has no value for that name yet. The group
 * yields one DML trigger. Its shouldExecute check gates a single INSERT ... SELECT that
 * getDMLStatements builds, and findSystemUser supplies the user id stamped into the audit columns.
 * The group and its trigger are both marked as applying to platform upgrades only, and the row's
 * key is drawn from the key generator when the statement is built.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadata;
import com.elnovio.pl.system.database.query.SqlStringBuilder;
import com.elnovio.pl.system.database.schema.AbstractVersionTrigger;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.parameter.Parameter;
import com.elnovio.pl.system.typelist.tl.ParameterType;
import typekey.SQLStatementType;

import gw.api.database.QueryRow;
import gw.api.system.PLConfigParameters;

public class UpdateDefaultDataFileImportParamVersionTrigger extends VersionTriggerGroupBase
{
  public UpdateDefaultDataFileImportParamVersionTrigger(int schemaMajorVersion)
  {
    // Passes 382 and 0 as the version numbers held in the version fields that the trigger built
    // below is created with.
    super(schemaMajorVersion, 382, 0);
    setApplicableToPlatform(true);
    setApplicableToNonPlatform(false);
  }

  public VersionTrigger[] getVersionTriggers(Upgrader upgrader)
  {
    // Exactly one trigger is built, and it reuses the group's version fields so it is tied to the
    // same schema version as the group.
    VersionTrigger[] versionTriggers = {
        //Add new data_files_import = finished param if the parameter is not present yet
        new AbstractDMLVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion)
        {
          public boolean shouldExecute(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion)
          {
            // The base version check must pass first, and only then is the parameter read. The
            // trigger runs only when getParameterString returns the null default, so an existing
            // data_files_import value of any content is left alone and a rerun does not add a
            // second row.
            if (super.shouldExecute(upgrader, oldVersion, upgradingToVersion))
            {
              String value = PLDependencies.getParameterAccess().getParameterString("data_files_import", null);
              return value == null;
            }
            return false;
          }

          protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader)
          {
            String parameterTableName = getTableName(Parameter.TYPE.get());
            // A fresh key is taken from the key generator here, before the statement runs. It
            // fills the ID column and is also embedded in the public id, so for key 1234 the
            // public id is the configured prefix followed by ":1234".
            Key id = DatabaseDependencies.getDatabase().getKeyGenerator().getNextID(Parameter.TYPE.get());
            // The current system time is rendered as a SQL datetime literal so it can be spliced
            // into the statement text, and the same literal fills both the create and update time
            // columns.
            String now = PLDataTypes.datetime().asPersistentDataType().toSqlLiteral(PLDependencies.getSystemClock().getDateTime());
            // Running as system user
            Integer systemUser = findSystemUser();

            SqlStringBuilder sqlStringBuilder = new SqlStringBuilder();
            // The statement is an INSERT ... SELECT over the ParameterType typelist table: the row
            // whose typecode equals the string type code supplies its id column as the parameter
            // type, so no typelist id is hard-coded. If that typecode row is missing, the SELECT
            // yields no rows and nothing is inserted. Bean version and retired are written as 0,
            // and the system user fills both user columns.
            sqlStringBuilder.append("INSERT INTO ")
                            .append(parameterTableName)
                            .append(" (")
                            .append(EditableRetireableBean.ID_DYNPROP.getColumnName())
                            .append(", ")
                            .append(EditableRetireableBean.PUBLICID_DYNPROP.getColumnName())
                            .append(", ")
                            .append(EditableRetireableBean.BEANVERSION_DYNPROP.getColumnName())
                            .append(", ")
                            .append(EditableRetireableBean.CREATETIME_DYNPROP.getColumnName())
                            .append(", ")
                            .append(EditableRetireableBean.UPDATETIME_DYNPROP.getColumnName())
                            .append(", ")
                            .append(EditableRetireableBean.CREATEUSER_DYNPROP.getColumnName())
                            .append(", ")
                            .append(EditableRetireableBean.UPDATEUSER_DYNPROP.getColumnName())
                            .append(", ")
                            .append(EditableRetireableBean.RETIRED_DYNPROP.getColumnName())
                            .append(", ")
                            .append(Parameter.PARAMETERNAME_PROP.getColumnName())
                            .append(", ")
                            .append(Parameter.PARAMETERTYPE_PROP.getColumnName())
                            .append(", ")
                            .append(Parameter.STRINGVALUE_PROP.getColumnName())
                            .append(") SELECT ")
                            .append(id.getValue())
                            .append(", ")
                            .appendStringLiteral(PLConfigParameters.PublicIDPrefix.getValue() + ":" + id.getValue())
                            .append(", ")
                            .append(0)
                            .append(", ")
                            .append(now)
                            .append(", ")
                            .append(now)
                            .append(", ")
                            .append(systemUser)
                            .append(", ")
                            .append(systemUser)
                            .append(", ")
                            .append(0)
                            .append(", ")
                            .appendStringLiteral("data_files_import")
                            .append(", ")
                            .append(TypeListTableMetadata.getInstance().getIdColumn().getName())
                            .append(", ")
                            .appendStringLiteral("finished")
                            .append(" FROM ")
                            .append(SchemaConstants.getConstants().getTypeListTableName(ParameterType.TYPE.get()))
                            .append(" WHERE ")
                            .append(TypeListTableMetadata.getInstance().getTypecodeColumn())
                            .append(" = ")
                            .appendStringLiteral(ParameterType.TC_STRING.get().getCode());


            // Returned as a single INSERT statement against the parameter table, labelled with
            // this trigger's description.
            return new WrappedSQLStatement[] {new WrappedSQLStatement(sqlStringBuilder.toString(), getDescription(), SQLStatementType.TC_INSERT, parameterTableName)};
          }

          public String getDescription()
          {
            return "Updates the system parameter";
          }
        }};

    // Cannot be used on non-platform
    for (VersionTrigger versionTrigger : versionTriggers)
    {
      // The cast assumes each element is an AbstractVersionTrigger and throws ClassCastException
      // otherwise. The flags are set on every trigger so that each one, not only the group, is
      // limited to platform upgrades.
      AbstractVersionTrigger trigger = (AbstractVersionTrigger) versionTrigger;
      trigger.setApplicableToPlatform(true);
      trigger.setApplicableToNonPlatform(false);
    }

    return versionTriggers;
  }

  /**
   * Finds the id of the user whose credential has user name "sys" by joining UserBase to
   * Credential and selecting only the id column. Because getOnlyResult is used, the code relies on
   * exactly one such user.
   */
  private static Integer findSystemUser()
  {
    // Query for all UserBase entities
    Query query = new QueryImpl<UserBase>(UserBase.TYPE.get());

    // Join UserBase table with credential table.
    TableObject cred = query.getPrimaryTableObject().join(UserBase.CREDENTIAL_PROP.get());

    // Restrict on the credential table to the given user name
    cred.getRestriction().compareEquals(Credential.USERNAME_PROP.get(), "sys", true);

    // Query for selecting only UserBase's id
    QueryColumnBeanPath idProp = new QueryColumnBeanPath(UserBase.ID_PROP.get());

    // Get the only user found
    QueryRow queryRow = (QueryRow) query.select(idProp).getOnlyResult();
    // Column 0 is the id selected above, and its object value is returned as the Integer written
    // into the create and update user columns.
    return ((Key)queryRow.getColumn(0)).getObjValue();
  }
}
