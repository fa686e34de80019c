/*
 * Builds the child widget configs for a date criterion before compilation, binding each child to a
 * property of the criterion's value expression. Two setters decide whether a search-type selector
 * and a chosen-option range are added. The range choice and the direct choice are always added.
 * Each choice is bound to the date search type and keyed to one type code, and its inputs are
 * available only while the search type equals that code.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.custom.DateCriterionChoice;
import com.elnovio.pl.system.gosu.entity.tl.DateSearchType;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.detailview.ChoiceWidget;
import com.elnovio.pl.web.detailview.ChoiceWidgetConfig;
import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.detailview.inputs.InputWidgetConfig;

import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;

public class DateCriterionChoiceValueWidgetConfig extends ValueWidgetConfig {

  /**
   * Each path is a dot followed by the property name, so that appending it to the base expression
   * gives a member access on the criterion value.
   */
  private final String CHOSEN_OPTION_PATH = "." + DateCriterionChoice.CHOSENOPTION_PROP.get().getName();
  private final String DATE_SEARCH_TYPE_PATH = "." + DateCriterionChoice.DATESEARCHTYPE_PROP.get().getName();
  private final String DATE_RANGE_CHOICE_PATH = "." + DateCriterionChoice.DATERANGECHOICE_PROP.get().getName();
  private final String START_DATE_PATH = "." + DateCriterionChoice.STARTDATE_PROP.get().getName();
  private final String END_DATE_PATH = "." + DateCriterionChoice.ENDDATE_PROP.get().getName();
  /**
   * Runs during construction, because it is a field initializer. If DateCriterionChoice has no
   * property called Options, building this config throws IllegalStateException.
   */
  private final String OPTIONS_PATH = "." + verifyProperty(DateCriterionChoice.TYPE.get(), "Options");
  private boolean _searchTypeVisible;
  private boolean _chosenOptionVisible;

  /**
   * Set the searchTypeVisible value
   */
  public void setSearchTypeVisible(boolean searchTypeVisible) {
    _searchTypeVisible = searchTypeVisible;
  }

  /**
   * Set the chosen option visible value
   */
  public void setChosenOptionVisible(boolean chosenOptionVisible) {
    _chosenOptionVisible = chosenOptionVisible;
  }

  @Override
  protected void onPrecompile() {
    super.onPrecompile();

    // Reads the flag at precompile time, so setSearchTypeVisible must be called before
    // onPrecompile to have any effect.
    if (isSearchTypeVisible()) {
      // SEARCH TYPE
      TypeKeyValueWidgetConfig dcChoiceType = new TypeKeyValueWidgetConfig();
      dcChoiceType.setValue(concatBaseExpressionWith(DATE_SEARCH_TYPE_PATH));
      dcChoiceType.setId(getId() + "DateSearchType");
      dcChoiceType.markImplicitId();
      dcChoiceType.setEditable(getEditable());
      dcChoiceType.setElementClass(TypeKeyValueWidget.class);
      dcChoiceType.setFileNameAndLineNumber(getFileAndLineNumber());
      addChild(dcChoiceType);
    }

    if (isChosenOptionVisible()) {
      // OPTION CHOICE
      ExpressionRangeValueWidgetConfig chosenOpt = new ExpressionRangeValueWidgetConfig();
      chosenOpt.setValueRange(concatBaseExpressionWith(OPTIONS_PATH));
      // The option label is an expression that passes each option VALUE to the display-key lookup
      // for its text.
      chosenOpt.setOptionLabel("gw.api.domain.DisplayKey.getDisplayKeyValue(VALUE)");
      chosenOpt.setValue(concatBaseExpressionWith(CHOSEN_OPTION_PATH));
      chosenOpt.setId(getId() + "ChosenOption");
      chosenOpt.markImplicitId();
      chosenOpt.setEditable(getEditable());
      chosenOpt.setElementClass(ExpressionRangeValueWidget.class);
      chosenOpt.setFileNameAndLineNumber(getFileAndLineNumber());
      addChild(chosenOpt);
    }
    // RANGE CHOICE
    ChoiceWidgetConfig rangeChoice = new ChoiceWidgetConfig();
    rangeChoice.setValue(concatBaseExpressionWith(DATE_SEARCH_TYPE_PATH));
    // The option is written as a quoted string literal of the FROMLIST type code, for use in the
    // generated expression. The direct choice below does the same with ENTEREDRANGE, so the two
    // choices share the same value binding but each one matches a different code.
    rangeChoice.setOption("\"" + DateSearchType.TC_FROMLIST.get().getCode() + "\"");
    rangeChoice.setElementClass(ChoiceWidget.class);
    rangeChoice.setId(getId() + "RangeChoice");
    rangeChoice.markImplicitId();
    rangeChoice.setEditable(getEditable());

    TypeKeyValueWidgetConfig rangeValuesValueConfig = new TypeKeyValueWidgetConfig();
    rangeValuesValueConfig.setNoneSelectedLabel("displaykey." + PLDisplayKeys.Java_Select_Any.getTag());
    rangeValuesValueConfig.setElementClass(TypeKeyValueWidget.class);
    rangeValuesValueConfig.setEditable(this.getEditable());
    rangeValuesValueConfig.setRequired(false);

    // The type-key value config is wrapped in an input config, which supplies the label and the
    // availability binding. No search type is required, and the empty choice shows the Select Any
    // display key.
    InputWidgetConfig rangeValues = new InputWidgetConfig(TypeKeyValueWidget.class, rangeValuesValueConfig);
    rangeValues.setValue(concatBaseExpressionWith(DATE_RANGE_CHOICE_PATH));
    rangeValues.setLabel(PLDisplayKeys.Java_Search_Date_Since);
    // The range value can be used only while the criterion's DateSearchType equals the FROMLIST
    // code.
    rangeValues.setAvailable(generateEditableStatement(DateSearchType.TC_FROMLIST.get()));
    rangeValues.setElementClass(InputWidget.class);
    rangeValues.setId(getId() + "RangeValue");

    rangeChoice.addChild(rangeValues);
    addChild(rangeChoice);

    // DIRECT CHOICE
    ChoiceWidgetConfig directChoice = new ChoiceWidgetConfig();
    directChoice.setEditable(getEditable());
    directChoice.setValue(concatBaseExpressionWith(DATE_SEARCH_TYPE_PATH));
    directChoice.setOption("\"" + DateSearchType.TC_ENTEREDRANGE.get().getCode() + "\"");
    directChoice.setElementClass(ChoiceWidget.class);
    directChoice.setId(getId() + "DirectChoice");
    directChoice.markImplicitId();

    // DIRECT START DATE and END DATE
    InputWidgetConfig startDate = new InputWidgetConfig(DateValueWidget.class);
    startDate.setElementClass(InputWidget.class);
    startDate.setEditable(getEditable());
    startDate.setLabel(PLDisplayKeys.Java_Search_Date_From);
    startDate.setValue(concatBaseExpressionWith(START_DATE_PATH));
    startDate.setAvailable(generateEditableStatement(DateSearchType.TC_ENTEREDRANGE.get()));
    startDate.setId(getId() + "StartDate");
    // The explicit indexes place the start date first and the end date second among the direct
    // choice's children.
    directChoice.addChild(0, startDate);

    InputWidgetConfig endDate = new InputWidgetConfig(DateValueWidget.class);
    endDate.setLabel(PLDisplayKeys.Java_Search_Date_To);
    endDate.setEditable(getEditable());
    endDate.setValue(concatBaseExpressionWith(END_DATE_PATH));
    endDate.setAvailable(generateEditableStatement(DateSearchType.TC_ENTEREDRANGE.get()));
    endDate.setElementClass(InputWidget.class);
    endDate.setId(getId() + "EndDate");
    directChoice.addChild(1, endDate);

    addChild(directChoice);
  }

  private String concatBaseExpressionWith(String expr) {
    return getBaseExpression() + expr;
  }
  
  /**
   * Returns an empty string when there is no value expression, so each generated path then begins
   * with its dot alone.
   */
  private String getBaseExpression() {
    BaseMethodCall value = getValueExpression();
    return value == null ? "" : value.getCodeString();
  }

  /**
   * If the base expression is x, this returns x.DateSearchType == "code", with the type code
   * quoted. The result becomes the availability condition for an input.
   */
  private String generateEditableStatement(DateSearchType dateSearchType) {
    return concatBaseExpressionWith(".DateSearchType == \"" + dateSearchType.getCode() + "\"");
  }


  public boolean isSearchTypeVisible() {
    return _searchTypeVisible;
  }

  public boolean isChosenOptionVisible() {
    return _chosenOptionVisible;
  }

  /* verifies that the given IEntityType has a property of the given name */
  private String verifyProperty(IEntityType type, String propertyName) {
    // Only the property name is returned after the check. The type info is used just to confirm
    // that the property exists.
    IPropertyInfo propertyInfo = type.getTypeInfo().getProperty(propertyName);
    if (propertyInfo == null) {
      throw new IllegalStateException("Type " + type + " does not have a property called " + propertyName);
    }
    return propertyName;
  }
}
