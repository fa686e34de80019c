/*
 * Declares the monetaryamount field element, which extends FieldNodeBase with attributes for an
 * amount held alongside a currency. It repeats the scriptability and exportable declarations of
 * LinkNodeBase because it does not inherit from that class. It then adds naming, sizing, range,
 * histogram and loading options for the amount and currency parts. Only nullok is required; every
 * other attribute is optional, and the ones with defaults fall back to them when omitted.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName( elementName = "monetaryamount" )
public class MonetaryAmountNode extends FieldNodeBase {
  /**
   * These have the same names and defaults as the LinkNodeBase declarations, but they are separate
   * objects, so changing one set does not change the other.
   */
  public static final XmlAttributeDeclaration<ScriptabilityType> GETTER_SCRIPTABILITY = XmlNodeMetadataBuilder.attribute("getterScriptability", ScriptabilityType.class).withDefault("all").withDescription("The scriptibility for the getter.").build();
  public static final XmlAttributeDeclaration<ScriptabilityType> SETTER_SCRIPTABILITY = XmlNodeMetadataBuilder.attribute("setterScriptability", ScriptabilityType.class).withDefault("all").withDescription("The scriptibility for the setter.").build();
  public static final XmlAttributeDeclaration<Boolean> EXPORTABLE = XmlNodeMetadataBuilder.attribute("exportable", Boolean.class).withDefault("true").withDescription("exportable [default = true] True if the column can be transmitted as part of any SOAP argument or result, in which case only a subset of the containing entity will be transmitted. This attribute is ignored if the containing table is not also marked exportable. If this field is applied to a foreign key field, then a reference to a Data object of the type defined by the referenced table will be created.").build();
  /**
   * The only required attribute here, so every monetaryamount element must state its nullability.
   */
  public static final XmlAttributeDeclaration<Boolean> NULLOK_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("nullok", Boolean.class).required().withDescription("Indicates if the column is nullable").build();
  /**
   * No default is declared, so the fallback to nullok that the description promises is not
   * expressed in this declaration.
   */
  public static final XmlAttributeDeclaration<Boolean> SOAPNULLOK = XmlNodeMetadataBuilder.attribute("soapnullok", Boolean.class).withDescription("Indicates if the column can be nullable in soap calls.  If not set, defaults to the value of nullok.").build();
  /**
   * These four optional strings name the amount and currency parts and their columns. None has a
   * default, so an omitted one is simply absent.
   */
  public static final XmlAttributeDeclaration<String> AMOUNT_NAME = XmlNodeMetadataBuilder.attribute("amountName", String.class).build();
  public static final XmlAttributeDeclaration<String> AMOUNT_COLUMNNAME = XmlNodeMetadataBuilder.attribute("amountColumnName", String.class).build();
  public static final XmlAttributeDeclaration<String> CURRENCY_NAME = XmlNodeMetadataBuilder.attribute("currencyName", String.class).build();
  public static final XmlAttributeDeclaration<String> CURRENCY_COLUMNNAME = XmlNodeMetadataBuilder.attribute("currencyColumnName", String.class).build();
  /**
   * Scale and precision are optional integers with no default and no declared range.
   */
  public static final XmlAttributeDeclaration<Integer> SCALE = XmlNodeMetadataBuilder.attribute("scale", Integer.class).build();
  public static final XmlAttributeDeclaration<Integer> PRECISION = XmlNodeMetadataBuilder.attribute("precision", Integer.class).build();
  /**
   * Defaults to false. Per its description, when it is true a written value is checked against the
   * currency's scale, and no rounding happens.
   */
  public static final XmlAttributeDeclaration<Boolean> SCALE_TO_CURRENCY = XmlNodeMetadataBuilder.attribute("scaleToCurrency", Boolean.class).withDefault("false").withDescription("When true, not the default, written values will be verified to fit within the scale of the currency, read values will be scaled based on the currency of the value. No rounding takes place.").build();
  /**
   * There are three histogram flags, all defaulting to false: one for each column, and
   * createhistogram for both, so setting createhistogram overlaps with the two per-column flags.
   */
  public static final XmlAttributeDeclaration<Boolean> CREATE_AMOUNT_HISTOGRAM = XmlNodeMetadataBuilder.attribute("createAmountHistogram", Boolean.class).withDefault("false").withDescription("Whether or not to create a histogram on amount column when updating the database statistics").build();
  public static final XmlAttributeDeclaration<Boolean> CREATE_CURRENCY_HISTOGRAM = XmlNodeMetadataBuilder.attribute("createCurrencyHistogram", Boolean.class).withDefault("false").withDescription("Whether or not to create a histogram on currency column when updating the database statistics").build();
  public static final XmlAttributeDeclaration<Boolean> CREATE_HISTOGRAM_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("createhistogram", Boolean.class).withDefault("false").withDescription("Whether or not to create a histogram on both monetary amount columns when updating the database statistics").build();
  /**
   * Defaults to the MonetaryAmountRange constant any. For example, amountRange="nonnegative"
   * admits 0 and 5 but not -1, while positive also excludes 0.
   */
  public static final XmlAttributeDeclaration<MonetaryAmountRange> AMOUNT_RANGE = XmlNodeMetadataBuilder.attribute("amountRange", MonetaryAmountRange.class).withDefault("any").withDescription("Specifies the allowed range of amount values").build();
  /**
   * Defaults to false and, per its description, only matters when loadable is also true.
   */
  public static final XmlAttributeDeclaration<Boolean> OVERWRITTEN_IN_STAGING_TABLE = XmlNodeMetadataBuilder.attribute("overwrittenInStagingTable", Boolean.class).withDefault("false").withDescription("If true (not the default) and loadable, then the staging table will contain a column mapping to the column, but the loader will overwrite any user supplied data. (In other words, the user should not populate the column.) NOTE: This attribute is provided for informational purposes only.  The only place that it should be used is in the data dictionary.").build();
  /**
   * Defaults to false and, per its description, applies only to numbers on effective dated types.
   */
  public static final XmlAttributeDeclaration<Boolean> SCALABLE = XmlNodeMetadataBuilder.attribute("scalable", Boolean.class).withDefault("false").withDescription("Whether this value scales as the effective and expired dates change. Only applicable to numbers (e.g. you can't scale a varchar) and only applicable to effective dated types.").build();
  public static final XmlAttributeDeclaration<Boolean> IGNOREFOREVENTS = XmlNodeMetadataBuilder.attribute("ignoreforevents", Boolean.class).withDefault("false").withDescription("When true, this field will be ignored for purposes of determining if events ought to be generated for an updated entity").build();
  /**
   * loadable defaults to true and loadedByCallback to false, so by default the amount gets a
   * staging column and the usual default-value handling.
   */
  public static final XmlAttributeDeclaration<Boolean> LOADABLE = XmlNodeMetadataBuilder.attribute("loadable", Boolean.class).withDefault("true").withDescription("If true (default), then a staging table will contain a column mapping to the column.").build();
  public static final XmlAttributeDeclaration<Boolean> LOADED_BY_CALLBACK = XmlNodeMetadataBuilder.attribute("loadedByCallback", Boolean.class).withDefault("false").withDescription("If true then the loading code will not use a default value nor report a warning if the column is nullable without a default. Not usable by customers").build();
}
