package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.DenormColumnType;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.lang.reflect.IType;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <br/><b>Elements</b><ul>
 * <li>{@link #getLocalization localization (optional)}</li>
 * <li>{@link #getParams params (optional)}: Specify additional parameters that the data type for this column should use.</li>
 * </ul>
 **/
@SuppressWarnings("UnusedDeclaration")
public class ColumnNode extends FieldNodeBase implements IColumnNode {

  /**
   * The data type of the column and its corresponding field.
   */
  public static final XMLAttributeDeclaration<String> TYPE = XMLNodeMetadataBuilder.attribute("type", String.class)
      .required()
      .withDescription("Data type of the column (and field).")
      .build();

  /**
   * If true a denormalized column will be created and maintained.  The new column will be the linguistic insensitive
   * version (lower case for english) of this column. The name of the new column will be this column + Denorm.
   * This attribute is only valid on columns that are of type varchar in the database.
   */
  public static final XMLAttributeDeclaration<Boolean> SUPPORTS_LINGUISTIC_SEARCH = XMLNodeMetadataBuilder.attribute("supportsLinguisticSearch", Boolean.class)
      .withDefault("false")
      .withDescription("If true a denormalized column will be created and maintained.  The new column will be the " +
          "linguistic insensitive version (lower case for english) of this column. The name of the new column will " +
          "be this column + Denorm. This attribute is only valid on columns that are of type varchar in the database.")
      .build();

  /**
   * Indicates if the column is nullable.  Defaults to true since so many
   * tables will include columns which may or may not be required at different points in the case
   * resolution process.  Column, therefore should only be NOT nullable if it is required for basic system operation
   */
  public static final XMLAttributeDeclaration<Boolean> NULLOK = XMLNodeMetadataBuilder.attribute("nullok", Boolean.class)
      .withDefault("true")
      .withDescription("Indicates if the column is nullable.  Defaults to true since so many tables will include " +
          "columns which may or may not be required at different points in the case resolution process.  Column, " +
          "therefore should only be NOT nullable if it is required for basic system operation")
      .build();

  /**
   * Indicates if the column can be nullable in soap calls.  If not set, defaults to
   * the value of nullok.
   */
  public static final XMLAttributeDeclaration<Boolean> SOAPNULLOK = XMLNodeMetadataBuilder.attribute("soapnullok", Boolean.class)
      .withDescription("Indicates if the column can be nullable in soap calls.  If not set, defaults to " +
          "the value of nullok.")
      .build();

  /**
   * If true (default), then a staging table will contain
   * a column mapping to the column.
   */
  public static final XMLAttributeDeclaration<Boolean> LOADABLE = XMLNodeMetadataBuilder.attribute("loadable", Boolean.class)
      .withDefault("true")
      .withDescription("If true (default), then a staging table will contain a column mapping to the column.")
      .build();

  public static final XMLAttributeDeclaration<Boolean> ALLOW_INITIAL_VALUE_FOR_UPGRADE = XMLNodeMetadataBuilder.attribute("allowInitialValueForUpgrade", Boolean.class)
      .withDefault("false")
      .withDescription("allowInitialValueForUpgrade [default = false] True if this column can be created with an initial value during upgrade.")
      .build();

  public static final XMLAttributeDeclaration<Boolean> REQUIRED = XMLNodeMetadataBuilder.attribute("required", Boolean.class)
      .withDefault("false")
      .withDescription("Indicates that a field is required to be provided on construction of instances of the owning entity. Defaults to false.")
      .build();

  public static final XMLAttributeDeclaration<Boolean> LOADED_BY_CALLBACK = XMLNodeMetadataBuilder.attribute("loadedByCallback", Boolean.class)
      .withDefault("false")
      .withDescription("If true then the loading code will not use a default value nor report a warning if the column " +
          "is nullable without a default. Not usable by customers")
      .build();

  /**
   * If true (not the default) and loadable, then the staging table will contain
   * a column mapping to the column, but the loader will overwrite any user supplied
   * data.  (In other words, the user should not populate the column.)
   * NOTE: This attribute is provided for informational purposes only.  The only place that it should be used is
   *       in the data dictionary.
   */
  public static final XMLAttributeDeclaration<Boolean> OVERWRITTEN_IN_STAGING_TABLE = XMLNodeMetadataBuilder.attribute("overwrittenInStagingTable", Boolean.class)
      .withDefault("false")
      .withDescription("If true (not the default) and loadable, then the staging table will contain a column " +
          "mapping to the column, but the loader will overwrite any user supplied data. " +
          "(In other words, the user should not populate the column.) " +
          "NOTE: This attribute is provided for informational purposes only.  The only place that it should be " +
          "used is in the data dictionary.")
      .build();

  /**
   * The default value for the column.
   */
  public static final XMLAttributeDeclaration<String> DEFAULT = XMLNodeMetadataBuilder.attribute("default", String.class)
      .withDescription("The default value for the column")
      .build();

  /**
   * The name of a sequence from which this column gets its values.
   */
  public static final XMLAttributeDeclaration<String> AUTOINCREMENT = XMLNodeMetadataBuilder.attribute("autoincrement", String.class)
      .asSubType("nmtoken")
      .withDescription("Only integer columns can be declared as autoincrement columns.  " +
          "An autoincrement column is a column where we rely on the database to generate a unique montonically ascending " +
          "value for us.  The value of this attribute must match the name of a sequence.  " +
          "That sequence will be the source of the values for the column in those database implementations where we " +
          "use sequences. " +
          "NOTE: Do not share a sequence across multiple autoincrement columns. " +
          "NOTE: There can be at most 1 autoincrement column per table."
      )
      .build();

  /**
   * When true, this field will be ignored for purposes of determining if events ought to be generated
   * for an updated entity
   */
  public static final XMLAttributeDeclaration<Boolean> IGNOREFOREVENTS = XMLNodeMetadataBuilder.attribute("ignoreforevents", Boolean.class)
      .withDefault("false")
      .withDescription("When true, this field will be ignored for purposes of determining if events ought to be generated for an updated entity")
      .build();

  /**
   * Whether or not to create a histogram on the column when updating the database statistics
   */
  public static final XMLAttributeDeclaration<Boolean> CREATEHISTOGRAM = XMLNodeMetadataBuilder.attribute("createhistogram", Boolean.class)
      .withDefault("false")
      .withDescription("Whether or not to create a histogram on the column when updating the database statistics")
      .build();

  /**
   * Whether this value scales as the effective and expired dates change.  Only applicable to numbers (e.g. you can't scale a varchar)
   * and only applicable to effective dated types.
   */
  public static final XMLAttributeDeclaration<Boolean> SCALABLE = XMLNodeMetadataBuilder.attribute("scalable", Boolean.class)
      .withDefault("false")
      .withDescription("Whether this value scales as the effective and expired dates change. Only applicable to " +
          "numbers (e.g. you can't scale a varchar) and only applicable to effective dated types.")
      .build();

  /**
   * Name to use for the database column corresponding to this property. If unspecified, the property's name will be used.
   */
  public static final XMLAttributeDeclaration<String> COLUMN_NAME = XMLNodeMetadataBuilder.attribute("columnName", String.class)
      .asSubType("nmtoken")
      .withDescription("Name to use for the database column corresponding to this property. " +
          "If unspecified, the property's name will be used.")
      .build();

  public static final XMLChildElementDeclaration<LocalizedNode> LOCALIZATION =
      XMLNodeMetadataBuilder.childElement("localization", LocalizedNode.class).build();

  public static final XMLChildListDeclaration<ColumnParamNode> PARAMS =
      XMLNodeMetadataBuilder.childList("params", ColumnParamNode.class).build();

  public static String getClassDescription() {
    return null;
  }

  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
    // The base class reads the database column name through this attribute. When it is unset, the
    // property name is used.
    return COLUMN_NAME;
  }

  @Override
  public String getDefaultElementName() {
    return "column";
  }

  @Override
  public String getType() {
    return this.getAttributeValue(TYPE);
  }

  @Override
  public boolean isSupportsLinguisticSearch() {
    return Boolean.valueOf(this.getAttributeValue(SUPPORTS_LINGUISTIC_SEARCH));
  }

  @Override
  public IDataType getDataType() {
    // The data type is looked up on every call from the type name plus the params, so adding a
    // param changes the resolved type and getFieldType.
    return DataTypes.get(getType(), getDataTypeParameters());
  }

  public Map<String, String> getDataTypeParameters() {
    List<ColumnParamNode> params = getChildList(PARAMS);
    Map<String, String> dataTypeParams = new HashMap<String, String>();
    for (ColumnParamNode param : params) {
      // Later params overwrite earlier ones with the same name, so the last occurrence wins. No
      // params gives an empty map.
      dataTypeParams.put(param.getName(), param.getValue());
    }
    return dataTypeParams;
  }

  @Override
  public boolean isNullok() {
    // If the column is nullok, and not a part of an autoincrement, return true
    // Otherwise, return false
    boolean nullok = Boolean.valueOf(getAttributeValue(NULLOK));
    // A column with an autoincrement sequence is never nullable, even when nullok is true.
    // allowNullValue and the generated denorm column both inherit this rule.
    return nullok && (getAutoIncrement() == null);
  }

  @Override
  public boolean isSoapNullok() {
    String value = this.getAttributeValue(SOAPNULLOK);
    // When soapnullok is unset, this falls back to isNullok(), not to the raw nullok attribute, so
    // autoincrement columns are also non-null for soap.
    return (value == null) ? isNullok() : Boolean.valueOf(value);
  }

  @Override
  public boolean isLoadable() {
    return Boolean.valueOf(this.getAttributeValue(LOADABLE));
  }

  @Override
  public boolean isLoadedByCallback() {
    return Boolean.valueOf(this.getAttributeValue(LOADED_BY_CALLBACK));
  }

  @Override
  public boolean allowInitialValueForUpgrade() {
    return Boolean.valueOf(this.getAttributeValue(ALLOW_INITIAL_VALUE_FOR_UPGRADE));
  }

  @Override
  public boolean isRequired() {
    return Boolean.valueOf(this.getAttributeValue(REQUIRED));
  }

  /**
   * True for a column whose data type carries the "linguistic" param, as the denorm column made by
   * afterMerge does; its values are stored in their linguistic form.
   */
  @Override
  public boolean requiresLinguisticTransform() {
    return Boolean.valueOf(getDataTypeParameters().get("linguistic"));
  }

  @Override
  public boolean isOverwrittenInStagingTable() {
    return Boolean.valueOf(this.getAttributeValue(OVERWRITTEN_IN_STAGING_TABLE));
  }

  @Override
  public String getDefault() {
    return this.getAttributeValue(DEFAULT);
  }

  @Override
  public String getAutoIncrement() {
    return this.getAttributeValue(AUTOINCREMENT);
  }

  @Override
  public boolean isIgnoreForEvents() {
    return Boolean.valueOf(this.getAttributeValue(IGNOREFOREVENTS));
  }

  @Override
  public boolean isCreateHistogram() {
    return Boolean.valueOf(this.getAttributeValue(CREATEHISTOGRAM));
  }

  public List<ColumnParamNode> getParams() {
    return getChildList(PARAMS);
  }

  @Override
  public boolean isColumn() {
    // A ColumnNode is always a real database column, unlike computed or component fields.
    return true;
  }

  @Override
  public boolean allowNullValue() {
    // Null acceptance follows isNullok(), so autoincrement columns reject null.
    return isNullok();
  }

  @Override
  public boolean isColumnInDb() {
    return true;
  }

  @Override
  public IType getFieldType() {
    // The field type comes from the resolved data type, so it depends on both the type and the
    // params.
    return getDataType().getValueType();
  }

  @Override
  public boolean isScalable() {
    return Boolean.valueOf(getAttributeValue(SCALABLE));
  }

  @Override
  public String getDenormFieldName() {
    // For example, "Name" gives "NameDenorm". getNonDenormFieldName reverses this.
    return getName() + "Denorm";
  }

  public String getNonDenormFieldName() {
    String name = getName();
    int suffixIndex = name.lastIndexOf("Denorm");
    // This cuts at the last occurrence of "Denorm", even when text follows it. For example,
    // "NameDenorm" gives "Name" and "ADenormB" gives "A". A name without "Denorm" gives null.
    return suffixIndex == -1 ? null : name.substring(0, suffixIndex);
  }

  public boolean isDenorm() {
    String nonDenormName = getNonDenormFieldName();
    // Having the suffix is not enough. The owner must also have a field with the base name, so
    // "NameDenorm" is a denorm column only if "Name" exists.
    return nonDenormName != null && getOwner().getField(nonDenormName) != null;
  }

  @Override
  public DenormColumnType getDenormColumnType() {
    return isDenorm() ? DenormColumnType.LINGUISTIC : null;
  }

  @Override
  public IFieldNode getSourceField() {
    return isDenorm() ? getOwner().getField(getNonDenormFieldName()) : null;
  }

  public LocalizedNode getLocalization() {
    return getChildElement(LOCALIZATION);
  }

  @Override
  public void afterMerge() {
    super.afterMerge();
    // This runs after merging, so the denorm column is built from the merged attribute values. It
    // is hidden from scripts, not loadable or exportable, ignored for events and gets no generated
    // code. Its default is the lower-cased default, and its nullability follows isNullok().
    if (isSupportsLinguisticSearch()) {
      ColumnNodeBuilder denormColumnBuilder = new ColumnNodeBuilder()
          .withName(getDenormFieldName())
          .withIgnoreForEvents(true)
          .withType(getType())
          .withLoadable(false)
          .withExportable(false)
          .withDesc("denorm field for " + this.getDescription())
          .withDefault(this.getDefault() == null ? null : this.getDefault().toLowerCase())
          .withNullOK(this.isNullok())
          .withGetterScriptability(ScriptabilityType.hidden)
          .withSetterScriptability(ScriptabilityType.hidden)
          .withGenerateCode(false);

      // The denorm column gets a copy of every data type param so that it resolves to the same
      // data type as this column.
      for (ColumnParamNode param : getParams()) {
        denormColumnBuilder.withParam(
            new ColumnParamNodeBuilder()
                .withName(param.getName())
                .withValue(param.getValue()));
      }
      // This is appended after the copied params. If this column already has a "linguistic" param,
      // getDataTypeParameters on the denorm column still ends up with "true", because the last put
      // wins.
      denormColumnBuilder.withParam(
          new ColumnParamNodeBuilder()
              .withName("linguistic")
              .withValue(String.valueOf(true)));

      ColumnNode denormColumn = denormColumnBuilder.create();
      // This marks the column as generated rather than declared, before it is added to the parent
      // entity under the name from getDenormFieldName.
      denormColumn.setAutoGenerated(true);
      getParent().addChild(denormColumn);
    }
  }
}
