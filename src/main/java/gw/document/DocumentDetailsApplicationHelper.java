/*
 * Edits one field across one or more documents at once. getFields shows a value only when every
 * document holds it. setFields writes the value to all documents and keeps their values from
 * before the first write, per property, and restoreFields writes those back. getDocumentNames
 * builds file names from the saved name and MIME type, or from the current ones when nothing is
 * saved.
 */
package gw.document;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Document;

import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;

import java.util.HashMap;
import java.util.Map;

@PublishInGosu
public class DocumentDetailsApplicationHelper {

  protected Document[] _documents;
  protected Boolean _allFieldsEnabled = false;

  /**
   * Keyed by property name; each array lines up with _documents by index and holds the values from
   * before the first setFields for that property.
   */
  private Map<String, Object[]> _savedValuesMap = new HashMap<String, Object[]>();

  public DocumentDetailsApplicationHelper( Document[] documents) {
    _documents = documents;
    // With two or more documents the fields start disabled; with zero or one they start enabled.
    setAllFieldsEnabled( !getAllowFieldsSubset() );
  }

  public Boolean getAllowFieldsSubset() {
    return _documents != null && _documents.length > 1;
  }

  public Boolean getAllFieldsEnabled() {
    return _allFieldsEnabled;
  }

  public void setAllFieldsEnabled(Boolean allFieldsEnabled) {
    _allFieldsEnabled = allFieldsEnabled;
  }

  public Document[] getDocuments() {
    return _documents;
  }

  /**
   * Returns the value only if all documents are equal for the property; values "A","A","B" give
   * null. Null therefore also means that the documents disagree.
   */
  protected Object getFields( final IEntityPropertyInfo property ) {
    if (_documents == null || _documents.length == 0) {
      return null;
    }
    Object commonValue = _documents[0].getFieldValue(property);
    Object cmpValue = null;
    for (int i = 1; i < _documents.length; i++) {
      cmpValue = _documents[i].getFieldValue(property);
      if (commonValue == null ? cmpValue != null :
          cmpValue == null || !commonValue.equals(cmpValue)) {
        return null;
      }
    }

    return commonValue;
  }

  protected void setFields( final IEntityPropertyInfo property, final Object value) {
    if( _documents == null ) {
      return;
    }
    Object[] savedValues = null;

    String propertyName = property.getName();
    // Only the first set of a property saves values; on later calls savedValues stays null, so the
    // original values are not overwritten.
    if( !_savedValuesMap.containsKey( propertyName ) ) {
      savedValues = new Object[_documents.length];
      _savedValuesMap.put( propertyName, savedValues );
    }

    for( int i = 0; i < _documents.length; i++ ) {
      if( savedValues != null ) { // not already saved
        savedValues[i] = _documents[i].getFieldValue( property );
      }
      _documents[i].setFieldValue( property, value );
    }
  }

  /**
   * Does nothing for a property never set; the saved values stay in the map, so restoring again
   * writes the same originals.
   */
  protected void restoreFields( final IEntityPropertyInfo property) {

    Object[] savedValues = _savedValuesMap.get( property.getName() );
    if( savedValues != null ) {
      for( int i = 0 ; i < _documents.length ; i++ ) {
        _documents[i].setFieldValue( property, savedValues[i] );
      }
    }
  }

  /**
   * @return for each document: empty, filename, or filename with extension added
   */
  public String[] getDocumentNames() {
    String[] documentNames = null;

    if( _documents != null ) {
      documentNames = new String[_documents.length];

      String nameProperty = Document.NAME_PROP.getName();
      // Saved values, when present, make the names show each document's values from before fields
      // were edited.
      boolean useSavedName =  _savedValuesMap.containsKey( nameProperty );

      String typeProperty = Document.MIMETYPE_PROP.getName();
      boolean useSavedType =  _savedValuesMap.containsKey( typeProperty );

      String docName;
      String fileExt;
      String docMimeType;

      for( int i = 0 ; i < _documents.length ; i++ ) {

        if( useSavedName ) {
          docName =  (String)(_savedValuesMap.get( nameProperty )[ i ]);
        } else {
          docName = _documents[ i ].getName();
        }

        if( useSavedType ) {
          docMimeType = (String)(_savedValuesMap.get( typeProperty )[ i ]);
        } else {
          docMimeType = _documents[ i ].getMimeType();
        }

        fileExt = PLDependencies.getMimeTypeManager().getFileExtension( docMimeType );

        // Example: if the manager returns ".pdf", name "Report" gives "Report.pdf", "report.PDF"
        // stays as it is, and a null name gives ".pdf".
        if( docName == null ) {
          // special case - no name: if no extension, return empty, else name is extension
          documentNames[i] = ( fileExt != null ) ? fileExt : "";
        } else {
          // case insensitive comparison of the extension
          if( fileExt == null || docName.toLowerCase().endsWith( fileExt.toLowerCase() ) ) {
            documentNames[i] = docName;
          } else {
            documentNames[i] = docName + fileExt;
          }
        }

      }
    }

    return documentNames;
  }

}
