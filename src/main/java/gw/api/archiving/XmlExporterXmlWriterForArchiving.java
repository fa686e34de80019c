/*
 * Writes archive XML under the archiving root element and adds cross-graph checks on top of the
 * base exporter. A reference to a key whose type is in the domain graph, but which is neither
 * defined in this export nor an overlap table type, adds a localized error. References to elements
 * not yet defined are tracked in _referencedElements: a null value marks a safe overlap entry, and
 * otherwise the value is the link property that made the reference.
 */
package gw.api.archiving;

import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.domain.archiving.TableGraph;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.KeyableBean;

import gw.api.importing.XmlExporterXmlWriter;
import gw.api.locale.DisplayKey;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;

import java.io.IOException;

public class XmlExporterXmlWriterForArchiving extends XmlExporterXmlWriter {

    private final TableGraph domainGraph;
    private final DomainGraphSupport domainGraphSupport;

    public XmlExporterXmlWriterForArchiving() throws IOException {
        super(ArchivingUtil.ARCHIVE_EL);
        this.domainGraphSupport = PLDependencies.getDomainGraphSupport();
        this.domainGraph = domainGraphSupport.getDomainGraph();
    }

    /**
     * The base check runs first; this method only adds the cross-graph error on top of it.
     */
    @Override
    protected void checkReferenceKey(final Key id, final ILinkPropertyInfo linkProp) {
        super.checkReferenceKey(id, linkProp);
        if (domainGraph.isTypeInGraph(id.getType()) && !isDefined(id) && !domainGraph.isOverlapTableType(id.getType())) {
            // in export data reference from one archived graph is pointing to another archived graph
            getErrors().add(DisplayKey.get("Java.Archive.CrossGraphReferenceFound", id.getType().getRelativeName(), id.getValue(),
                    linkProp.getOwnersType_Entity().getRelativeName(), linkProp.getName()));
        }

    }

    /**
     * The reference attribute is always written. A target that is not yet defined is recorded and
     * false is returned. A null entry wins once any reference is safe: an unsafe reference
     * followed by a safe one leaves null, and a safe reference stays null even if an unsafe one
     * follows.
     */
    @Override
    protected boolean alreadySeenElementReference(final KeyableBean fromBean, final ILinkPropertyInfo linkProp, final Key id) {
        setAttributeValue(linkProp.getName(), getOrCreateId(id));

        final boolean isSafe = domainGraphSupport.isSafeOverlapEntry(fromBean, linkProp, id);

        if (!_definedElements.contains(id)) {
            if (!_referencedElements.containsKey(id)) {
                _referencedElements.put(id, isSafe ? null : linkProp);
            } else {
                final boolean wasSafe = _referencedElements.get(id) == null;
                _referencedElements.put(id, wasSafe || isSafe ? null : linkProp);
            }
            return false;
        }
        return true;
    }
}
