/*
 * Converts a CSV stream into an XML document rooted at an import element, with one child element
 * per data row, and checks each cell against entity type metadata. csvToXml drives handleCsvLines
 * and handleCsvLine, which read the first three columns of each row as entity name, data set and
 * id. An id of entityid makes the row a heading, whose later cells name the properties for the
 * data rows that follow it. handleOneField sends each data cell, by property kind, to writers for
 * plain values and display keys, for foreign keys, or for nested arrays in two bracketed syntaxes.
 * Progress (line, column, current entity, latest heading) lives in instance fields shared by all
 * these methods, and problems go to an ErrorHandler that logs them and, unless told to ignore
 * them, throws.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoDataInternal;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.locale.DisplayKey;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.internal.xml.XmlWriter;
import gw.internal.xml.XmlWriterFactory;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.pl.util.csv.CSVParser;
import gw.xml.XmlSerializationOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * A conversion's progress is kept in the instance fields below, so each csvToXml call reuses and
 * overwrites them.
 */
public class CsvToXml {
  /**
   * Value of the third column that marks a row as a heading rather than data.
   */
  static final String ENTITY_ID = "entityid";
  /**
   * Attribute that carries an entity's own id, and also the target key of a foreign-key element.
   */
  static final String PUBLIC_ID = "public-id";
  static final String STRING_TYPE = "string";
  /**
   * Set to "true" on any value element whose text is a display key rather than a literal.
   */
  static final String DISPLAYKEY_ATTRIBUTE = "displayKey";

  /**
   * Builds the message for each reported problem, logs it, then decides whether to throw. The
   * converter's setIgnore setters forward to whichever handler instance is installed at that
   * moment.
   */
  public static class ErrorHandler {
    protected boolean _ignoreNullConstraintViolations = false;
    protected boolean _ignoreAllErrors = false;
    /**
     * Read from the system property when the handler is constructed, and honored only when the
     * server runs in dev mode.
     */
    protected boolean _ignoreDisplayKeyErrors = Boolean.valueOf(System.getProperty("gw.admindata.ignore.displaykey.errors", "false"));

    private void error(int errorCode, String detail) {
      String errorMessage = getErrorMessage(errorCode) + detail;

      logger.info(errorMessage);

      // Throws unless one of three waivers applies: all errors are ignored; the code is
      // NULL_FIELD_ERROR while null violations are ignored; or it is a display-key code while the
      // property flag is set in dev mode. Logging happens first, so waived errors still appear at
      // info level.
      if (!_ignoreAllErrors
              && (!_ignoreNullConstraintViolations || errorCode != NULL_FIELD_ERROR)
              && !((errorCode == BAD_DISPLAYKEY || errorCode == NO_DISPLAYKEY_FOUND) && _ignoreDisplayKeyErrors && PLDependencies.getServerMode().isDev()))
      {
        throw new RuntimeException(errorMessage);
      }
    }

    public void setIgnoreNullConstraintViolations(boolean ignoreNullConstraintViolations) {
      _ignoreNullConstraintViolations = ignoreNullConstraintViolations;
    }

    public void setIgnoreAllErrors(boolean ignoreAllErrors) {
      _ignoreAllErrors = ignoreAllErrors;
    }

    /**
     * Any code without a case here throws, so a new error constant needs a matching message.
     */
    private String getErrorMessage(int errorCode) {
      switch (errorCode) {
        case ARRAY_DATA_FORMAT_ERROR:
          return "Incorrect format for array data";

        case ARRAY_ENTITY_NAME_ERROR:
          return "Array entity name is not correct";

        case ARRAY_FORMAT_ERROR:
          return "Bad format for array field";

        case DATA_WITHOUT_LINE_HEADING:
          return "Data line found without heading";

        case DEPRECATED_FK_FORMAT:
          return "Deprecated format for foreign key";

        case NO_HEADING_FOUND:
          return "Ignored data because no heading found";

        case NULL_FIELD_ERROR:
          return "Field requires a user-supplied value but none was supplied";

        case PROPERTY_TYPE_ERROR:
          return "Property is of unexpected type";

        case UNKNOWN_ENTITY_ERROR:
          return "Unknown entity";

        case UNKNOWN_PROPERTY_ERROR:
          return "Unknown property";

        case VIRTUAL_ARRAY_ERROR:
          return "Virtual arrays are not allowed as properties";

        case BAD_TYPECODE:
          return "Invalid typecode value";

        case BAD_FORMAT_FOR_DATA_SET:
          return "Data set must be a number";

        case BAD_DISPLAYKEY:
          return "Invalid displaykey field format. Sample valid displayKey field format: ${admindata.role.user.admin}";

        case NO_DISPLAYKEY_FOUND:
          return "Displaykey not found in display properties";

        default:
          throw new RuntimeException("Unexpected error code " + errorCode);
      }
    }

    protected void error(int errorCode, int _lineNo) {
      error(errorCode, " at line number " + _lineNo);
    }

    protected void error(int errorCode, int lineNo, String entityName) {
      error(errorCode, " on entity '" + entityName + "' at line number " + lineNo);
    }

    protected void error(int errorCode, int lineNo, int pos, String entityName, String entityId) {
      error(errorCode, " on entity '" + entityName + "' with ID '" + entityId + "' at line number "
              + lineNo + ", field number " + pos);
    }

    protected void error(int errorCode, int lineNo, int pos, String field, String entityName, String entityId) {
      error(errorCode, " on field '" + field + "' of entity '" + entityName + "' with ID '" + entityId
              + "' at line number " + lineNo + ", field number " + pos);
    }

    protected void error(int errorCode, int _lineNo, String field, String entityName, String entityId) {
      error(errorCode, " on field '" + field + "' of entity '" + entityName + "' with ID '" + entityId
              + "' at line number " + _lineNo);
    }
  }

  /**
   * Codes passed to ErrorHandler.error, each with a message case in getErrorMessage.
   */
  public static final int ARRAY_DATA_FORMAT_ERROR = 0;
  public static final int ARRAY_ENTITY_NAME_ERROR = 1;
  public static final int ARRAY_FORMAT_ERROR = 2;
  public static final int DATA_WITHOUT_LINE_HEADING = 3;
  public static final int DEPRECATED_FK_FORMAT = 4;
  public static final int NO_HEADING_FOUND = 5;
  public static final int NULL_FIELD_ERROR = 6;
  public static final int PROPERTY_TYPE_ERROR = 7;
  public static final int UNKNOWN_ENTITY_ERROR = 8;
  public static final int UNKNOWN_PROPERTY_ERROR = 9;
  public static final int VIRTUAL_ARRAY_ERROR = 10;
  public static final int BAD_TYPECODE = 11;
  public static final int BAD_FORMAT_FOR_DATA_SET = 12;
  public static final int BAD_DISPLAYKEY = 13;
  public static final int NO_DISPLAYKEY_FOUND = 14;

  /**
   * Line states, chosen from the third column in handleCsvLine.
   */
  static final int STATE_IGNORE_LINE = 0;
  static final int STATE_LINE_IS_HEADING = 1;
  static final int STATE_LINE_IS_DATA = 2;
  private static final Logger logger = PLLoggerCategory.IMPORT;

  /**
   * The default handler has no waivers set, so every error except the dev-mode display-key case
   * throws.
   */
  private ErrorHandler _errorHandler = new ErrorHandler();

  /**
   * Property names from the most recent heading row, indexed by column minus four. It stays null
   * until the first heading, and every data row uses it whatever entity the heading row named.
   */
  private List<String> _fieldsOfLatestHeadingLine = null;
  /**
   * Per-type cache for getRequiredProperties. Callers copy the cached lists before removing
   * entries from them.
   */
  private final Map<IEntityTypeInternal, List<IEntityPropInfoInternal>> _typesToRequiredProperties = new HashMap<>();

  /**
   * Id and name of the current row, used in error messages and, for the name, to resolve the
   * entity type.
   */
  private String _idOfEntityOnCurrentLine;
  private String _nameOfEntityOnCurrentLine;
  /**
   * 1-based column of the cell being handled. It stays at the current column while nested array
   * content is processed, so those errors report the outer cell.
   */
  private int _columnNo;
  /**
   * Highest data set to import. It defaults to 0, so rows tagged 1 or higher are skipped unless
   * this is raised or made negative.
   */
  private int _dataSet;
  /**
   * Counts every parsed row from 1, including ignored and heading rows.
   */
  private int _lineNo;
  private int _stateOfCurrentLine;
  private final XmlSerializationOptions _options = new XmlSerializationOptions();

  /**
   * Created by csvToXml and used by every writing method, which expect it to be positioned inside
   * the current element.
   */
  private XmlWriter _writer;

  /**
   * Matches a whole trimmed value of the form ${name}, where the name is word characters and dots,
   * and captures the name.
   */
  private static final Pattern displayKeyPattern = Pattern.compile("\\$\\{((?:\\w|\\.)+)\\}");

  /**
   * Wraps all rows in one import element. Rows are written as children while parsing, so an
   * exception thrown part way leaves the document unfinished.
   */
  public void csvToXml(CSVParser parser, OutputStream output) throws IOException {

    _writer = XmlWriterFactory.newDefaultXmlWriter(output, _options);
    _writer.startElement("import");
    handleCsvLines(parser);
    _writer.endElement();
    _writer.finish();
  }

  /**
   * A negative value disables data-set filtering.
   */
  public void setDataSet(int dataSet) {
    _dataSet = dataSet;
  }

  /**
   * Replaces the handler, so ignore settings made earlier through this converter are lost unless
   * the new handler carries them.
   */
  public void setErrorHandler(ErrorHandler errorHandler) {
    _errorHandler = errorHandler;
  }

  public void setIgnoreAllErrors(boolean ignoreAllErrors) {
    _errorHandler.setIgnoreAllErrors(ignoreAllErrors);
  }

  public void setIgnoreNullConstraintViolations(boolean ignoreNullConstraintViolations) {
    _errorHandler.setIgnoreNullConstraintViolations(ignoreNullConstraintViolations);
  }

  /**
   * The options object is handed to the writer when csvToXml creates it.
   */
  public void setPrettyPrint(boolean prettyPrint) {
    _options.setPretty(prettyPrint);
  }

  /**
   * Opens the row's entity element with its public-id attribute and leaves it open. handleCsvLine
   * closes it after the last cell. Returns null after reporting an unknown entity name, which
   * makes the caller skip the row.
   */
  IEntityTypeInternal beginEntity() throws IOException {
    IEntityTypeInternal entityOnCurrentLine = InternalMethods.asIEntityTypeInternal((IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(_nameOfEntityOnCurrentLine)));
    if (TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(_nameOfEntityOnCurrentLine)) == null) {
      _errorHandler.error(UNKNOWN_ENTITY_ERROR, _lineNo, 1, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
      return null;
    } else {
      _writer.startElement(entityOnCurrentLine.getRelativeName());
      _writer.addAttribute(PUBLIC_ID, _idOfEntityOnCurrentLine);
    }

    return entityOnCurrentLine;
  }

  /**
   * Lists the properties that require a user-supplied value, computing them once per type.
   * handleCsvLine and handleArrayField copy the list and remove each property as a non-empty value
   * fills it, then report whatever remains.
   */
  List<IEntityPropInfoInternal> getRequiredProperties(IEntityTypeInternal type) {
    List<IEntityPropInfoInternal> requiredProperties = _typesToRequiredProperties.get(type);

    if (requiredProperties == null) {
      requiredProperties = new ArrayList<>();

      Iterator<? extends IEntityPropertyInfo> propertiesIterator = type.getEntityProperties();

      while (propertiesIterator.hasNext()) {
        IEntityPropInfoInternal prop = InternalMethods.asIEntityPropInfoInternal(propertiesIterator.next());

        if (prop.requiresUserSuppliedValue()) {
          requiredProperties.add(prop);
        }
      }

      _typesToRequiredProperties.put(type, requiredProperties);
    }

    return requiredProperties;
  }

  /**
   * Writes one array property whose elements are entities of the type that owns the array's
   * associated property. That associated property is dropped from the required list, so it is not
   * reported as missing for the nested elements.
   */
  void handleArrayField(IEntityPropertyInfo property, String propertyName, String field) throws IOException {
    IArrayPropertyInfo arrayProperty = InternalMethods.asIEntityPropInfoInternal(property).asArray();
    IEntityTypeInternal arrayEntity = InternalMethods.asIEntityTypeInternal(((IQueryablePropertyInfoDataInternal) InternalMethods.asIArrayPropInfoInternal(arrayProperty)
            .getAssociatedProperty()).getOwnersType_Entity());
    List<IEntityPropInfoInternal> arrayEntityPropertiesThatRemainToBePopulated =
            new ArrayList<>(getRequiredProperties(arrayEntity));

    arrayEntityPropertiesThatRemainToBePopulated.remove(InternalMethods.asIArrayPropInfoInternal(arrayProperty).getAssociatedProperty());

    // A '[' is always required. With no '|' the new syntax is used. With both, the new syntax is
    // used when '[' comes first: "Child[[[Name|a]]]" is new, and "Child|Name[a,b]" is old.
    int pipeIndex = field.indexOf('|');
    int bracketIndex = field.indexOf('[');

    boolean newStyle;

    if (pipeIndex < 0) {
      if (bracketIndex < 0) {
        _errorHandler.error(ARRAY_FORMAT_ERROR, _lineNo, _columnNo, field, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
        return;
      }

      newStyle = true;
    } else {
      if (bracketIndex < 0) {
        _errorHandler.error(ARRAY_FORMAT_ERROR, _lineNo, _columnNo, field, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
        return;
      }
      newStyle = bracketIndex < pipeIndex;
    }

    _writer.startElement(propertyName);

    if (newStyle) {
      handleNewStyleArrayField(field, bracketIndex, arrayEntity, arrayEntityPropertiesThatRemainToBePopulated);
    } else {
      handleOldStyleArrayField(field, pipeIndex, bracketIndex, arrayEntity, arrayEntityPropertiesThatRemainToBePopulated);
    }

    // The remaining list is shared by all elements of the array, so a required property set in any
    // element counts as supplied, and a missing one is reported once for the whole cell.
    for (IEntityPropertyInfo missingProp : arrayEntityPropertiesThatRemainToBePopulated) {
      _errorHandler.error(NULL_FIELD_ERROR, _lineNo, _columnNo, missingProp.getName(),
              _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
    }

    _writer.endElement();
  }

  /**
   * Plain values are written as element text; values that start with "${" after trimming go
   * through the display-key path.
   */
  void handleColumnOrTypekeyOrMonetaryAmountField(String propertyName, String field) throws IOException {
    if (isDisplayKeyReference(field)) {
      handleDisplayKeyColumn(propertyName, field);
    } else {
      _writer.startElement(propertyName);
      _writer.addText(field);
      _writer.endElement();
    }
  }

  /**
   * For "  ${admindata.role.user.admin} " the trimmed text matches, so the element text is
   * "admindata.role.user.admin". For "${a b}" there is no match, so the raw text is written and
   * BAD_DISPLAYKEY is raised.
   */
  void handleDisplayKeyColumn(String propertyName, String field) throws IOException {
    _writer.startElement(propertyName);
    _writer.addAttribute(DISPLAYKEY_ATTRIBUTE, "true");

    String displayKey = getDisplayKey(field);
    if (Objects.nonNull(displayKey)) {
      _writer.addText(displayKey);

      // Also reports a key that is well formed but has no entry in the display properties.
      if (!isDisplayKeyFound(displayKey)) {
        _errorHandler.error(NO_DISPLAYKEY_FOUND, _lineNo, _columnNo, displayKey, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
      }
    } else {
      _writer.addText(field);
      _errorHandler.error(BAD_DISPLAYKEY, _lineNo, _columnNo, field, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
    }

    _writer.endElement();
  }

  /**
   * Heading rows collect property names, and data rows turn each cell into a property element.
   * Cells of ignored rows are dropped.
   */
  void handleCsvData(String field, IEntityType type, List<IEntityPropInfoInternal> propertiesThatMustBePopulated)
          throws IOException {
    switch (_stateOfCurrentLine) {
      case STATE_IGNORE_LINE:
        return;

      case STATE_LINE_IS_HEADING:
        _fieldsOfLatestHeadingLine.add(field);
        return;

      case STATE_LINE_IS_DATA:
        String propertyName;

        try {
          // Heading fields start at the fourth column, after entity name, data set and entity id.
          propertyName = _fieldsOfLatestHeadingLine.get(_columnNo - 4);
        } catch (IndexOutOfBoundsException e) {
          // Extra empty cells beyond the heading are tolerated silently; only non-empty ones are
          // reported.
          if (field.length() > 0) {
            _errorHandler.error(NO_HEADING_FOUND, _lineNo, _columnNo, field,
                    _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
          }

          return;
        }

        handleOneField(type, propertyName, field, true, true, propertiesThatMustBePopulated);
        return;

      default:
        throw new RuntimeException("Unexpected state " + _stateOfCurrentLine);
    }
  }

  /**
   * Cells are handled as they are read: columns one and two are held until column three fixes the
   * row's state, and columns four onward go to handleCsvData.
   */
  void handleCsvLine(CSVParser parser) throws IOException {
    // Reset per row so a row with fewer than three columns stays ignored.
    _stateOfCurrentLine = STATE_IGNORE_LINE;
    parser.nextLine();

    IEntityTypeInternal type = null;
    List<IEntityPropInfoInternal> propertiesThatMustBePopulated = null;
    String dataSetField = null;

    // _columnNo is a field so that nested handlers and error messages can see the current column.
    for (_columnNo = 1; parser.hasMoreValues(); ++_columnNo) {
      String field = parser.nextString();

      switch (_columnNo) {
        case 1:
          _nameOfEntityOnCurrentLine = field;
          break;

        case 2:
          dataSetField = field;
          break;

        case 3:
          // An empty id marks a comment or blank row; any other id makes the row data for that
          // entity.
          if (ENTITY_ID.equals(field)) {
            _stateOfCurrentLine = STATE_LINE_IS_HEADING;
          } else if ("".equals(field)) {
            _stateOfCurrentLine = STATE_IGNORE_LINE;
          } else {
            _stateOfCurrentLine = STATE_LINE_IS_DATA;
          }

          _idOfEntityOnCurrentLine = field;

          // If it's a data line, determine whether the data set number is higher than the number requested.
          if (_stateOfCurrentLine == STATE_LINE_IS_DATA && !handleDataSetNumber(dataSetField, field)) {
            // A row from a higher data set, or with a non-numeric data set whose error was waived,
            // writes nothing, and its remaining cells are not read by this loop.
            return;
          }

          // For data rows this opens the entity element; for heading rows it starts a fresh
          // heading list.
          type = handleEntityIdField();

          // The entity element was not opened, so the row is abandoned to keep elements balanced.
          if (type == null && _stateOfCurrentLine == STATE_LINE_IS_DATA) {
            return;
          }

          if (type != null) {
            // Required properties that are still unpopulated at the end of the line are reported there.
            propertiesThatMustBePopulated = new ArrayList<>(getRequiredProperties(type));
          }

          break;

        default:
          handleCsvData(field, type, propertiesThatMustBePopulated);
          break;
      }
    }

    // Required properties that got no non-empty cell are reported here, after the row's cells have
    // been written.
    if (propertiesThatMustBePopulated != null) {
      for (IEntityPropertyInfo prop : propertiesThatMustBePopulated) {
        _errorHandler.error(NULL_FIELD_ERROR, _lineNo, prop.getName(), _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
      }
    }

    // Closes the element opened by beginEntity; heading and ignored rows opened none.
    if (_stateOfCurrentLine == STATE_LINE_IS_DATA && type != null) {
      _writer.endElement();
    }
  }

  /**
   * _lineNo is a field so every handler can report the row being read.
   */
  void handleCsvLines(CSVParser parser) throws IOException {
    for (_lineNo = 1; parser.hasMoreLines(); ++_lineNo) {
      handleCsvLine(parser);
    }
  }

  IEntityTypeInternal handleEntityIdField() throws IOException {
    switch (_stateOfCurrentLine) {
      case STATE_IGNORE_LINE:
        return null;

      case STATE_LINE_IS_HEADING:
        _fieldsOfLatestHeadingLine = new ArrayList<>();
        return null;

      case STATE_LINE_IS_DATA:
        // Data before any heading cannot map columns to properties, so the row is reported and
        // skipped.
        if (_fieldsOfLatestHeadingLine == null) {
          _errorHandler.error(DATA_WITHOUT_LINE_HEADING, _lineNo, _columnNo,
                  _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
          return null;
        }

        return beginEntity();

      default:
        throw new RuntimeException("Unexpected state " + _stateOfCurrentLine);
    }
  }

  /**
   * Attempts to convert from deprecated foreign key format to the new <table>:<key> format. If the
   * format is already new-style does nothing. If the field is of the form "a|b" replaces it with
   * "b:a". Otherwise, does nothing.
   *
   * @param field         The field contents to be sanitized.
   * @param propertyName  The property name we're populating with this value.
   * @throws IOException
   */
  void handleForeignKeyField(String field, String propertyName) throws IOException {
    String[] strings = field.split("\\|");
    String publicKey;

    // Only the first two pieces are used, so "a|b|c" also becomes "b:a". A field with no '|' is
    // written unchanged.
    if (strings.length > 1) {
      publicKey = strings[1] + ':' + strings[0];
      _errorHandler.error(DEPRECATED_FK_FORMAT, _lineNo, _columnNo,
              field, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
    } else {
      publicKey = field;
    }

    _writer.startElement(propertyName);
    _writer.addAttribute(PUBLIC_ID, publicKey);
    _writer.endElement();
  }

  /**
   * Splits the text between the first '[' and the last ']' on ';'. Each piece becomes one element
   * of the array entity and is parsed by handleOneElementOfNewStyleArrayField.
   */
  void handleNewStyleArrayField(String field, int bracketIndex, IEntityType arrayEntity,
                                List<IEntityPropInfoInternal> arrayEntityPropertiesToBePopulated) throws IOException {
    String arrayEntityName = checkArrayEntityName(field, bracketIndex, arrayEntity);
    int lastBracketIndex = field.lastIndexOf(']');

    // A missing closing bracket is reported after the array element has been opened;
    // handleArrayField still closes it.
    if (lastBracketIndex < 0 || lastBracketIndex < bracketIndex) {
      _errorHandler.error(ARRAY_FORMAT_ERROR, _lineNo, _columnNo, field, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
      return;
    }

    // Values containing ';' would be split here, so the new syntax cannot carry them.
    String[] arrayDataList = field.substring(bracketIndex + 1, lastBracketIndex).split(";");

    for (String arrayDataElement : arrayDataList) {
      _writer.startElement(arrayEntityName);
      handleOneElementOfNewStyleArrayField(arrayEntity, arrayEntityPropertiesToBePopulated, arrayDataElement);
      _writer.endElement();
    }
  }

  /**
   * The old syntax names one property between '|' and '[', then lists comma-separated values, each
   * creating one array element. For example "Child|Name[a,b]" gives two Child elements whose Name
   * is a and b.
   */
  void handleOldStyleArrayField(String field, int pipeIndex, int bracketIndex, IEntityType arrayEntity,
                                List<IEntityPropInfoInternal> arrayEntityPropertiesToBePopulated) throws IOException {
    String arrayEntityName = checkArrayEntityName(field, pipeIndex, arrayEntity);
    String type = field.substring(pipeIndex + 1, bracketIndex);
    int lastBracketIndex = field.lastIndexOf("]");
    if (lastBracketIndex < 0 || lastBracketIndex < bracketIndex) {
      _errorHandler.error(ARRAY_FORMAT_ERROR, _lineNo, _columnNo, field, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
      return;
    }
    String[] arrayDataList = field.substring(bracketIndex + 1, lastBracketIndex).split(",");

    for (String arrayDataElement : arrayDataList) {
      _writer.startElement(arrayEntityName);
      // Column, typekey and array handling are turned off here, so only link properties are
      // written; any other kind raises PROPERTY_TYPE_ERROR.
      handleOneField(arrayEntity, type, arrayDataElement, false, false, arrayEntityPropertiesToBePopulated);
      _writer.endElement();
    }
  }

  /**
   * Expects "[[prop|value],[prop|value]]". The outer brackets are stripped, the rest is split on
   * ',', and each piece must contain a '|' and its own brackets. The first bad piece stops
   * processing of this element.
   */
  void handleOneElementOfNewStyleArrayField(IEntityType arrayEntity, List<IEntityPropInfoInternal> arrayEntityPropertiesToBePopulated,
                                            String arrayData) throws IOException {
    int firstBracket = arrayData.indexOf('[');
    int lastBracket = arrayData.lastIndexOf(']');

    if (firstBracket < 0 || lastBracket < 0 || lastBracket < firstBracket) {
      _errorHandler.error(ARRAY_DATA_FORMAT_ERROR, _lineNo, _columnNo, arrayData, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
      return;
    }

    String[] arrayDataFields = arrayData.substring(firstBracket + 1, lastBracket).split(",");

    for (String arrayDataField : arrayDataFields) {
      int dataPipeIndex = arrayDataField.indexOf('|');

      if (dataPipeIndex < 0) {
        _errorHandler.error(ARRAY_DATA_FORMAT_ERROR, _lineNo, _columnNo, arrayDataField, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
        return;
      }

      int dataLastBracketIndex = arrayDataField.lastIndexOf(']');
      int dataFirstBracketIndex = arrayDataField.indexOf('[');

      if (dataLastBracketIndex < 0 || dataFirstBracketIndex < 0 || dataLastBracketIndex < dataFirstBracketIndex) {
        _errorHandler.error(ARRAY_DATA_FORMAT_ERROR, _lineNo, _columnNo, arrayDataField, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
        return;
      }

      // In "[Name|a]" the name runs from after '[' to the first '|', giving "Name", and the value
      // runs up to the last ']', giving "a".
      String arrayDataFieldPropertyName = arrayDataField.substring(dataFirstBracketIndex + 1, dataPipeIndex);
      String arrayDataFieldValue = arrayDataField.substring(dataPipeIndex + 1, dataLastBracketIndex);

      // Nested arrays are disallowed inside elements, but plain values, typekeys and links are
      // accepted.
      handleOneField(arrayEntity, arrayDataFieldPropertyName, arrayDataFieldValue, false, true, arrayEntityPropertiesToBePopulated);
    }
  }

  /**
   * Resolves the property on the entity type and writes one element named with the property's own
   * name. The flags control whether columns, typekeys and monetary amounts, or arrays, may be
   * written in this context.
   */
  void handleOneField(IEntityType entityType, String propertyName, String field, boolean arrayOk,
                      boolean columnOrTypekeyOk, List<IEntityPropInfoInternal> propertiesThatRemainToBePopulated) throws IOException {
    // Empty cells write nothing and do not count as supplying a required property.
    if (field.length() == 0) {
      return;
    }

    IQueryablePropertyInfo propertyInfo = entityType.getTypeInfo_Entity().getProperty(propertyName);

    if (!(propertyInfo instanceof IEntityPropertyInfo)) {
      // An empty heading name with a value is skipped without an error.
      if (propertyName.length() > 0 && field.length() > 0) {
        _errorHandler.error(UNKNOWN_PROPERTY_ERROR, _lineNo, _columnNo, propertyName,
                _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
      }

      return;
    }

    IEntityPropertyInfo property = (IEntityPropertyInfo) propertyInfo;
    String correctPropertyName = property.getName();

    if (field.length() != 0) {
      propertiesThatRemainToBePopulated.remove(property);
    }

    // Column, typekey and monetary amount values are written as text after their case is
    // normalised. Links become foreign-key elements. Arrays are expanded only where arrayOk allows
    // it.
    if (columnOrTypekeyOk && (InternalMethods.asIQueryablePropertyInfoInternal(property).isColumn()
             || InternalMethods.asIQueryablePropertyInfoInternal(property).isTypekey() || (property instanceof IMonetaryAmountPropertyInfo))) {
      field = fixCaseOfBooleansAndTypelists(property, field);
      handleColumnOrTypekeyOrMonetaryAmountField(correctPropertyName, field);
    } else if (InternalMethods.asIQueryablePropertyInfoInternal(property).isLink()) {
      handleForeignKeyField(field, correctPropertyName);
    } else if (arrayOk && InternalMethods.asIQueryablePropertyInfoInternal(property).isArray()) {
      handleArrayField(property, correctPropertyName, field);
    } else {
      _errorHandler.error(PROPERTY_TYPE_ERROR, _lineNo, _columnNo, propertyName,
              _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
    }
  }

  /**
   * Returns the real array entity name. A supplied prefix may be empty, but a non-empty prefix
   * must match exactly or ARRAY_ENTITY_NAME_ERROR is raised.
   */
  private String checkArrayEntityName(String field, int endOfArrayEntityNameIndex, IEntityType arrayEntity) {
    String suppliedArrayEntityName = field.substring(0, endOfArrayEntityNameIndex);
    String arrayEntityName = arrayEntity.getRelativeName();

    if (suppliedArrayEntityName.length() > 0 && !suppliedArrayEntityName.equals(arrayEntityName)) {
      _errorHandler.error(ARRAY_ENTITY_NAME_ERROR, _lineNo, _columnNo, suppliedArrayEntityName,
              _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
    }

    return arrayEntityName;
  }

  /**
   * Boolean.valueOf makes "TRUE" into "true", and any text other than a case-insensitive "true"
   * into "false". Typelist values are replaced by the code of the key that getTypeKey returns for
   * them.
   */
  private String fixCaseOfBooleansAndTypelists(IEntityPropertyInfo property, String field) {
    IType type = property.getFeatureType();
    if (type instanceof IJavaType && ((IJavaType) type).getIntrinsicClass() == Boolean.class) {
      field = Boolean.valueOf(field).toString();
    }

    if (type instanceof ITypeList) {
      TypeKey key = ((ITypeList) type).getTypeKey(field);
      // An unknown typecode is reported, and if the error is waived the raw text is written
      // unchanged.
      if (key == null) {
        _errorHandler.error(BAD_TYPECODE, _lineNo, _columnNo, property.getName(),
                _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine);
      } else {
        field = key.getCode();
      }
    }

    return field;
  }

  /**
   * Returns false when the row must be skipped. An empty data set always imports. With _dataSet 2,
   * a row tagged "3" is skipped, while "2" and "" are imported.
   */
  private boolean handleDataSetNumber(String dataSetField, String field) {
    if (dataSetField.length() > 0) {
      int dataSetForThisLine;

      try {
        dataSetForThisLine = Integer.parseInt(dataSetField);
      } catch (NumberFormatException e) {
        // Passes the entity name and the row id to the overload that reports the entity and its
        // ID.
        _errorHandler.error(BAD_FORMAT_FOR_DATA_SET, _lineNo, _columnNo, _nameOfEntityOnCurrentLine, field);
        return false;
      }

      if (_dataSet >= 0 && dataSetForThisLine > _dataSet) {
        return false;
      }
    }

    return true;
  }

  private static boolean isDisplayKeyReference(String field) {
    return Objects.nonNull(field) && field.trim().startsWith("${");
  }

  /**
   * Returns null when the trimmed value is not exactly one ${...} reference.
   */
  private static String getDisplayKey(String field) {
    String displayKey = null;

    field = field.trim();
    Matcher matcher = displayKeyPattern.matcher(field);
    if (matcher.matches()) {
      displayKey = matcher.group(1);
    }

    return displayKey;
  }

  /**
   * Treats a lookup that returns the key text unchanged as not found.
   */
  private static boolean isDisplayKeyFound(String field) {
    return Objects.nonNull(field) && !DisplayKey.get(field).equals(field);
  }
}
