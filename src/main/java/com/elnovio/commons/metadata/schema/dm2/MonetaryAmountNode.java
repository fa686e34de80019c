/*
 * Describes a monetary-amount field in entity metadata that is stored as two struct columns: a
 * money column for the amount and a typekey on the Currency typelist for the currency. Settings
 * come from the XML attributes declared below, read as strings and turned into booleans, enums or
 * integers on each call. The two column nodes are built lazily from those attributes on first
 * request and cached, so attribute changes made after that point are not seen by them. At the
 * FIELD loader stage, an inner generator emits both columns as in-memory data-model sources under
 * this field's parent.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.internal.loader2.GeneratesMetadata;
import com.elnovio.commons.metadata.internal.loader2.InMemoryXMLSource;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.Stage;
import com.elnovio.commons.metadata.internal.loader2.XMLSource;
import com.elnovio.commons.metadata.internal.loader2.XMLSourceType;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.currency.MonetaryAmount;
import gw.util.concurrent.LockingLazyVar;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.List;

public class MonetaryAmountNode extends FieldNodeBase implements GeneratesMetadata {

  /**
   * The defaults of all and true let getGetterScriptability, getSetterScriptability and
   * isExportable parse a value even when the attribute is absent from the XML.
   */
  static public final XMLAttributeDeclaration<ScriptabilityType> GETTER_SCRIPTABILITY = new XMLNodeMetadataBuilder().attribute("getterScriptability", ScriptabilityType.class).withDefault("all").withDescription("The scriptibility for the getter.").build();
  static public final XMLAttributeDeclaration<ScriptabilityType> SETTER_SCRIPTABILITY = XMLNodeMetadataBuilder.attribute("setterScriptability", ScriptabilityType.class).withDefault("all").withDescription("The scriptibility for the setter.").build();
  static public final XMLAttributeDeclaration<Boolean> EXPORTABLE = XMLNodeMetadataBuilder.attribute("exportable", Boolean.class).withDefault("true").withDescription("exportable [default = true] True if the column can be transmitted as part of any SOAP argument or result, in which case only a subset of the containing entity will be transmitted. This attribute is ignored if the containing table is not also marked exportable. If this field is applied to a foreign key field, then a reference to a Data object of the type defined by the referenced table will be created.").build();
  static public final XMLAttributeDeclaration<Boolean> NULLOK = XMLNodeMetadataBuilder.attribute("nullok", Boolean.class).required().withDescription("Indicates if the column is nullable.").build();
  /**
   * There is no default, so an absent value reads as null; isSoapNullok relies on that null to
   * fall back to nullok.
   */
  static public final XMLAttributeDeclaration<Boolean> SOAPNULLOK = XMLNodeMetadataBuilder.attribute("soapnullok", Boolean.class).withDescription("Indicates if the column can be nullable in soap calls.  If not set, defaults to the value of nullok.").build();
  /**
   * This attribute and the other three name attributes after it have no default; an empty or
   * absent name is replaced by a suffix-derived name, but column names are returned as they are.
   */
  static public final XMLAttributeDeclaration<String> AMOUNT_NAME = XMLNodeMetadataBuilder.attribute("amountName", String.class).build();
  static public final XMLAttributeDeclaration<String> AMOUNT_COLUMNNAME = XMLNodeMetadataBuilder.attribute("amountColumnName", String.class).build();
  static public final XMLAttributeDeclaration<String> CURRENCY_NAME = XMLNodeMetadataBuilder.attribute("currencyName", String.class).build();
  static public final XMLAttributeDeclaration<String> CURRENCY_COLUMNNAME = XMLNodeMetadataBuilder.attribute("currencyColumnName", String.class).build();
  static public final XMLAttributeDeclaration<Integer> SCALE = XMLNodeMetadataBuilder.attribute("scale", Integer.class).build();
  static public final XMLAttributeDeclaration<Integer> PRECISION = XMLNodeMetadataBuilder.attribute("precision", Integer.class).build();
  static public final XMLAttributeDeclaration<Boolean> SCALE_TO_CURRENCY = XMLNodeMetadataBuilder.attribute("scaleToCurrency", Boolean.class).withDefault("false").withDescription("When true, not the default, written values will be verified to fit within the scale of the currency, read values will be scaled based on the currency of the value. No rounding takes place.").build();
  static public final XMLAttributeDeclaration<Boolean> CREATE_AMOUNT_HISTOGRAM = XMLNodeMetadataBuilder.attribute("createAmountHistogram", Boolean.class).withDefault("false").withDescription("Whether or not to create a histogram on amount column when updating the database statistics").build();
  static public final XMLAttributeDeclaration<Boolean> CREATE_CURRENCY_HISTOGRAM = XMLNodeMetadataBuilder.attribute("createCurrencyHistogram", Boolean.class).withDefault("false").withDescription("Whether or not to create a histogram on currency column when updating the database statistics").build();
  /**
   * Setting this enables histograms on both columns; isCreateAmountHistogram and
   * isCreateCurrencyHistogram OR it with their own flag.
   */
  static public final XMLAttributeDeclaration<Boolean> CREATEHISTOGRAM = XMLNodeMetadataBuilder.attribute("createhistogram", Boolean.class).withDefault("false").withDescription("Whether or not to create a histogram on both monetary amount columns when updating the database statistics").build();
  /**
   * The range chooses the amount column's type in _amountNode; the default any keeps the plain
   * money type.
   */
  static public final XMLAttributeDeclaration<MonetaryAmountRange> AMOUNT_RANGE = XMLNodeMetadataBuilder.attribute("amountRange", MonetaryAmountRange.class).withDefault("any").withDescription("Specifies the allowed range of amount values").build();
  static public final XMLAttributeDeclaration<Boolean> OVERWRITTEN_IN_STAGING_TABLE = XMLNodeMetadataBuilder.attribute("overwrittenInStagingTable", Boolean.class).withDefault("false").withDescription("If true (not the default) and loadable, then the staging table will contain a column mapping to the column, but the loader will overwrite any user supplied data. (In other words, the user should not populate the column.) NOTE: This attribute is provided for informational purposes only.  The only place that it should be used is in the data dictionary.").build();
  static public final XMLAttributeDeclaration<Boolean> SCALABLE = XMLNodeMetadataBuilder.attribute("scalable", Boolean.class).withDefault("false").withDescription("Whether this value scales as the effective and expired dates change. Only applicable to numbers (e.g. you can't scale a varchar) and only applicable to effective dated types.").build();
  static public final XMLAttributeDeclaration<Boolean> LOADABLE = XMLNodeMetadataBuilder.attribute("loadable", Boolean.class).withDefault("true").withDescription("If true (default), then a staging table will contain a column mapping to the column.").build();
  static public final XMLAttributeDeclaration<Boolean> LOADED_BY_CALLBACK = XMLNodeMetadataBuilder.attribute("loadedByCallback", Boolean.class).withDefault("false").withDescription("If true then the loading code will not use a default value nor report a warning if the column is nullable without a default. Not usable by customers").build();
  static public final XMLAttributeDeclaration<Boolean> IGNOREFOREVENTS = XMLNodeMetadataBuilder.attribute("ignoreforevents", Boolean.class).withDefault("false").withDescription("When true, this field will be ignored for purposes of determining if events ought to be generated for an updated entity").build();
  /**
   * Appended to getName() when amountName or currencyName is missing, e.g. field premium gives
   * premium_amt and premium_cur.
   */
  public static final String AMOUNT_SUFFIX = "_amt";
  public static final String CURRENCY_SUFFIX = "_cur";

  /**
   * Computed once on the first get and then cached, so a later change to amountName has no effect;
   * an empty string counts as unset.
   */
  private LockingLazyVar<String> _amountName = new LockingLazyVar<String>() {
    @Override
    protected String init() {
      String retVal = getAttributeValue(AMOUNT_NAME);
      if (retVal == null || retVal.isEmpty()) {
        retVal = getName() + AMOUNT_SUFFIX;
      }
      return retVal;
    }
  };

  /**
   * Builds the amount column once, on first get, from this field's attributes, and reuses it in
   * every later generation.
   */
  private LockingLazyVar<ColumnNode> _amountNode = new LockingLazyVar<ColumnNode>() {
    @Override
    protected ColumnNode init() {
      ColumnNodeBuilder builder = new ColumnNodeBuilder();

      // Maps the range to a column type: positive gives positivemoney, nonnegative gives
      // nonnegativemoney, and so on; any value with no case, such as the default any, keeps money.
      String type = "money";
      switch (getAmountRange()) {
        case positive:
          type = "positivemoney";
          break;
        case nonnegative:
          type = "nonnegativemoney";
          break;
        case nonpositive:
          type = "nonpositivemoney";
          break;
        case negative:
          type = "negativemoney";
          break;
      }

      // The column is never exportable and has no setter, since it is reached only through the
      // combined field; getter scriptability and nullability are taken from this node.
      ColumnNode retVal = builder.withType(type)
        .withName(getAmountName())
        .withNullOK(allowNullValue())
        .withExportable(false)
        .withSetterScriptability(ScriptabilityType.doesNotExist)
        .withGetterScriptability(getGetterScriptability())
        .create();
      // The attribute is written in both branches, so the column carries an explicit true or false
      // instead of its own default.
      if (isCreateAmountHistogram()) {
        retVal.setAttributeValue(ColumnNode.CREATEHISTOGRAM, "true");
      }
      else {
        retVal.setAttributeValue(ColumnNode.CREATEHISTOGRAM, "false");
      }
      // The column is attached to this field's owner and marked as a struct field, which ties it
      // to the combined value instead of standing alone.
      retVal.setParent(getOwner());
      retVal.setStructField(true);
      retVal.setColumnName(getAmountColumnName());
      retVal.setAttributeValue(ColumnNode.EXPORTABLE, "false");
      // These attributes are copied as raw strings, so an attribute that is unset here (for
      // example soapnullok) is passed on unset and the column's own default applies.
      retVal.setAttributeValue(ColumnNode.SOAPNULLOK, getAttributeValue(SOAPNULLOK));
      retVal.setAttributeValue(ColumnNode.OVERWRITTEN_IN_STAGING_TABLE, getAttributeValue(OVERWRITTEN_IN_STAGING_TABLE));
      retVal.setAttributeValue(ColumnNode.LOADABLE, getAttributeValue(LOADABLE));
      retVal.setAttributeValue(ColumnNode.LOADED_BY_CALLBACK, getAttributeValue(LOADED_BY_CALLBACK));
      retVal.setAttributeValue(ColumnNode.SCALABLE, getAttributeValue(SCALABLE));
      retVal.setAttributeValue(ColumnNode.IGNOREFOREVENTS, getAttributeValue(IGNOREFOREVENTS));
      // Each tag is cloned so the column gets its own copy and the tag nodes are not shared
      // between this field and the generated columns; the cast assumes every tag is a TagNode.
      for (ITagNode tag : getTags()) {
        retVal.addChildElement(ColumnNode.TAGS, (PLXMLNode) ((TagNode) tag).clone());
      }
      // Scale and precision become column params only when they hold a non-empty value, and the
      // raw string is passed through without being parsed.
      if (isScaleSet()) {
        ColumnParamNode scaleParam = new ColumnParamNode();
        scaleParam.setAttributeValue(ColumnParamNode.NAME, "scale");
        scaleParam.setAttributeValue(ColumnParamNode.VALUE, getAttributeValue(SCALE));
        retVal.addChildElement(ColumnNode.PARAMS, scaleParam);
      }
      if (isPrecisionSet()) {
        ColumnParamNode precisionParam = new ColumnParamNode();
        precisionParam.setAttributeValue(ColumnParamNode.NAME, "precision");
        precisionParam.setAttributeValue(ColumnParamNode.VALUE, getAttributeValue(PRECISION));
        retVal.addChildElement(ColumnNode.PARAMS, precisionParam);
      }

      return retVal;
    }
  };

  /**
   * Same lazy rule as _amountName: an empty or missing currencyName becomes getName() plus _cur,
   * fixed after the first get.
   */
  private LockingLazyVar<String> _currencyName = new LockingLazyVar<String>() {
    @Override
    protected String init() {
      String retVal = getAttributeValue(CURRENCY_NAME);
      if (retVal == null || retVal.isEmpty()) {
        retVal = getName() + CURRENCY_SUFFIX;
      }
      return retVal;
    }
  };

  /**
   * Builds the currency typekey once, with the same exportable, scriptability and nullability
   * rules as the amount column; unlike the amount column, it does not receive scalable or
   * ignoreforevents.
   */
  private LockingLazyVar<TypekeyNode> _currencyNode = new LockingLazyVar<TypekeyNode>() {
    @Override
    protected TypekeyNode init() {
      TypekeyNodeBuilder builder = new TypekeyNodeBuilder();

      TypekeyNode retVal = builder.withName(getCurrencyName())
        .withExportable(false)
        .withSetterScriptability(ScriptabilityType.doesNotExist)
        .withGetterScriptability(getGetterScriptability())
        .withNullOK(allowNullValue())
        .withTypelist("Currency")
        .create();
      // Driven by createhistogram or createCurrencyHistogram, independent of the amount column's
      // setting.
      if (isCreateCurrencyHistogram()) {
        retVal.setAttributeValue(TypekeyNode.CREATEHISTOGRAM, "true");
      }
      else {
        retVal.setAttributeValue(TypekeyNode.CREATEHISTOGRAM, "false");
      }
      retVal.setAttributeValue(TypekeyNode.SOAPNULLOK, getAttributeValue(SOAPNULLOK));
      retVal.setAttributeValue(TypekeyNode.OVERWRITTEN_IN_STAGING_TABLE, getAttributeValue(OVERWRITTEN_IN_STAGING_TABLE));
      retVal.setAttributeValue(TypekeyNode.LOADABLE, getAttributeValue(LOADABLE));
      retVal.setAttributeValue(TypekeyNode.LOADED_BY_CALLBACK, getAttributeValue(LOADED_BY_CALLBACK));
      retVal.setParent(getOwner());
      retVal.setStructField(true);
      retVal.setColumnName(getCurrencyColumnName());
      // Tags are cloned a second time here, so each of the two columns owns a separate copy.
      for (ITagNode tag : getTags()) {
        retVal.addChildElement(ColumnNode.TAGS, (PLXMLNode) ((TagNode) tag).clone());
      }

      return retVal;
    }
  };

  public String getAmountName() {
    return _amountName.get();
  }

  /**
   * Returns the raw attribute with no derived fallback, so this can be null, and the amount column
   * then gets a null column name.
   */
  public String getAmountColumnName() {
    return getAttributeValue(AMOUNT_COLUMNNAME);
  }

  public String getCurrencyName() {
    return _currencyName.get();
  }

  public String getCurrencyColumnName() {
    return getAttributeValue(CURRENCY_COLUMNNAME);
  }

  static public String getClassDescription() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "monetaryamount";
  }

  public String getRef() {
    return null;
  }

  @Override
  public MetadataGenerator getGeneratorForStage(Stage stage) {
    switch (stage) {
      case FIELD:
        return new FlattenedColumnsGenerator();
      default: return null;
    }
  }

  /**
   * Runs when the loader reaches the FIELD stage and triggers the lazy building of both columns if
   * it has not yet happened.
   */
  private class FlattenedColumnsGenerator implements MetadataGenerator {

    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
      // Always returns two sources, amount first and then currency, both parented to this field's
      // parent and both tagged as data-model sources; the entity loader argument is not used.
      List<XMLSource> retVal = new ArrayList<XMLSource>(2);

      ColumnNode amountNode = getAmountNode();
      retVal.add(new InMemoryXMLSource("Auto-generated MonetaryAmount field", amountNode, getParent(), XMLSourceType.DATAMODEL));
      TypekeyNode currencyNode = getCurrencyNode();
      retVal.add(new InMemoryXMLSource("Auto-generated MonetaryAmount field", currencyNode, getParent(), XMLSourceType.DATAMODEL));

      return retVal;
    }
  }

  public ColumnNode getAmountNode() {
    return _amountNode.get();
  }

  public TypekeyNode getCurrencyNode() {
    return _currencyNode.get();
  }

  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
    return null;
  }

  /**
   * Unset soapnullok falls back to nullok; for example nullok=false with soapnullok absent gives
   * false, while soapnullok=true gives true whatever nullok is.
   */
  public boolean isSoapNullok() {
    String value = getAttributeValue(SOAPNULLOK);
    return value == null ? isNullok() : Boolean.valueOf(value);
  }

  /**
   * Histograms belong to the generated columns, so this field itself always reports false; the
   * column flags are in isCreateAmountHistogram and isCreateCurrencyHistogram.
   */
  @Override
  public boolean isCreateHistogram() {
    return false;
  }

  public boolean isScaleable() {
    return Boolean.valueOf(getAttributeValue(SCALABLE));
  }

  @Override
  public boolean isNullok() {
    return Boolean.valueOf(getAttributeValue(NULLOK));
  }

  @Override
  public boolean isOverwrittenInStagingTable() {
    return Boolean.valueOf(getAttributeValue(OVERWRITTEN_IN_STAGING_TABLE));
  }

  /**
   * Always false for this field whatever the loadable attribute says; that attribute is copied
   * onto the two generated columns instead.
   */
  @Override
  public boolean isLoadable() {
    return false;
  }

  @Override
  public boolean isLoadedByCallback() {
    return false;
  }

  @Override
  public IType getFieldType() {
    return TypeSystem.get(MonetaryAmount.class);
  }

  @Override
  public void setGetterScriptability(ScriptabilityType scriptabilityType) {
    // Stores the enum name so that getGetterScriptability can parse it back with valueOf.
    setAttributeValue(GETTER_SCRIPTABILITY, scriptabilityType.name());    
  }

  @Override
  public void setSetterScriptability(ScriptabilityType scriptabilityType) {
    setAttributeValue(SETTER_SCRIPTABILITY, scriptabilityType.name());    
  }

  @Override
  public boolean isExportable() {
    return Boolean.valueOf(getAttributeValue(EXPORTABLE));
  }

  @Override
  public ScriptabilityType getGetterScriptability() {
    // Parses the stored name; the all default means an absent attribute still parses.
    return ScriptabilityType.valueOf(getAttributeValue(GETTER_SCRIPTABILITY));
  }

  @Override
  public ScriptabilityType getSetterScriptability() {
    return ScriptabilityType.valueOf(getAttributeValue(SETTER_SCRIPTABILITY));
  }

  @Override
  public boolean allowNullValue() {
    // Boolean.valueOf reads anything other than a case-insensitive true, including null, as false,
    // so a missing nullok means not nullable.
    return Boolean.valueOf(getAttributeValue(NULLOK));
  }

  public MonetaryAmountRange getAmountRange() {
    // Parses the stored name into the enum; the any default means an absent attribute still
    // parses.
    return MonetaryAmountRange.valueOf(getAttributeValue(AMOUNT_RANGE));
  }

  public int getScale() {
    return getIntegerValueOfAttribue(SCALE);
  }

  public int getPrecision() {
    return getIntegerValueOfAttribue(PRECISION);
  }

  /**
   * Returns -1 when the value cannot be parsed; an absent attribute also gives -1, because
   * Integer.valueOf(null) throws NumberFormatException. For example scale="2" gives 2 and an unset
   * scale gives -1.
   */
  private int getIntegerValueOfAttribue(XMLAttributeDeclaration attrib) {
    int retVal = -1;
    try {
      retVal = Integer.valueOf(getAttributeValue(attrib));
    } catch (NumberFormatException nfe) {
    }
    return retVal;
  }

  public boolean isScaleSet() {
    return isAttribSet(SCALE);
  }

  public boolean isPrecisionSet() {
    return isAttribSet(PRECISION);
  }

  /**
   * True only for a non-null, non-empty value; the value does not have to be a valid number, so a
   * non-numeric scale counts as set even though getScale returns -1.
   */
  private boolean isAttribSet(XMLAttributeDeclaration attribToCheck) {
    boolean retVal = true;
    String attributeValue = getAttributeValue(attribToCheck);
    if(attributeValue == null || attributeValue.isEmpty()) {
      retVal = false;
    }
    return retVal;
  }

  public boolean isCreateAmountHistogram() {
    // The shared createhistogram flag or the amount-only flag turns this on; for example
    // createhistogram=true with createAmountHistogram=false still gives true.
    return Boolean.valueOf(getAttributeValue(CREATEHISTOGRAM)) || Boolean.valueOf(getAttributeValue(CREATE_AMOUNT_HISTOGRAM));
  }

  public boolean isCreateCurrencyHistogram() {
    return Boolean.valueOf(getAttributeValue(CREATEHISTOGRAM)) || Boolean.valueOf(getAttributeValue(CREATE_CURRENCY_HISTOGRAM));
  }

}
