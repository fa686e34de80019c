package gw.processes;

import com.elnovio.pl.config.PLConfigResourceKeys;

import gw.solr.GWSolrBatchLoader;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import typekey.BatchProcessType;

/**
 * The SolrDataImport batch process, which the batch process factory finds under its type code: rebuilds the
 * free-text search indexes from the database (GWSolrBatchLoader.performSolrFullImport) with the batch load
 * configuration config/solr/solrbatchload-config.xml, whose messageDestID names the message destination of
 * the index updates, held suspended during the import.
 */
public class SolrDataImport extends BatchProcessBase {
  public static final String SOLRBATCHLOAD_CONFIG_XML = "solrbatchload-config.xml";

  public SolrDataImport() {
    super(BatchProcessType.get("SolrDataImport"));
  }

  @Override
  protected void doWork() {
    try {
      File config = PLConfigResourceKeys.SOLR_DOC_CONFIG_DIR.getDir().getFile(SOLRBATCHLOAD_CONFIG_XML);
      String messageDestID = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config).getDocumentElement().getAttribute("messageDestID");
      GWSolrBatchLoader.performSolrFullImport(config.getPath(), Integer.parseInt(messageDestID));
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }
}
