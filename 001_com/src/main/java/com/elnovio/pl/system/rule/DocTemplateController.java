/*
 * Manages document template descriptor files and the symbol types that the template XSD declares.
 * The single instance parses the XSD when it is constructed. From the XSD it keeps the element map
 * and a map from symbol name to type, which feed the symbol tables and getRequiredMetadata.
 * Descriptor files are read, created, updated and deleted in one backing directory through the SCM
 * adapter, and each change fires a resource event. The full list of descriptors is loaded lazily,
 * cached until clearCache or refreshed is called, and dropped again if a load fails.
 */
package com.elnovio.pl.system.rule;

import com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.commons.xsd.parser.XSDAttribute;
import com.elnovio.commons.xsd.parser.XSDElement;
import com.elnovio.commons.xsd.parser.XSDParser;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.system.resource.ResourceController;
import com.elnovio.pl.system.resource.ScmAdapterUtil;
import com.elnovio.util.FileUtil;
import com.elnovio.util.xml.DOMWriter;

import gw.api.scm.ScmAdapterException;
import gw.api.system.PLConfigParameters;
import gw.api.util.DocumentTemplateDescriptorParser;
import gw.entity.IEntityType;
import gw.lang.GosuShop;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/*
 * Manages the document template descriptor files and the symbol types declared
 * in the document template XSD.
 */
public class DocTemplateController extends ResourceController {
  /**
   * Built during class initialization, so a missing XSD or an unresolvable symbol type makes the
   * constructor throw and the class fails to initialize.
   */
  private static final DocTemplateController INSTANCE = new DocTemplateController();
  /**
   * getFile appends this suffix and getFileName strips it, so callers pass and get back bare names
   * such as "Letter" for "Letter.descriptor".
   */
  public static final String FILE_EXT = ".descriptor";

  /**
   * Used when the DocumentTemplateDescriptorXSDLocation parameter is empty; it is resolved inside
   * the descriptor directory.
   */
  public static final String XSD_FILENAME = "document-template.xsd";

  // these need to match the names in the document-template.xsd file
  private static final String SYMBOL_TYPES = "SymbolTypes";
  /**
   * Key in _xsdContents for the root element whose attributes getRequiredMetadata walks.
   */
  private static final String DOCUMENT_TEMPLATE_DESCRIPTOR = "DocumentTemplateDescriptor";

  /**
   * Cached descriptors; null means not loaded yet, and is restored by clearCache, by refreshed and
   * by a failed load.
   */
  private List _allTextFiles;
  /**
   * XSD element name to XSDElement, filled once by parseXSD.
   */
  private Map _xsdContents;
  /**
   * Symbol name to IType; null when the XSD has no SymbolTypes element.
   */
  private Map _symbolsTypes;

  public static DocTemplateController instance() {
    return INSTANCE == null
        ? new DocTemplateController()
        : INSTANCE;
  }

  /**
   * The XSD is parsed only here, so refreshed and clearCache never re-read it; a changed XSD needs
   * a new instance.
   */
  private DocTemplateController() {
    parseXSD();
  }

  /**
   * Only the descriptor cache is dropped; the parsed XSD and symbol types stay as they were.
   */
  public void refreshed() {
    clearCache();
  }

  // ---------------------------------------- instance ---------------------------------------

  public Map getXsdContents() {
    return _xsdContents;
  }

  /**
   * Maps each required attribute of the root element, keyed by its XSD name, to the matching
   * document property, or to the String type when no property exists. An attribute whose use is
   * "Required" also counts, because the test ignores case.
   */
  public Map<String, Object> getRequiredMetadata() {
    Map<String, Object> requiredMetadata = new HashMap<String, Object>();
    XSDElement root = (XSDElement) instance().getXsdContents().get(DOCUMENT_TEMPLATE_DESCRIPTOR);
    List attrs = root.getAttributes();

    IEntityType documentType = DocumentBase.TYPE.get();

    for (Iterator iterator = attrs.iterator(); iterator.hasNext();) {
      XSDAttribute attr = (XSDAttribute) iterator.next();
      String name = attr.getName();
      // The property lookup uses the translated name, while the map key below keeps the raw XSD
      // name.
      name = DocumentTemplateDescriptor.getAttributeNameStatic(name);
      // only include required fields
      if ("required".equalsIgnoreCase(attr.getUse())) {
        IPropertyInfo propertyInfo = documentType.getTypeInfo().getProperty(name);
        if (propertyInfo != null) {
          requiredMetadata.put(attr.getName(), propertyInfo);
        }
        else {
          requiredMetadata.put(attr.getName(), IJavaType.STRING);
        }
      }
    }
    return requiredMetadata;
  }

  private void parseXSD() {
    String xsdLocation = getXSDLocation();
    XSDParser parser = new XSDParser();
    try {
      _xsdContents = parser.parseXSDFile(new File(xsdLocation));
      _symbolsTypes = getSymbolNameAndTypes();
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }
  }


  /**
   * The configured value is taken as a file name inside the descriptor directory, not as a full
   * path. For example, an empty parameter gives "<canonical dir>/document-template.xsd".
   */
  public static String getXSDLocation() {
    String filename = PLConfigParameters.DocumentTemplateDescriptorXSDLocation.getValue();
    if (StringUtils.isEmpty(filename)) {
      filename = XSD_FILENAME;
    }
    try {
      return getDocDescriptorDir().getCanonicalPath() + File.separator + filename;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public ISymbolTable createSymbolTable(List onlyTheseSymbols) {
    StandardSymbolTable symbolTable = new StandardSymbolTable(false);
    populateSymbolTable(symbolTable, onlyTheseSymbols);
    return symbolTable;
  }

  public void populateSymbolTable(ISymbolTable symbolTable) {
    for (Iterator iterator = _symbolsTypes.keySet().iterator(); iterator.hasNext();) {
      String name = (String) iterator.next();
      symbolTable.putSymbol(GosuShop.createSymbol(name, (IType) _symbolsTypes.get(name), null));
    }
  }

  /**
   * A null or empty list adds every declared symbol. A listed name that the XSD does not declare
   * is still added, with a null type.
   */
  public void populateSymbolTable(ISymbolTable symbolTable, List onlyTheseSymbols) {
    Iterator symbolsIter;
    if (onlyTheseSymbols != null && ! onlyTheseSymbols.isEmpty()) {
      symbolsIter = onlyTheseSymbols.iterator();
    } else {
      symbolsIter = _symbolsTypes.keySet().iterator();
    }
    for (; symbolsIter.hasNext();) {
      String name = (String) symbolsIter.next();
      symbolTable.putSymbol(GosuShop.createSymbol(name, (IType) _symbolsTypes.get(name), null));
    }
  }

  /**
   * Reads the SymbolTypes attributes two at a time: the first gives the symbol name and the
   * second's name gives the type name. So [foo, String, bar, int] yields foo→String and bar→int.
   * This expects an even attribute count, and an unknown type name becomes a RuntimeException.
   */
  private Map getSymbolNameAndTypes() {
    // list of supported symbolsTypes and their types, as name/type attribute pairs
    XSDElement element = (XSDElement) _xsdContents.get(SYMBOL_TYPES);
    if (element == null)
      return null;
    Map nameToType = new HashMap();
    List attrs = element.getAttributes();
    for (Iterator iterator = attrs.iterator(); iterator.hasNext();) {
      XSDAttribute attr = (XSDAttribute) iterator.next();
      String name = attr.getName();
      attr = (XSDAttribute) iterator.next();
      String type = attr.getName();
      try {
        nameToType.put(name, TypeSystem.getByRelativeName(type));
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      }
    }
    return nameToType;
  }


  // -------------------------------- DAO --------------------------------------

  public boolean exists(String strFileName) {
    return FileUtil.isFile(getFile(strFileName));
  }

  /**
   * A file outside the given module is never editable; inside it, the SCM adapter decides whether
   * it is writable.
   */
  public boolean isEditable(String strFileName, String module) {
    File libFile = getFile(strFileName);
    if (!ConfigFileAccess.INSTANCE.get().isFileInModule(libFile, module)) {
      return false;
    }
    return ScmAdapterUtil.canWriteToFile(libFile);
  }

  /**
   * Returns true whenever the SCM call completes; a failure surfaces only as ScmAdapterException.
   */
  public boolean edit(String strFileName) throws ScmAdapterException {
    File libFile = getFile(strFileName);
    getScmAdapter().edit(libFile);
    return true;
  }

  public DocumentTemplateDescriptor read(String strFileName) {
    return readFromFile(strFileName);
  }

  /**
   * The file is registered with the SCM before its contents are written, and the created event
   * fires only after the write succeeds.
   */
  public DocumentTemplateDescriptor create(String fileName, DocumentTemplateDescriptor docTemplateDescriptor) throws ScmAdapterException {
    File libFile = getFile(fileName);
    getScmAdapter().create(libFile);
    writeToFile(libFile, docTemplateDescriptor);
    fireResourceCreatedEvent(fileName, false, null);
    return docTemplateDescriptor;
  }

  /**
   * Writes directly, with no SCM call, so the file must already be writable.
   */
  public void update(String fileName, DocumentTemplateDescriptor docTemplateDescriptor) {
    File file = getFile(fileName);
    writeToFile(file, docTemplateDescriptor);
    fireResourceUpdatedEvent(fileName, false, null);
  }

  /**
   * The SCM delete runs first, then the local file is removed and listeners are told.
   */
  public void delete(String strFileName) throws ScmAdapterException {
    File file = getFile(strFileName);
    getScmAdapter().delete(file);
    file.delete();
    fireResourceDeletedEvent(strFileName, false, null);
  }

  public IDocumentTemplateDescriptor[] getAllTextFiles() {
    return (IDocumentTemplateDescriptor[]) loadAllTextFiles().toArray(new IDocumentTemplateDescriptor[] {});
  }

  public void clearCache() {
    _allTextFiles = null;
  }

  /**
   * Synchronized so that concurrent callers build the cache only once. Files in the root directory
   * are read first, then files in subdirectories whose name resolves as a type. Other
   * subdirectories and deeper levels are skipped.
   */
  private synchronized List loadAllTextFiles() {
    if (_allTextFiles != null) {
      return _allTextFiles;
    }
    File docTmplDescriptorsDir = getDocDescriptorDir();
    _allTextFiles = new ArrayList();
    try {

    // grab the ones in the root directory
    getAllFiles(docTmplDescriptorsDir);

    // now the subdirs, make sure we recognize a valid class
    docTmplDescriptorsDir.listFiles(new FileFilter() {
      // The filter is used as a visitor: it does the work itself and returns false, so listFiles
      // returns an empty array.
      public boolean accept(File file) {
        if (!file.isDirectory()) return false;
        try {
          TypeSystem.getByRelativeName(file.getName());
        } catch (ClassNotFoundException cnfe) {
          // since not a valid class, report no files here
          return false;
        }
        getAllFiles(file);
        // return false so that it stores nothing in the file array,
        // process directly
        return false;
      }
    });
    } catch (RuntimeException e) {
      // Resetting to null makes the next call retry instead of returning a half-filled list.
      _allTextFiles = null;
      throw e;
    }
    return _allTextFiles;
  }

  /**
   * Reads every direct child whose name ends in ".descriptor" and appends it to _allTextFiles; one
   * unreadable file aborts the whole scan.
   */
  private void getAllFiles(File dir) {
    dir.listFiles(new FileFilter() {
      public boolean accept(File file) {
        if (!file.getName().endsWith(".descriptor")) return false;
        DocumentTemplateDescriptor docTemplateDescriptor = readFromFile(file);
        if (_allTextFiles == null) {
          _allTextFiles = new ArrayList();
        }
        _allTextFiles.add(docTemplateDescriptor);
        return false;
      }
    });
  }

  /**
   * Creates the descriptor directory as a side effect, even when called only to read or test for
   * existence.
   */
  private File getFile(String strFileName) {
    File dir = getDocDescriptorDir();
    dir.mkdirs();
    return new File(dir, strFileName + FILE_EXT);
  }

  /**
   * Returns null when no such descriptor exists, rather than throwing.
   */
  private DocumentTemplateDescriptor readFromFile(String strFileName) {
    File file = getFile(strFileName);
    if (!FileUtil.isFile(file)) return null;
    return readFromFile(file);
  }

  /**
   * Parses the descriptor with the XSD stream passed to the parser, re-resolving the XSD path on
   * each read. Both streams are closed in finally, and errors on close are ignored.
   */
  private DocumentTemplateDescriptor readFromFile(File file) {
    Reader reader = null;
    InputStream xsdStream = null;
    try {
      reader = FileUtil.getFileReader(file);

      ConfigParser parser = new DocumentTemplateDescriptorParser();
      String xsdLocation = getXSDLocation();
      if (!StringUtils.isEmpty(xsdLocation)) {
        try {
          xsdStream = new FileInputStream(xsdLocation);
        } catch (Exception e) {
          throw new RuntimeException("Unable to find " + XSD_FILENAME + "; should be in the same " +
              "directory as the templates", e);
        }
      }

      return (DocumentTemplateDescriptor) parser.parse(reader, xsdStream, "com.elnovio.commons.docmgmt.template", "unknown template", null);
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException e) {
      }
      try {
        if (xsdStream != null) {
          xsdStream.close();
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Replaces the file with the descriptor's DOM node as root; an IOException becomes a
   * RuntimeException, and the writer is always closed.
   */
  private void writeToFile(File file, DocumentTemplateDescriptor docTemplateDescriptor) {
    Writer writer = null;
    try {
      writer = FileUtil.getFileWriter(file);
      Document doc = DOMWriter.create();
      Node rootNode = docTemplateDescriptor.createNode(doc);
      doc.appendChild(rootNode);
      DOMWriter.write(doc, writer, true);
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      try {
        if (writer != null) {
          writer.close();
        }
      } catch (IOException e) {
      }
    }
  }

  /**
   * Drops the last FILE_EXT.length() characters, so "Letter.descriptor" gives "Letter". The name
   * must end with the suffix, or the result is cut wrongly.
   */
  public String getFileName(File file) {
    String strFileName = file.getName();
    return strFileName.substring(0, strFileName.length() - FILE_EXT.length());
  }

  public VirtualDirectory getResourceRootDir() {
    return new VirtualDirectory(new File[]{PLConfigResourceKeys.DOCUMENT_TEMPLATES.getDir().getBackingDir()});
  }

  public static File getDocDescriptorDir() {
    return PLConfigResourceKeys.DOCUMENT_TEMPLATES.getDir().getBackingDir();
  }
}
