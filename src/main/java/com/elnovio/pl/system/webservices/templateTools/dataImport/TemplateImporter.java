/*
 * Runs a CSV form-field import and returns the resulting template descriptor as XML text, together
 * with a log of the run. importResults calls importOneFile, which first asks the importer to read
 * the CSV and then writes that importer's descriptor into a string. Exceptions are caught and
 * logged rather than thrown, so the caller always gets a result, though the file contents may be
 * empty.
 */
package com.elnovio.pl.system.webservices.templateTools.dataImport;

import com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor;

import gw.api.webservice.templateTools.TemplateImportResults;
import gw.pl.util.ResultsBuffer;
import gw.pl.util.xml.DOMWriter;
import gw.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class TemplateImporter {
  static final String READING_DESCRIPTOR_INFORMATION_STRING = "Reading in existing template descriptor information...";
  static final String FILE_NOT_FOUND_EXCEPTION_ENCOUNTERED_STRING = "FileNotFoundException encountered: ";
  static final String IOEXCEPTION_ENCOUNTERED_STRING = "IOException encountered: ";
  static final String EXCEPTION_ENCOUNTERED_STRING = "Exception encountered: ";

  public TemplateImportResults importResults(CSVFormFieldsImporter csvFormFieldsImporter) {

    Pair<String, ResultsBuffer> contentAndBufferedResult = importOneFile(csvFormFieldsImporter);

    TemplateImportResults importResults = new TemplateImportResults();
    importResults.setFileContents(contentAndBufferedResult.getFirst());
    importResults.setOutput(contentAndBufferedResult.getSecond().getResults());
    
    return importResults;
  }

  /**
   * The import has to run before the descriptor is written, because the writer serializes whatever
   * descriptor the importer holds after reading the CSV.
   */
  private Pair<String, ResultsBuffer> importOneFile(CSVFormFieldsImporter csvFormFieldsImporter) {
    ResultsBuffer results = new ResultsBuffer();
    results.setErrorContext(ResultsBuffer.FILE_IMPORT_CONTEXT_STRING.get());
    StringWriter templateWriter = new StringWriter();

    try {
      // Read in the descriptor information of the given template
      results.appendLine(READING_DESCRIPTOR_INFORMATION_STRING);
      ResultsBuffer resultsBuffer = csvFormFieldsImporter.importFormFieldsFromCSV();
      results.appendBuffer(resultsBuffer);

      writeDocTemplateDescriptor(csvFormFieldsImporter.getDocumentTemplateDescriptor(), templateWriter);
    } catch (FileNotFoundException fnfe) {
      results.appendError(FILE_NOT_FOUND_EXCEPTION_ENCOUNTERED_STRING + fnfe.getMessage());
      fnfe.printStackTrace();
    } catch (IOException ioe) {
      results.appendError(IOEXCEPTION_ENCOUNTERED_STRING + ioe.getMessage());
      ioe.printStackTrace();
    } catch (RuntimeException e) {
      results.appendError(EXCEPTION_ENCOUNTERED_STRING + e.getMessage());
      e.printStackTrace();
    }
    // If a failure comes before writing starts, the contents are an empty string and the buffer
    // holds the error.
    return new Pair<String, ResultsBuffer>(templateWriter.toString(), results);
  }

  /**
   * Builds a new DOM document, adds the descriptor's node as its root, and writes the whole
   * document to the given writer.
   */
  private void writeDocTemplateDescriptor(DocumentTemplateDescriptor templateDescriptor, Writer outputTarget) {
    Document doc = DOMWriter.create();
    Node rootNode = templateDescriptor.createNode(doc);
    doc.appendChild(rootNode);
    DOMWriter.write(doc, outputTarget, true);
  }
}
