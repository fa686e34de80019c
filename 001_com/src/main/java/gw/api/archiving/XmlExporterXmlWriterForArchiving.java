/*
 * Writes archive XML with one extra reference check. A referenced key is reported as an error when
 * its type has a table in the domain graph, it is not defined in this export, and its table is not
 * an overlap table.
 */
package gw.api.archiving;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.archiving.TableGraph;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.importing.XmlExporterXmlWriter;

import java.io.IOException;
import java.util.Collection;

import javax.xml.namespace.QName;

public class XmlExporterXmlWriterForArchiving extends XmlExporterXmlWriter {

  public XmlExporterXmlWriterForArchiving(QName envelopQName, Collection<KeyableBean> beans)
      throws IOException {
    super(envelopQName, beans);
  }

  public XmlExporterXmlWriterForArchiving(QName archiveEl)
      throws IOException {
    super(archiveEl);
  }

  @Override
  protected void checkReferenceKey(Key key) {
    // The superclass checks run first; errors from this check go into the same getErrors list.
    super.checkReferenceKey(key);
    TableGraph dg = PLDependencies.getDomainGraphSupport().getDomainGraph();
    if (dg.hasTableForType(key.getType()) && !isDefined(key)) {
      // References into overlap tables are allowed even when they are not defined in this export.
      if (!dg.isOverlapTable(dg.getTableByType(key.getType()))) {
        getErrors().add("Entity of type " + key.getType().getRelativeName() +
          " with id " + key.getValue() + " is in a different domain graph");
      }
    }
  }
}
