/*
 * Converts exported CSV rows into an XML document under an import root, writing one entity element
 * per accepted data row and one child per non-empty field. Column 3 of each row sets its role: the
 * text entityid marks a heading whose fourth and later columns name the properties for following
 * data rows, an empty value makes the row ignored, and any other value is the public id of a data
 * row for the entity named in column 1, filtered by the data-set number in column 2. Each field is
 * resolved against the entity type's properties and written as text for columns and typekeys, as a
 * public-id reference for links, or as nested elements for arrays parsed from a bracketed syntax.
 * Per-line state sits in instance fields set by handleCsvLine and read by every helper, so one
 * instance handles one conversion at a time. Problems go to an ErrorHandler, which logs them and
 * throws unless told to ignore them.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.csv.CSVParser;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.xml.XMLWriter;
import gw.xml.XMLWriterFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Convert format of exported CSV data into format suitable for XmlBeanImporter.
 */
public class CsvToXml {
  /**
   * Error codes 0 through 12 are the only values getErrorMessage accepts; any other code makes it
   * throw instead of reporting the intended message.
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
  /**
   * Column-3 value that turns a line into a heading; compared case-sensitively with equals.
   */
  static final String ENTITY_ID = "entityid";
  static final String PUBLIC_ID = "public-id";
  static final String STRING_TYPE = "string";
  /**
   * Line states are set from column 3 in handleCsvLine and read by handleEntityIdField and
   * handleCsvData to decide what each later column means.
   */
  static final int STATE_IGNORE_LINE = 0;
  static final int STATE_LINE_IS_HEADING = 1;
  static final int STATE_LINE_IS_DATA = 2;
  private static final LoggerCategory logger = PLLoggerCategory.IMPORT;

  /**
   * Every error is logged at info level first, then either swallowed or thrown as a
   * RuntimeException that aborts the whole conversion; the protected overloads only format
   * location details into the message.
   */
  public static class ErrorHandler {
    protected boolean _ignoreNullConstraintViolations = false;
    protected boolean _ignoreAllErrors = false;

    private void error(final int errorCode, final String detail) {
      final String errorMessage = getErrorMessage( errorCode ) + detail;
      logger.info( errorMessage );
      // Ignoring null-constraint violations swallows only NULL_FIELD_ERROR, while ignoring all
      // errors swallows every code; after a swallowed error the caller continues with its
      // fallback, such as skipping the field or the rest of the line.
      if (_ignoreAllErrors || (_ignoreNullConstraintViolations && errorCode == NULL_FIELD_ERROR))
        return;
      throw new RuntimeException( errorMessage );
    }

    public void setIgnoreNullConstraintViolations(final boolean ignoreNullConstraintViolations) {
      _ignoreNullConstraintViolations = ignoreNullConstraintViolations;
    }

    public void setIgnoreAllErrors(final boolean ignoreAllErrors) {
      _ignoreAllErrors = ignoreAllErrors;
    }

    private String getErrorMessage(final int errorCode) {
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
        default:
          throw new RuntimeException( "Unexpected error code " + errorCode );
      }
    }

    // Simplest useful format. Give error message plus line number.
    protected void error(final int errorCode, final int _lineNo) {
      error( errorCode, " at line number " + _lineNo );
    }

    // When we  have the entity but not the entityID
    protected void error(final int errorCode, final int lineNo, final String entityName) {
      error( errorCode, " on entity '" + entityName + "' at line number " + lineNo );
    }

    // When we have both the entity and the entity id
    protected void error(final int errorCode, final int lineNo, final int pos, final String entityName, final String entityId) {
      error( errorCode, " on entity '" + entityName + "' with ID '" + entityId + "' at line number " + lineNo + ", field number " + pos );
    }

    // When we have both the field of the entity that had a problem plus the entity and the entity id
    protected void error(final int errorCode, final int lineNo, final int pos, final String field, final String entityName, final String entityId) {
      error( errorCode, " on field '" + field + "' of entity '" + entityName + "' with ID '" + entityId + "' at line number " + lineNo + ", field number " + pos );
    }

    // When we have both the field of the entity that had a problem plus the entity and the entity id
    protected void error(final int errorCode, final int _lineNo, final String field, final String entityName, final String entityId) {
      error( errorCode, " on field '" + field + "' of entity '" + entityName + "' with ID '" + entityId + "' at line number " + _lineNo );
    }

  }

  /**
   * Replaced wholesale by setErrorHandler, so ignore flags set through this class's setters must
   * be applied after any replacement or they stay on the discarded handler.
   */
  private ErrorHandler _errorHandler = new ErrorHandler();
  private List<String> _fieldsOfLatestHeadingLine = null; //records order of fields of entities
  private Map<IEntityTypeInternal, List<IEntityPropInfoInternal>> _typesToRequiredProperties //records properties that should be supplied for an entity to avoid NULL FK errors
      = new HashMap<IEntityTypeInternal, List<IEntityPropInfoInternal>>();
  /**
   * Column 3 of the current line, written as the public-id attribute of its entity element and
   * quoted in error messages.
   */
  private String _idOfEntityOnCurrentLine;
  /**
   * Column 1 of the current line, resolved to an entity type in beginEntity and quoted in error
   * messages.
   */
  private String _nameOfEntityOnCurrentLine;
  /**
   * 1-based column being parsed; data columns map to heading entries at index _columnNo - 4.
   */
  private int _columnNo;
  /**
   * Highest data-set number accepted; it starts at 0, so until setDataSet is called only lines
   * whose column 2 is blank or at most 0 are converted, and a negative value disables the filter.
   */
  private int _dataSet;
  /**
   * 1-based count of lines read, including headings and ignored lines, used only in error
   * messages.
   */
  private int _lineNo;
  private int _stateOfCurrentLine;
  private final XMLWriterFactory _writerFactory = new XMLWriterFactory();
  /**
   * Created anew by each csvToXml call; every handle method writes to it.
   */
  private XMLWriter _writer;

  public CsvToXml() {
    // Output is pretty-printed with two-space indentation unless setPrettyPrint(false) is called
    // before csvToXml creates its writer.
    _writerFactory.setPretty( true );
    _writerFactory.setIndent( "  " );
  }

  public void csvToXml(final CSVParser parser, final OutputStream output)
      throws IOException {
    // The import root must be opened before any line is handled and closed after, since every
    // entity element written for a line is its child; finish then completes the document.
    _writer = _writerFactory.newXMLWriter( output );
    _writer.startElement( "import" );
    handleCsvLines( parser );
    _writer.endElement();
    _writer.finish();
  }

  public void setDataSet(final int dataSet) {
    _dataSet = dataSet;
  }

  public void setErrorHandler(final ErrorHandler eh) {
    _errorHandler = eh;
  }

  /**
   * Delegates to the current handler, so a later setErrorHandler call discards this setting.
   */
  public void setIgnoreAllErrors(final boolean ignoreAllErrors) {
    _errorHandler.setIgnoreAllErrors( ignoreAllErrors );
  }

  public void setIgnoreNullConstraintViolations(final boolean ignoreNullConstraintViolations) {
    _errorHandler.setIgnoreNullConstraintViolations( ignoreNullConstraintViolations );
  }

  public void setPrettyPrint(final boolean pretty) {
    _writerFactory.setPretty( pretty );
  }

  // post-condition: xml file has the <TYPE> tag written for this entity (the catch is that we don't know what the
  //   end tag will be because we don't know the scope of this entity)
  // return: the entityType that we're starting to look at or null if no entity found
  IEntityTypeInternal beginEntity() throws IOException {
    final IEntityTypeInternal entityOnCurrentLine = (IEntityTypeInternal) TypeSystem.getByFullNameIfValid( EntityUtil.getEntityTypeName( _nameOfEntityOnCurrentLine ) );
    // An unknown entity name reports UNKNOWN_ENTITY_ERROR and, if that error is ignored, returns
    // null so handleCsvLine drops the rest of the line.
    if ((IEntityType) TypeSystem.getByFullNameIfValid( EntityUtil.getEntityTypeName( _nameOfEntityOnCurrentLine ) ) == null) {
      _errorHandler.error( UNKNOWN_ENTITY_ERROR, _lineNo, 1, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
      return null;
    }
    // Only the start tag is written here; handleCsvLine closes it after the last column, so every
    // property element of the line nests inside it.
    _writer.startElement( entityOnCurrentLine.getRelativeName() );
    _writer.addAttribute( PUBLIC_ID, _idOfEntityOnCurrentLine );
    return entityOnCurrentLine;
  }

  /**
   * Scans the type's entity properties once and caches those needing a user-supplied value.
   * Callers remove entries as fields are filled, so they work on a copy; removing from the cached
   * list would make later lines of the same type skip their null checks.
   */
  List<IEntityPropInfoInternal> getRequiredProperties(final IEntityTypeInternal type) {
    List<IEntityPropInfoInternal> requiredProperties = _typesToRequiredProperties.get( type );
    if (requiredProperties == null) {
      requiredProperties = new ArrayList<IEntityPropInfoInternal>();
      final Iterator<IEntityPropInfoInternal> propertiesIterator = type.getEntityProperties();
      while (propertiesIterator.hasNext()) {
        final IEntityPropInfoInternal prop = propertiesIterator.next();
        if (prop.requiresUserSuppliedValue()) { //property must be set by user to avoid NULL FK
          requiredProperties.add( prop );
        }
      }
      _typesToRequiredProperties.put( type, requiredProperties );
    }
    return requiredProperties;
  }

  // precondition: property is an array
  // field contains string like: ENTITY[ property|item value 2, item value 2, ...]
  void handleArrayField(final IEntityPropertyInfo property, final String propertyName, final String field)
      throws IOException {
    final IArrayPropertyInfo arrayProperty = property.asArray();
    final IEntityTypeInternal arrayEntity = (IEntityTypeInternal) arrayProperty.getAssociatedProperty().getOwnersType();
    // This copy is shared by all entries of the array field, so a property supplied in any one
    // entry counts as supplied for all of them.
    final List<IEntityPropInfoInternal> arrayEntityPropertiesThatRemainToBePopulated = new ArrayList<IEntityPropInfoInternal>( getRequiredProperties( arrayEntity ) );
    arrayEntityPropertiesThatRemainToBePopulated.remove( arrayProperty.getAssociatedProperty() ); //fk back to owner will be set automatically
    // Style is chosen by which delimiter comes first: in 'Contact|string[a,b]' the pipe at index 7
    // precedes the bracket at 14, so it is old style, while no pipe or a pipe after the bracket
    // means new style. A field with no bracket is rejected.
    final int pipeIndex = field.indexOf( '|' );
    final int bracketIndex = field.indexOf( '[' );
    final boolean newStyle;
    if (pipeIndex < 0) { //field does not contain '|', so new style
      if (bracketIndex < 0) { //field does not contain '[', so not valid for any style of array
        _errorHandler.error( ARRAY_FORMAT_ERROR, _lineNo, _columnNo, field, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
        return;
      }
      newStyle = true;
    } else {
      if (bracketIndex < 0) { //field does not contain '[', so not valid for any style of array
        _errorHandler.error( ARRAY_FORMAT_ERROR, _lineNo, _columnNo, field, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
        return;
      }
      newStyle = bracketIndex < pipeIndex; //if the '|' is to the right of the '[', it's the new style
    }
    //we should get to this point and have a good field with either XX| or XX[ where XX is the array entity name.
    _writer.startElement( propertyName );
    if (newStyle) {
      handleNewStyleArrayField( field, bracketIndex, arrayEntity, arrayEntityPropertiesThatRemainToBePopulated );
    } else {
      handleOldStyleArrayField( field, pipeIndex, bracketIndex, arrayEntity, arrayEntityPropertiesThatRemainToBePopulated );
    }
    // Think about null constraint violations
    for (final Iterator missingPropIterator = arrayEntityPropertiesThatRemainToBePopulated.iterator(); missingPropIterator.hasNext();) {
      final IEntityPropertyInfo missingProp = (IEntityPropInfoInternal) missingPropIterator.next();
      _errorHandler.error( NULL_FIELD_ERROR, _lineNo, _columnNo, missingProp.getName(), _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
    }
    _writer.endElement();
  }

  // precondition: property is a column or typekey
  void handleColumnOrTypekeyField(final String propertyName, final String field)
      throws IOException {
    // Writes the field text as the element body; when called from handleOneField the text has
    // already been normalized by fixCaseOfBooleansAndTypelists.
    _writer.startElement( propertyName );
    _writer.addText( field );
    _writer.endElement();
  }

  void handleCsvData(final String field, final IEntityType type, final List<IEntityPropInfoInternal> propertiesThatMustBePopulated)
      throws IOException {
    // Applies to columns 4 and beyond: heading lines collect names, ignored lines drop everything,
    // and data lines turn each value into a property element.
    switch (_stateOfCurrentLine) {
      case STATE_IGNORE_LINE:
        return;
      case STATE_LINE_IS_HEADING:
        _fieldsOfLatestHeadingLine.add( field ); //record field name for use with subsequent data set
        return;
      case STATE_LINE_IS_DATA:
        final String propertyName;
        try {
          // Column 4 maps to the first heading name; after heading 'Contact,0,entityid,Name,Age',
          // data line 'Contact,0,c1,Bob,3' sends Bob to Name and 3 to Age. The heading applies to
          // any later data line, whatever entity column 1 names.
          propertyName = _fieldsOfLatestHeadingLine.get( _columnNo - 4 ); //look up field name from latest heading line
        } catch (IndexOutOfBoundsException e) {
          // A column past the last heading name is dropped silently when empty and reported as
          // NO_HEADING_FOUND otherwise.
          if (field.length() > 0) { //field is too far to right
            _errorHandler.error( NO_HEADING_FOUND, _lineNo, _columnNo, field, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
          }
          return;
        }
        // Top-level fields may be arrays as well as columns, typekeys or links.
        handleOneField( type, propertyName, field, true, true, propertiesThatMustBePopulated );
        return;
      default:
        throw new RuntimeException( "Unexpected state " + _stateOfCurrentLine );
    }
  }

  // handles one line on a csv file
  void handleCsvLine(final CSVParser parser) throws IOException {
    // The state starts as ignore, so a line with fewer than three columns writes nothing; only
    // column 3 sets the real state.
    _stateOfCurrentLine = STATE_IGNORE_LINE;
    parser.nextLine();
    IEntityTypeInternal type = null;
    List<IEntityPropInfoInternal> propertiesThatMustBePopulated = null;
    String dataSetField = null;
    String field;
    // Columns are numbered from 1 in the shared _columnNo, so helpers and error messages see the
    // current position.
    for (_columnNo = 1; parser.hasMoreValues(); ++_columnNo) {
      field = parser.nextString();
      switch (_columnNo) {
        case 1:
          _nameOfEntityOnCurrentLine = field;
          break;
        case 2:
          dataSetField = field;
          break;
        case 3:
          if (ENTITY_ID.equals( field )) { //column 3 is "entityid"
            _stateOfCurrentLine = STATE_LINE_IS_HEADING;
          } else if ("".equals( field )) {
            _stateOfCurrentLine = STATE_IGNORE_LINE;
          } else {
            _stateOfCurrentLine = STATE_LINE_IS_DATA;
          }
          _idOfEntityOnCurrentLine = field;
          // Only data lines are filtered by data set; a line over the limit, or one with a
          // non-numeric set number, returns before beginEntity, so no element is opened and none
          // is closed below.
          if (_stateOfCurrentLine == STATE_LINE_IS_DATA && !handleDataSetNumber( dataSetField, field )) {
            return;
          }
          // For a heading this resets the name list and returns null as expected; a null for a
          // data line means the entity could not be started, so the remaining columns are skipped.
          type = handleEntityIdField();
          if (type == null && _stateOfCurrentLine == STATE_LINE_IS_DATA) {
            return;
          }
          if (type != null) {
            // Per-line copy of the cached required list, shrunk by handleOneField as properties
            // are filled.
            propertiesThatMustBePopulated = new ArrayList<IEntityPropInfoInternal>( getRequiredProperties( type ) );
          }
          break;
        default:
          handleCsvData( field, type, propertiesThatMustBePopulated );
      }
    }
    // Whatever remains was never given a non-empty value on this line, and each one is reported as
    // NULL_FIELD_ERROR without a field number; heading and ignored lines leave the list null.
    if (propertiesThatMustBePopulated != null) {
      for (final Iterator propertyIterator = propertiesThatMustBePopulated.iterator(); propertyIterator.hasNext();) {
        final IEntityPropertyInfo prop = (IEntityPropInfoInternal) propertyIterator.next();
        _errorHandler.error( NULL_FIELD_ERROR, _lineNo, prop.getName(), _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
      }
    }
    // These two conditions hold exactly when beginEntity opened an element, so each opened element
    // is closed once.
    if (_stateOfCurrentLine == STATE_LINE_IS_DATA && type != null) {
      _writer.endElement();
    }
  }

  void handleCsvLines(final CSVParser parser)
      throws IOException {
    // _lineNo advances after every line, whatever its state, so reported numbers count heading and
    // ignored lines too.
    _lineNo = 1;
    while (parser.hasMoreLines()) {
      handleCsvLine( parser );
      ++_lineNo;
    }
  }

  /**
   * Called once per line at column 3, after the state has been set.
   */
  IEntityTypeInternal handleEntityIdField() throws IOException {
    switch (_stateOfCurrentLine) {
      case STATE_IGNORE_LINE:
        return null;
      case STATE_LINE_IS_HEADING:
        // A new heading replaces the previous one entirely; data lines always use the most recent
        // heading.
        _fieldsOfLatestHeadingLine = new ArrayList<String>(); //reset fields array
        return null;
      case STATE_LINE_IS_DATA:
        // A data line before any heading has no column names, so it is reported and the line is
        // skipped.
        if (_fieldsOfLatestHeadingLine == null) {
          _errorHandler.error( DATA_WITHOUT_LINE_HEADING, _lineNo, _columnNo, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
          return null;
        }
        return beginEntity();
      default:
        throw new RuntimeException( "Unexpected state " + _stateOfCurrentLine );
    }
  }

  // precondition: property is a foreign key
  void handleForeignKeyField(final String field, final String propertyName)
      throws IOException {
    // A value with a pipe is the deprecated form and is reordered, so '123|abc' becomes 'abc:123',
    // and only the first two pieces are used. The key is built before the error is raised, so the
    // reference is still written if errors are ignored.
    final String[] strings = field.split( "\\|" );
    final String publicKey;
    if (strings.length > 1) {
      publicKey = strings[1] + ':' + strings[0];
      _errorHandler.error( DEPRECATED_FK_FORMAT, _lineNo, _columnNo, field, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
    } else {
      publicKey = field;
    }
    _writer.startElement( propertyName );
    _writer.addAttribute( PUBLIC_ID, publicKey );
    _writer.endElement();
  }

  void handleNewStyleArrayField(final String field, final int bracketIndex, final IEntityType arrayEntity,
                                final List<IEntityPropInfoInternal> arrayEntityPropertiesToBePopulated)
      throws IOException {
    // The name before the bracket is only checked; the type's own relative name is used for every
    // entry tag.
    final String arrayEntityName = checkArrayEntityName( field, bracketIndex, arrayEntity );
    final int lastBracketIndex = field.lastIndexOf( ']' );
    if (lastBracketIndex < 0 || lastBracketIndex < bracketIndex) {
      _errorHandler.error( ARRAY_FORMAT_ERROR, _lineNo, _columnNo, field, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
      return;
    }
    // For 'Contact[[[Name|Bob],[Age|3]];[[Name|Al]]]' the content is
    // '[[Name|Bob],[Age|3]];[[Name|Al]]', split on ';' into two entries, each written as its own
    // Contact element; a ';' inside a value is split there too.
    final String[] arrayDataList = field.substring( bracketIndex + 1, lastBracketIndex ).split( ";" );
    // We allow multiple array elements in one CSV field. Process each one individually.
    for (final String arrayDataElement : arrayDataList) {
      _writer.startElement( arrayEntityName );
      handleOneElementOfNewStyleArrayField( arrayEntity, arrayEntityPropertiesToBePopulated, arrayDataElement );
      _writer.endElement();
    }
  }

  void handleOldStyleArrayField(final String field, final int pipeIndex, final int bracketIndex, final IEntityType arrayEntity,
                                final List<IEntityPropInfoInternal> arrayEntityPropertiesToBePopulated)
      throws IOException {
    // The name check ends at the pipe, and the text between the pipe and the bracket names the
    // property that every value is written to.
    final String arrayEntityName = checkArrayEntityName( field, pipeIndex, arrayEntity );
    final String type = field.substring( pipeIndex + 1, bracketIndex ); //should be "string"
    final int lastBracketIndex = field.lastIndexOf( "]" );
    if (lastBracketIndex < 0 || lastBracketIndex < bracketIndex) {
      _errorHandler.error( ARRAY_FORMAT_ERROR, _lineNo, _columnNo, field, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
      return;
    }
    // For 'Contact|string[a,b]' the property is 'string' and the values are 'a' and 'b', one
    // Contact element each. Both flags passed below are false, so only link properties are
    // accepted; a column, typekey or array property reports PROPERTY_TYPE_ERROR.
    final String[] arrayDataList = field.substring( bracketIndex + 1, lastBracketIndex ).split( "," );
    // We allow multiple array elements in one CSV field. Process each one individually.
    for (final String arrayDataElement : arrayDataList) {
      _writer.startElement( arrayEntityName );
      handleOneField( arrayEntity, type, arrayDataElement, false, false, arrayEntityPropertiesToBePopulated );
      _writer.endElement();
    }
  }

  /**
   * Parses one ';'-separated entry of a new-style array; properties are handled with arrayOk
   * false, so arrays cannot nest inside an entry.
   */
  void handleOneElementOfNewStyleArrayField(final IEntityType arrayEntity, final List<IEntityPropInfoInternal> arrayEntityPropertiesToBePopulated,
                                            final String arrayData)
      throws IOException {
    final int firstBracket = arrayData.indexOf( '[' );
    final int lastBracket = arrayData.lastIndexOf( ']' );
    if (firstBracket < 0 || lastBracket < 0 || lastBracket < firstBracket) {
      _errorHandler.error( ARRAY_DATA_FORMAT_ERROR, _lineNo, _columnNo, arrayData, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
      return;
    }
    // Entry '[[Name|Bob],[Age|3]]' loses its outer brackets to '[Name|Bob],[Age|3]', split on ','
    // into items giving Name=Bob and Age=3; an entry written '[Name|Bob]' fails because its item
    // 'Name|Bob' has no bracket.
    final String[] arrayDataFields = arrayData.substring( firstBracket + 1, lastBracket ).split( "," );
    for (final String arrayDataField : arrayDataFields) {
      final int dataPipeIndex = arrayDataField.indexOf( '|' );
      if (dataPipeIndex < 0) {
        _errorHandler.error( ARRAY_DATA_FORMAT_ERROR, _lineNo, _columnNo, arrayDataField, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
        // The first malformed item stops the rest of this entry, while the caller still processes
        // later entries.
        return;
      }
      final int dataLastBracketIndex = arrayDataField.lastIndexOf( ']' );
      final int dataFirstBracketIndex = arrayDataField.indexOf( '[' );
      if (dataLastBracketIndex < 0 || dataFirstBracketIndex < 0 || dataLastBracketIndex < dataFirstBracketIndex) {
        _errorHandler.error( ARRAY_DATA_FORMAT_ERROR, _lineNo, _columnNo, arrayDataField, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
        return;
      }
      final String arrayDataFieldPropertyName = arrayDataField.substring( dataFirstBracketIndex + 1, dataPipeIndex );
      final String arrayDataFieldValue = arrayDataField.substring( dataPipeIndex + 1, dataLastBracketIndex );
      // Single element of array field can be column,typekey,link
      handleOneField( arrayEntity, arrayDataFieldPropertyName, arrayDataFieldValue, false, true, arrayEntityPropertiesToBePopulated );
    }
  }

  void handleOneField(final IEntityType entityType, final String propertyName, String field, final boolean arrayOk, final boolean columnOrTypekeyOk,
                      final List<IEntityPropInfoInternal> propertiesThatRemainToBePopulated)
      throws IOException {
    // Empty values write nothing and leave the property in the required list, so a required
    // property left blank is reported at the end of the line or array.
    if (field.length() == 0) {
      return;
    }
    // Anything that is not an entity property, including an unknown name, is reported as
    // UNKNOWN_PROPERTY_ERROR unless the name itself is empty, in which case the value is dropped
    // silently.
    final IPropertyInfo propertyInfo = entityType.getTypeInfo().getProperty( propertyName );
    if (!(propertyInfo instanceof IEntityPropInfoInternal)) {
      if (propertyName.length() > 0 && field.length() > 0) {
        _errorHandler.error( UNKNOWN_PROPERTY_ERROR, _lineNo, _columnNo, propertyName, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
      }
      return;
    }
    final IEntityPropertyInfo property = (IEntityPropertyInfo) propertyInfo;
    // The element is named with the property's own name rather than the heading text.
    final String correctPropertyName = property.getName();
    if (field.length() != 0) { //not a null field
      propertiesThatRemainToBePopulated.remove( property ); //mark property as set to avoid NOT NULL errors
    }
    // Dispatch order matters: column and typekey are tried first when allowed, then links, then
    // arrays when allowed; anything else is a PROPERTY_TYPE_ERROR.
    if (columnOrTypekeyOk && (property.isColumn() || property.isTypekey())) {
      field = fixCaseOfBooleansAndTypelists( property, field ); //make sure case of characters is correct
      handleColumnOrTypekeyField( correctPropertyName, field );
    } else if (property.isLink()) {
      handleForeignKeyField( field, correctPropertyName );
    } else if (arrayOk && property.isArray()) {
      handleArrayField( property, correctPropertyName, field );
    } else {
      //property of unexpected type
      _errorHandler.error( PROPERTY_TYPE_ERROR, _lineNo, _columnNo, propertyName, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
    }
  }

  private String checkArrayEntityName(final String field, final int endOfArrayEntityNameIndex, final IEntityType arrayEntity) {
    // An empty supplied name, as in '[...]', is accepted without a check.
    final String suppliedArrayEntityName = field.substring( 0, endOfArrayEntityNameIndex );
    final String arrayEntityName = arrayEntity.getRelativeName();
    if (suppliedArrayEntityName.length() > 0 && !suppliedArrayEntityName.equals( arrayEntityName )) {
      _errorHandler.error( ARRAY_ENTITY_NAME_ERROR, _lineNo, _columnNo, suppliedArrayEntityName, _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
    }
    return arrayEntityName;
  }

  private String fixCaseOfBooleansAndTypelists(final IEntityPropertyInfo property, String field) {
    IType type = property.getFeatureType();
    if (type instanceof IJavaType) {
      Class cls = ((IJavaType) type).getIntrinsicClass();
      // Boolean.valueOf turns any case of 'true' into 'true' and every other text, such as 'yes',
      // into 'false'.
      if (cls == Boolean.class) {
        field = Boolean.valueOf( field ).toString();
      }
    }
    if (type instanceof ITypeList) {
      final TypeKey key = ((ITypeList) type).getTypeKey( field );
      // An unmatched code is reported; if that error is ignored, the original text is written
      // unchanged.
      if (key == null) {
        _errorHandler.error( BAD_TYPECODE, _lineNo, _columnNo, property.getName(), _nameOfEntityOnCurrentLine, _idOfEntityOnCurrentLine );
      } else {
        field = key.getCode();
      }
    }
    return field;
  }

  private boolean handleDataSetNumber(final String dataSetField, final String field) {
    // A blank column 2 means the line belongs to every data set and is always converted.
    if (dataSetField.length() > 0) {
      final int dataSetForThisLine;
      try {
        dataSetForThisLine = Integer.parseInt( dataSetField );
      } catch (NumberFormatException e) {
        _errorHandler.error( BAD_FORMAT_FOR_DATA_SET, _lineNo, _columnNo, field, _nameOfEntityOnCurrentLine );
        return false;
      }
      // With _dataSet 2, lines marked 1 or 2 are kept and a line marked 3 is skipped; a negative
      // _dataSet keeps all lines.
      if (_dataSet >= 0 && dataSetForThisLine > _dataSet) {
        return false;
      }
    }
    return true;
  }
}
