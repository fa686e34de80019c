/*
 * Reads the batch load configuration once in the constructor, keeping the disable flag, the batch
 * size and a name and query for each document element. doBatchLoad, unless disabled, validates and
 * logs the data source, opens one connection for all document types, and loads each type in
 * configuration order. Loading a type clears its Solr index through the client SolrServerMgr
 * supplies, streams the query's rows into documents sent in batches, and commits once.
 */
package com.elnovio.solr.batchload;

import com.elnovio.solr.server.SolrServerMgr;
import com.elnovio.solr.util.SolrLogger;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.common.SolrInputDocument;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Rebuilds Solr indexes from the database. The batch load configuration names, per document type,
 * the query whose rows become the documents (each column a field of the same name):
 * <pre>
 * &lt;solrbatchload-config disableSolrDataImport="false" batchSize="1000"&gt;
 *   &lt;document name="contact" query="select ..."/&gt;
 * &lt;/solrbatchload-config&gt;
 * </pre>
 * With disableSolrDataImport="true" nothing is loaded: the import is run from the Solr Admin
 * interface instead.
 */
public class SolrBatchLoader {
  private static final String DOCUMENT_ELEMENT = "document";

  private final String _configFileName;
  private final DataSource _dataSource;
  private final SolrServerMgr _solrServerMgr;
  private final boolean _disableSolrDataImport;
  private final int _batchSize;
  /**
   * Each entry holds the document name and query, in the order the elements appear.
   */
  private final List<String[]> _documents = new ArrayList<String[]>();

  public SolrBatchLoader(String configFileName, DataSource dataSource, SolrServerMgr solrServerMgr) throws Exception {
    _configFileName = configFileName;
    _dataSource = dataSource;
    _solrServerMgr = solrServerMgr;
    // getElementsByTagName below finds document elements at any depth under the root, not only its
    // direct children.
    Element config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(configFileName)).getDocumentElement();
    // A missing attribute reads as an empty string and so as false; only "true", ignoring case,
    // disables loading.
    _disableSolrDataImport = Boolean.parseBoolean(config.getAttribute("disableSolrDataImport"));
    // getAttribute gives an empty string when the attribute is absent, which selects 1000; a
    // non-numeric value makes the constructor throw NumberFormatException.
    _batchSize = config.getAttribute("batchSize").length() == 0 ? 1000 : Integer.parseInt(config.getAttribute("batchSize"));
    NodeList documents = config.getElementsByTagName(DOCUMENT_ELEMENT);
    for (int i = 0; i < documents.getLength(); i++) {
      Element document = (Element) documents.item(i);
      _documents.add(new String[] { document.getAttribute("name"), document.getAttribute("query") });
    }
  }

  public boolean getDisableSolrDataImport() {
    return _disableSolrDataImport;
  }

  /**
   * Replaces the contents of each configured document type's index with the rows of its query.
   */
  public void doBatchLoad() throws Exception {
    if (_disableSolrDataImport) {
      SolrLogger.info("Automatic Solr Data Import is disabled in " + _configFileName + "; nothing is loaded.");
      return;
    }
    // The source is checked before any connection is opened or any index cleared.
    _dataSource.validate();
    _dataSource.logConfig();
    // The connection is closed even when a load throws; a failure stops the types that follow it.
    try (Connection connection = _dataSource.getConnection()) {
      for (String[] document : _documents) {
        load(connection, document[0], document[1]);
      }
    }
  }

  private void load(Connection connection, String docType, String query) throws Exception {
    // Servers for the type are registered before its client is looked up.
    _solrServerMgr.registerServers(docType);
    SolrClient server = _solrServerMgr.findServer(docType);
    // The index is emptied before any row is read.
    server.deleteByQuery("*:*");
    List<SolrInputDocument> batch = new ArrayList<SolrInputDocument>(_batchSize);
    int count = 0;
    try (Statement statement = connection.createStatement(); ResultSet rows = statement.executeQuery(query)) {
      ResultSetMetaData columns = rows.getMetaData();
      while (rows.next()) {
        SolrInputDocument doc = new SolrInputDocument();
        // JDBC columns are numbered from 1; each field takes the column label, so a query alias
        // names the field, and null values are skipped, leaving that field absent.
        for (int i = 1; i <= columns.getColumnCount(); i++) {
          Object value = rows.getObject(i);
          if (value != null) {
            doc.addField(columns.getColumnLabel(i), value);
          }
        }
        batch.add(doc);
        // Example: 2500 rows with a batch size of 1000 are sent as 1000 and 1000 here, and the
        // last 500 after the loop.
        if (batch.size() >= _batchSize) {
          server.add(batch);
          count += batch.size();
          batch.clear();
        }
      }
    }
    if (!batch.isEmpty()) {
      server.add(batch);
      count += batch.size();
    }
    // One commit after all batches of the type.
    server.commit();
    SolrLogger.info("Loaded {} documents of type {} into Solr", new Object[] { count, docType });
  }
}
