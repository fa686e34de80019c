package com.elnovio.pl.plugin.document.internal;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.DocumentSearchCriteriaBase;
import com.elnovio.pl.domain.document.DocumentSearchResultBase;
import com.elnovio.pl.domain.document.DocumentSecurityTypeSearchWrapper;
import com.elnovio.pl.domain.document.tl.DocumentSecurityType;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.FileUtil;
import com.elnovio.util.ServletProperties;

import gw.document.DocumentsUtilBase;
import gw.plugin.document.IDocumentMetadataSourceBase;
import gw.plugin.util.RemotableSearchResultSpec;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * This is a base implementation of a document metadata source which keeps the
 * metadata of each document as an XML file in a "metadata" directory below the
 * webapp's temporary directory.
 * <p>
 * The methods present in {@link DocumentsUtilBase} are used to convert
 * documents to and from XML.
 */
public abstract class BaseLocalDocumentMetadataSource implements IDocumentMetadataSourceBase {

  public boolean isInboundAvailable() {
    return true;
  }

  public boolean isOutboundAvailable() {
    return true;
  }

  protected File getMetadataDir() {
    // Resolved on every call. The directory is created lazily, and a false result from mkdirs
    // becomes a RuntimeException.
    com.elnovio.modules.file.VirtualDirectory dir = new com.elnovio.modules.file.VirtualDirectory(new File[] {ServletProperties.getWebappContextTempDir()});
    File metadataDir = dir.getFile("metadata");
    if (!metadataDir.exists()) {
      if (!metadataDir.mkdirs()) {
        throw new RuntimeException("Could not create directory " + metadataDir);
      }
    }
    return metadataDir;
  }
  /**
   * Return all the files found in the metadata directory
   */
  protected File[] getMetadataFiles() {
    File metadataDir = getMetadataDir();
    // Checked only when assertions are enabled.
    assert metadataDir.exists() : "Metadata directory should exist";
    // Get all the plain files from the meta-data directory. Note: this returns
    // null if the directory cannot be listed
    File[] documentFiles = metadataDir.listFiles(new FileFilter() {
      public boolean accept(File pathname) {
        return FileUtil.isFile(pathname);
      }
    });
    return documentFiles;
  }

  /**
   * Tests whether the given n-tier document model object matches the criteria
   * contained in the given search criteria object.
   */
  protected abstract boolean documentMatchesCriteria(Object document, Object criteria);

  /**
   * Queries the Doc XML in the metadata directory and returns any XML documents that match the
   * DocSearchCriteria.
   */
  protected DocumentSearchResultBase getMatchingDocuments(Object criteria,
                                                          RemotableSearchResultSpec resultSpec) {
    DocumentSearchResultBase result = DocumentSearchResultBase.TYPE.newInstance(new EntityBundleImpl());
    DocumentSearchCriteriaBase documentSearchCriteria = (DocumentSearchCriteriaBase) criteria;
    // allowable security types set by user in UI. Restrict the search results to only those that have one of those
    // types
    DocumentSecurityTypeSearchWrapper[] securityTypeWrappers = documentSearchCriteria.getDocumentSecurityTypes();
    // An empty wrapper array leaves this set empty, which means no restriction by security type
    // (see the check below).
    Set<DocumentSecurityType> legalSecurityTypes = new HashSet<DocumentSecurityType>();
    for (DocumentSecurityTypeSearchWrapper securityTypeWrapper : securityTypeWrappers) {
      legalSecurityTypes.add(securityTypeWrapper.getDocumentSecurityType());
    }

    List<DocumentBase> docList = new ArrayList<DocumentBase>(); // The result set
    File[] documentFiles = getMetadataFiles();
    // Paging counts only documents that match. With startRow 10 and maxResults 5, the first 10
    // matches are skipped, matches 11–15 are returned, and later matches are only counted.
    int rowsLeftBeforeStart = resultSpec.getStartRow();
    int totalResults = 0;

    // Loop over all files (if applicable) in the metadata directory
    if (documentFiles != null) {
      try {
        for (File documentFile : documentFiles) {
          // Each stream is closed in the finally block. A failure to close is logged at debug
          // level and does not end the search.
          FileInputStream xml = new FileInputStream(documentFile);
          try {
            Object doc = deserializeXml(xml);
            // Files that deserialize to null are skipped with a warning and are not counted in the
            // total.
            if (doc == null) {
              PLLoggerCategory.DOCUMENT.warn("BaseLocalDocumentMetadataSource.getMatchingDocuments " + documentFile + " resulted in no document");
              continue;
            }

            // check if document matches user's search criteria
            if (legalSecurityTypes.size() == 0 || legalSecurityTypes.contains(((DocumentBase) doc).getSecurityType())) {
              if (documentMatchesCriteria(doc, criteria)) {
                totalResults++;
                if (rowsLeftBeforeStart > 0) {
                  rowsLeftBeforeStart--;
                } else if (docList.size() < resultSpec.getMaxResults()) {
                  docList.add((DocumentBase) doc);
                } else if (!resultSpec.isIncludeTotal()) {
                  // The loop stops early only when the page is full and no total was requested.
                  // Otherwise every file is read so that totalResults is exact.
                  break;
                }
              }
            }
          } finally {
            if (xml != null) {
              try {
                xml.close();
              } catch (Exception e) {
                PLLoggerCategory.DOCUMENT.debug("BaseLocalDocumentMetadataSource.getMatchingDocuments on="+documentFile+" caught:", e);
                //just a close
              }
            }
          }
        }
      } catch (Exception e) { // doc retrieval
        // Any read or deserialization failure, such as a file removed since the listing, aborts
        // the whole search.
        throw new RuntimeException(e);
      }
    }

    // The result order follows listFiles, whose order java.io.File does not guarantee.
    result.setSummaries(docList.toArray(new DocumentBase[docList.size()]));
    if (resultSpec.isIncludeTotal()) {
      result.setTotalResults(totalResults);
    }
    return result;
  }

  /**
   * Turn an InputStream (XML) into a document of the appropriate type. Each implementation should
   * implement this method by invoking
   * {@link DocumentsUtilBase#deserializeXmlTo}
   * with the appropriate type query type.
   *
   * @param xml The content to convert
   * @return The appropriately typed document
   * @throws Exception if the content cannot be deserialized
   */
  public Object deserializeXml(InputStream xml) throws Exception {
    // Deserializes as DocumentBase by default. Subclasses override this to supply their own type.
    return DocumentsUtilBase.deserializeXmlTo(xml, DocumentBase.TYPE.get());
  }


  /**
   * Return the path of the file that contains the XML for the given unique ID
   *
   * @param uniqueId Unique ID for lookup
   * @return The corresponding file path within the metadata directory
   */
  protected String getFileForUniqueId(String uniqueId) {
    // Ensures we have a portable file name
    String strFile = appendFileToPath(getMetadataDir().getPath(), FileUtil.makeValidPortableFileName(uniqueId) + ".xml");
    return strFile;
  }

  protected Object getDocumentForUID(String uniqueId) {
    // We store metadata in XML files
    File documentData = new File(getFileForUniqueId(uniqueId));
    // A missing file throws IllegalArgumentException before the try block, so it is not wrapped in
    // a RuntimeException.
    if (!documentData.exists()) {
      throw new IllegalArgumentException("No document exists with id: " + uniqueId);
    }
    try {
      FileInputStream xml = new FileInputStream(documentData);
      Object result = deserializeXml(xml);
      xml.close();
      return result;
    } catch (Exception e) { // doc retrieval
      throw new RuntimeException(e);
    }
  }

  protected void storeDocument(String docId, Object document) {
    String filePath = getFileForUniqueId(docId);
    File documentData = new File(filePath);
    try {
      String xmlContent = convertDocumentToXml(document);
      // The same docId always maps to the same file path, so saving a document again targets the
      // file that already holds it.
      FileUtil.write(documentData, xmlContent);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  public String convertDocumentToXml(Object document) throws Exception {
    return DocumentsUtilBase.serializeDocumentToXMLString((DocumentBase) document);
  }

  public void removeDocument(String publicId) {
    File documentData = new File(getFileForUniqueId(publicId));
    if (documentData.exists() && !documentData.delete()) {
      throw new RuntimeException("File could not be deleted! File:"+documentData.getAbsolutePath());
    }
    if (!documentData.delete()) {
      PLLoggerCategory.DOCUMENT.info("Failed to delete " + documentData);
    }
  }

  /**
   * Appends a file to a path. Returns the correct path whether or not the path ends with a file separator
   *
   * @param strPath      The path to append to (whether or not this ends in a slash)
   * @param strFile      The file to append
   * @return The path + the file
   */
  private String appendFileToPath(String strPath, String strFile) {
    // A null path is treated as empty, which leaves only the file name and so a relative path.
    if (strPath == null) {
      strPath = "";
    }
    String strSeparator = File.separator;
    // Both slash styles count as a trailing separator on every platform. For example,
    // "/tmp/metadata/" plus "doc42.xml" gives "/tmp/metadata/doc42.xml" with no doubled separator.
    if (strPath.endsWith("/") || strPath.endsWith("\\") || strPath.endsWith(File.separator)) {
      strSeparator = "";
    }
    return strPath + strSeparator + strFile;
  }


  /**
   * {@inheritDoc}
   */
  public void saveDocument(DocumentBase document) {
    if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
      PLLoggerCategory.DOCUMENT.debug("BaseLocalDocumentMetadataSource.saveDocument id=" + document.getId() + " docUID=" + document.getDocUID() + " publicId=" + document.getPublicID());
    }

    // we need the unique ID of this document - it is the public ID, or one derived from the
    // entity ID when no public ID is set yet
    String docId = document.getPublicID();
    // A document with an empty public ID gets one built from its entity ID, e.g. ID 42 gives
    // "doc42". It is written back so that retrieve and remove by public ID reach the same file.
    if (StringUtils.isEmpty(docId)) {
      docId = "doc" + document.getId().getValue();
      document.setPublicID(docId);
    }

    // Store it (the store method handles errors)
    storeDocument(docId, document);
  }

  /**
   * {@inheritDoc}
   */
  public DocumentSearchResultBase searchDocuments(DocumentSearchCriteriaBase criteria, RemotableSearchResultSpec searchResultSpec) {
    DocumentSearchResultBase result = getMatchingDocuments(criteria, searchResultSpec);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  public DocumentBase retrieveDocument(String uniqueId) {
    DocumentBase rtn = (DocumentBase) getDocumentForUID(uniqueId);
    if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
      PLLoggerCategory.DOCUMENT.debug("BaseLocalDocumentMetadataSource.retrieveDocument(" + uniqueId + ") id=" + rtn.getId() + " docUID=" + rtn.getDocUID() + " publicId=" + rtn.getPublicID());
    }
    return rtn;
  }

  /**
   * {@inheritDoc}
   */
  public void removeDocument(DocumentBase document) {
    removeDocument(document.getPublicID());
  }
}
