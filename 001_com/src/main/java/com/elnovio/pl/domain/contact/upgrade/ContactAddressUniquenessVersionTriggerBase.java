package com.elnovio.pl.domain.contact.upgrade;

import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.types.DynPropertyInfo;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactAddress;
import com.elnovio.pl.domain.contact.TmpContactAddressLink;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.triggers.AbstractDMLVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.VersionTriggerUtil;
import com.elnovio.pl.system.entity.Subtype;
import typekey.SQLStatementType;

import gw.entity.IEntityType;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base trigger class which serves as a foundation for triggers which alter ContactAddress row
 * uniqueness.
 * Contains some helper methods used by the subclasses to build their DML statements.
 */
public abstract class ContactAddressUniquenessVersionTriggerBase extends AbstractDMLVersionTrigger {

  /**
   * Name of the temporary address column. Each inserted copy records here the id of the
   * ContactAddress or Contact row it was made for.
   */
  protected static String TMP_CONTACT_ID = "tmpConID";
  /**
   * These values are selected by position after the generated public ID, so their order must line
   * up with the INSERT column list from getBaseFieldsList.
   */
  protected static List<DynPropertyInfo> BASE_FIELDS = Collections.unmodifiableList(Arrays.asList(
      EditableRetireable.BEANVERSION_DYNPROP,
      EditableRetireable.CREATETIME_DYNPROP,
      EditableRetireable.UPDATETIME_DYNPROP,
      EditableRetireable.RETIRED_DYNPROP,
      EditableRetireable.CREATEUSER_DYNPROP,
      EditableRetireable.UPDATEUSER_DYNPROP));

  /**
   * Field initializers run before the constructor body, so the constructor's arguments replace the
   * contact and contact address table names given here.
   */
  protected String _tempLinkingTable =
      getTableName(TmpContactAddressLink.TYPE.get());
  protected String _addressTable =
      getTableName(AddressBase.TYPE.get());
  protected String _contactAddressTable =
      getTableName(ContactAddress.TYPE.get());
  protected String _contactTable =
      getTableName(Contact.TYPE.get());
  /**
   * Stays false unless the six-argument constructor sets it. When it is false, the LinkID column
   * is copied as it stands.
   */
  protected boolean _inAB = false;

  public ContactAddressUniquenessVersionTriggerBase(int schemaMajorVersion,
                                                    int platformDataModelSchemaVersion,
                                                    int dataModelSchemaVersion,
                                                    final String contactTable,
                                                    final String contactAddressTable) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    setApplicableToPlatform(true);
    // These override the metadata-derived defaults above, so the SQL uses the table names the
    // caller passes in.
    _contactTable = contactTable;
    _contactAddressTable = contactAddressTable;
  }

  public ContactAddressUniquenessVersionTriggerBase(int schemaMajorVersion,
                                                    int platformDataModelSchemaVersion,
                                                    int dataModelSchemaVersion,
                                                    final String contactTable,
                                                    final String contactAddressTable,
                                                    final boolean inAB) {
    this(schemaMajorVersion,
        platformDataModelSchemaVersion,
        dataModelSchemaVersion,
        contactTable,
        contactAddressTable);
    _inAB = inAB;
  }

  @Override
  abstract public WrappedSQLStatement[] getDMLStatements(Upgrader upgrader);

  /**
   * Returns a SQL snippet usable in an UPDATE or INSERT statement to return monotonically
   * increasing ID values that start with a <code>startIDValue</code> given as a parameter.
   * The snippet adds the database's row number function, applied to the <code>id</code> column
   * qualified by <code>prefix</code>, to the start value.
   *
   * @param startIDValue the first unique ID value to start with.
   * @param prefix       the table identifier used to qualify the <code>id</code> column, or
   *                     <code>null</code> for none.
   * @return a SQL snippet usable in an UPDATE or INSERT statement to return monotonically
   * increasing ID values.
   */
  protected String getSQLForGeneratedID(final int startIDValue, final String prefix) {
    final String idPrefix = (prefix != null) ? prefix : "";
    // The row number starts at 1, so the first row gets exactly startIDValue. For example, start
    // 1000 gives 1000 - 1 + 1 = 1000, then 1001, 1002 and so on, one contiguous block per
    // statement.
    return startIDValue + " - 1 + "
        + this.getDatabase().getDBSupport().getRowNumFunction(idPrefix + ".id");
  }

  /**
   * Returns the list of data columns for a particular type of Entity, with each column name
   * representing a comma-delimited list
   * for selecting into or inserting into tables. Optionally, the columns returned can have the
   * prefix <code>identifier</code> added to each column used within a select statement.
   *
   * @param iType      the entity whose columns are to be considered
   * @param identifier an identifier to use in conjunction with the column name, or <code>null</code>
   *                   if none is to be used
   * @return a String object whose value is a comma-delimited list of the column names associated with
   * the entity.
   */
  protected String getCommaSeparatedDataColumns(final IEntityType iType,
                                                final String identifier) {
    // Returns an empty string if no column qualifies.
    final StringBuffer sb = new StringBuffer();

    final Iterator columns = TableMetadata.getTableMetadata(iType).getColumns().iterator();
    boolean first = true;
    while (columns.hasNext()) {
      final DBColumnMetadata column = (DBColumnMetadata) columns.next();
      // Only the first property mapped to the column decides whether the column is included.
      final IEntityPropInfoInternal epi =
          (IEntityPropInfoInternal) column.getPropertyInfos().get(0);
      // Only columns that actually exist in the current table are copied.
      if (includeColumn(epi) && columnExists(getTableName(iType), column.getColumnName())) {
        if (!first) {
          sb.append(", ");
        }
        if (identifier != null) {
          sb.append(identifier).append(".");
        }
        sb.append(column.getColumnName());
        first = false;
      }
    }
    return sb.toString();
  }

  /**
   * Returns {@code true} if the given property is a column in the DB and is either not
   * autogenerated or is a denormalized column.
   *
   * @param epi column property info
   * @return {@code true} if the column should be included, {@code false} otherwise
   */
  private boolean includeColumn(final IEntityPropInfoInternal epi) {
    return epi.isColumnInDb() && (!epi.isAutogenerated() || (epi.isColumn() && epi.asColumn().isDenorm()));
  }

  /**
   * Returns the list of data columns for a particular type of Entity, with each column name
   * representing a comma-delimited list
   * for selecting into or inserting into tables. Optionally, the columns returned can have the
   * prefix <code>identifier</code> added to each column used within a select statement.
   * When running in AB, the <code>LinkID</code> column is replaced by a generated public ID
   * expression based on <code>startingLinkID</code>.
   *
   * @param iType          the entity whose columns are to be considered
   * @param identifier     an identifier to use in conjunction with the column name, or <code>null</code>
   *                       if none is to be used
   * @param startingLinkID Base LinkID value.
   * @return a String object whose value is a comma-delimited list of the column names associated with
   * the entity.
   */
  protected String getCommaSeparatedDataColumns(final IEntityType iType, final String identifier, final int startingLinkID) {
    // Calling the two-argument overload keeps destination and source lists in the same column
    // order.
    String sql = getCommaSeparatedDataColumns(iType, identifier);
    if (_inAB) {
      String prefix = getPublicIDPrefix();
      // Builds a public ID of the form "<prefix>:<generated id>".
      String newPublicIDSQL = getDBSupport().getConcatenationSQL(
          "'" + prefix + ":'", getDBSupport().getCastIntExpressionToStringSQL("(" + getSQLForGeneratedID(startingLinkID, identifier) + ")"));
      // The match is case-insensitive. Each copied row's LinkID gets the same sequence value as
      // its new id, for example "<prefix>:1002" for the third row of a block starting at 1000.
      sql = sql.replaceAll("(?i)" + identifier + ".LinkID", newPublicIDSQL);
    }
    return sql;
  }

  /**
   * Returns the list of base fields (the list of fields common to all editables and retireables).
   *
   * @param tableName - the table being modified
   * @return the list of base fields (the list of fields common to all editables and retireables) as a single comma-separated string
   */
  protected String getBaseFieldsList(final String tableName) {
    final StringBuffer b = new StringBuffer();
    // Subtype is appended under the same columnExists test as in getBaseFieldsData, so the column
    // list and the value list keep the same length.
    VersionTriggerUtil.appendEditableRetireableFieldsExceptForID(b);
    if (columnExists(tableName, "Subtype"))
      b.append(", ")
          .append(Subtype.SUBTYPE_DYNPROP);
    return b.toString();
  }

  /**
   * Returns a comma-separated list of the list of base fields (the list of fields common to all editables and retireables).
   *
   * @param entityType the entity whose columns are to be considered
   * @param identifier the table identifier
   * @param startingID The starting ID value, if applicable.
   * @return a comma-separated list of the list of base fields (the list of fields common to all editables and retireables)
   */
  protected String getBaseFieldsData(final IEntityType entityType,
                                     final String identifier,
                                     final int startingID) {
    String destinationTableName = getTableName(entityType);
    final StringBuffer fields = new StringBuffer();
    String prefix = getPublicIDPrefix();
    // The public ID uses the same numbering as the new id, so each copy gets a distinct value,
    // such as "<prefix>:1000" for the first row.
    String newPublicIDSQL = getDBSupport().getConcatenationSQL(
        "'" + prefix + ":'", getDBSupport().getCastIntExpressionToStringSQL("(" + getSQLForGeneratedID(startingID, identifier) + ")"));
    fields.append(newPublicIDSQL);
    for (final DynPropertyInfo prop : BASE_FIELDS) {
      fields.append(", ");
      if (identifier != null) {
        fields.append(identifier).append(".");
      }
      fields.append(prop);
    }
    // This must match the Subtype condition in getBaseFieldsList. Otherwise the INSERT would have
    // more values than columns, or fewer.
    if (columnExists(destinationTableName, "Subtype")) {
      fields.append(", ");
      if (identifier != null) {
        fields.append(identifier).append(".");
      }
      fields.append(Subtype.SUBTYPE_DYNPROP);
    }
    return fields.toString();
  }

  /**
   * Nullifies the temporary column {@code tmpConID} in the address table between triggers.
   *
   * @param statements the list of statements to which the nullification statement should be added
   */
  protected void nullifyTempColumn(final List<WrappedSQLStatement> statements) {
    // This clears values left by an earlier trigger. Afterwards, only the rows inserted by the
    // statement that follows carry a temporary contact ID.
    final String sql = "UPDATE " + _addressTable + "\n"
        + "SET " + TMP_CONTACT_ID + " = NULL\n"
        + "WHERE " + TMP_CONTACT_ID + " IS NOT NULL";
    statements.add(new WrappedSQLStatement(sql,
        "Nullify temporary contact ID between triggers.",
        SQLStatementType.TC_UPDATE,
        _addressTable));
  }

  /**
   * Only the start of the ID block comes from the key generator. The rest of the block comes from
   * the row-number expression.
   */
  protected static Key getNextID(final IEntityType iType) {
    return DatabaseDependencies.getDatabase().getKeyGenerator().getNextID(iType);
  }
}
