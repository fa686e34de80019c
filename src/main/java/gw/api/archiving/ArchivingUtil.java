/*
 * Static helpers for archiving. They control the distributed work queue whose name is the batch
 * process type code from the domain graph support, and they serve the archiving XSD bytes and
 * version through lazy holders. They read and write archiving context entries through
 * ArchivingContextLocal and join any upgrade issues stored there. They check that links from a
 * root's archived graph stay inside that graph, and they schedule a root for archiving once it
 * passes an eligibility check. The only state the class keeps is the three lazy schema holders.
 */
package gw.api.archiving;

import com.elnovio.pl.domain.archiving.TableGraph;
import com.elnovio.pl.domain.extract.impl.EntityGraphInstance;
import com.elnovio.pl.system.archive.ArchivingContextLocal;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.EffDated;
import entity.KeyableBean;
import entity.RootInfo;

import gw.api.locale.DisplayKey;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.webservice.maintenanceTools.WorkQueueConfig;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.internal.xml.XmlSchemaAccessImpl;
import gw.pl.persistence.core.Key;
import gw.plugin.archiving.archiving.util;
import gw.util.concurrent.LockingLazyVar;
import gw.xsd.w3c.xmlschema.Schema;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.namespace.QName;

public class ArchivingUtil {

    public static final ProfilerTag STORE_XML_TAG = new ProfilerTag("ArchiveStoreXML");
    public static final String GW_ARCHIVING_NS = "http://elnovio.com/archiving";
    /**
     * Element name with prefix "ar" in the archiving namespace; XmlExporterXmlWriterForArchiving
     * passes it to its base writer as the archive element.
     */
    public static final QName ARCHIVE_EL = new QName(GW_ARCHIVING_NS, "archive", "ar");
    public static final String ARCHIVING_XSD_PACKAGE = "gw.plugin.archiving.archiving";
    /**
     * Schema access is cast from the generated util class in init, and both holders below derive
     * their values from it through get(), so it is resolved before either of them.
     */
    private static final LockingLazyVar<XmlSchemaAccessImpl<Schema>> ARCHIVING_XSD = new LockingLazyVar<XmlSchemaAccessImpl<Schema>>() {
        @Override
        protected XmlSchemaAccessImpl<Schema> init() {
            return (XmlSchemaAccessImpl<Schema>)util.SchemaAccess;
        }
    };
    /**
     * Raw schema bytes, held once and shared; getArchivingSchema wraps them in a fresh stream on
     * every call, so each caller reads from the start.
     */
    private static final LockingLazyVar<byte[]> ARCHIVING_XSD_BYTES = new LockingLazyVar<byte[]>() {
        @Override
        protected byte[] init() {
            return ARCHIVING_XSD.get().getSchemaIndex().getSchemaResource().getRawBytes();
        }
    };
    private static final LockingLazyVar<String> ARCHIVING_XSD_VERSION = new LockingLazyVar<String>() {
        @Override
        protected String init() {
            return ARCHIVING_XSD.get().getSchema().getVersion();
        }
    };

    /**
     * Only static members, so the class is never instantiated.
     */
    private ArchivingUtil() {
    }

    /**
     * Looks the queue up by the batch process type code and does nothing if none exists. Unlike
     * startWorkers, it does not require the manager to be started, and an interruption while
     * stopping ends the call without an error.
     */
    public static void stopWorkers() {
        final DistributedWorkerManager dwm = PLDependencies.getDistributedWorkerManager();
        final String wqName = PLDependencies.getDomainGraphSupport().getBatchProcessType().getCode();
        final WorkQueue workQueue = dwm.getWorkQueue(wqName);
        if (workQueue != null) {
            try {
                dwm.stopQueue(workQueue);
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    /**
     * Fails fast with IllegalStateException when the worker manager is not running; a missing
     * queue is skipped without error.
     */
    public static void startWorkers() {
        final DistributedWorkerManager dwm = PLDependencies.getDistributedWorkerManager();
        if (!dwm.isStarted()) {
            throw new IllegalStateException("DistributedWorkerManager is not started");
        }

        final String wqName = PLDependencies.getDomainGraphSupport().getBatchProcessType().getCode();
        final WorkQueue workQueue = dwm.getWorkQueue(wqName);
        if (workQueue != null) {
            dwm.startQueue(workQueue);
        }
    }

    /**
     * No started check here; the manager receives the queue name and the new config in one call,
     * which applies the config and starts the queue.
     */
    public static void reconfigureAndStartWorkers(final WorkQueueConfig config) {
        final DistributedWorkerManager dwm = PLDependencies.getDistributedWorkerManager();
        final String wqName = PLDependencies.getDomainGraphSupport().getBatchProcessType().getCode();
        dwm.setAndStartCurrentConfig(wqName, config);
    }

    /**
     * Wakes the executor for the archiving queue so that pending work is picked up; it requires a
     * started manager, like startWorkers.
     */
    public static void notifyWorkers() {
        final DistributedWorkerManager dwm = PLDependencies.getDistributedWorkerManager();
        if (!dwm.isStarted()) {
            throw new IllegalStateException("DistributedWorkerManager is not started");
        }

        final String wqName = PLDependencies.getDomainGraphSupport().getBatchProcessType().getCode();
        dwm.notifyExecutor(wqName);
    }

    /**
     * Each call returns its own stream over the cached bytes, so callers can read and close it
     * independently.
     */
    public static InputStream getArchivingSchema() {
        return new ByteArrayInputStream(ARCHIVING_XSD_BYTES.get());
    }

    public static String getArchivingSchemaVersion() {
        return ARCHIVING_XSD_VERSION.get();
    }

    /**
     * @deprecated Use {@link #addArchivingContext(Object, Object)} and {@link #getArchivingContext(Object)} instead
     */
    @Deprecated
    public static Map<Object, Object> getArchivingContext() {
        // Exposes the whole context map, where the keyed methods below go through single entries.
        return ArchivingContextLocal.get();
    }

    public static void addArchivingContext(final Object key, final Object value) {
        ArchivingContextLocal.addContext(key, value);
    }

    public static Object getArchivingContext(final Object key) {
        return ArchivingContextLocal.getContext(key);
    }


    /**
     * Returns null when there is no entry under the upgrader key or when the collection is empty.
     * Any other non-null type is logged as an error and also yields null. A non-empty collection
     * is joined with a newline before each issue, so two issues A and B give "\nA\nB".
     */
    public static String getContextIssueIfNotEmpty() {
        Object candidate = getArchivingContext("ArchivedDocumentUpgrader.issues");

        if (candidate instanceof Collection) {
            Collection<?> issues = (Collection<?>) candidate;
            if (!issues.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (Object issue : issues) {
                    sb.append("\n");
                    sb.append(issue);
                }
                return sb.toString();
            }
        } else if (candidate != null) {
            ArchivingLogger.error("ArchivingContext for upgrade issues is an unexpected format.  Expected List<Issue> but found {}", candidate);
        }
        return null;
    }


    /**
     * Checks for links from the beans in this archived graph to the beans which aren't in the same graph.
     */
    public static List<String> validateLinks(RootInfo rootInfo) {
        List<String> errors = new ArrayList<>();
        // The profiler frame is popped in the finally block, so an exception during loading or
        // scanning does not leave it on the profiler stack.
        ProfilerFrame profilerFrame = Profiler.push(com.elnovio.pl.system.archive.ArchivingUtil.VALIDATE_LINKS_TAG);
        try {
            // get the table graph for the domain objects
            TableGraph domainGraph = PLDependencies.getDomainGraphSupport().getDomainGraph();
            KeyableBean root = (KeyableBean) InternalMethods.asRootInfoInternal(rootInfo).getRoot();
            final EntityGraphInstance graphInstance = domainGraph.loadGraphInstance(root);
            Collection<KeyableBean> allBeans = graphInstance.getAllBeans();
            // The root is added if the graph instance did not include it, so that its own links
            // are scanned and its key counts as defined.
            if (!allBeans.contains(root)) {
                allBeans.add(root);
            }
            // Keys go into a TreeSet so that the debug listing comes out in sorted order; the
            // listing is built only when debug is on.
            if (PLLoggerCategory.ARCHIVING.isDebugEnabled()) {
                TreeSet<Key> keys = new TreeSet<>();
                for (KeyableBean bean : allBeans) {
                    keys.add(bean.getID());
                }
                ArchivingLogger.debug("ValidateLinks doing beans {}", listKeys(keys));
            }
            // definedKeys holds every bean ID in the graph. referencedKeys maps each linked key to
            // a bean that links to it; a later referrer overwrites an earlier one, so one referrer
            // per target is reported.
            Set<Key> definedKeys = new HashSet<>();
            Map<Key, KeyableBean> referencedKeys = new HashMap<>();
            for (KeyableBean bean : allBeans) {
                definedKeys.add(bean.getID());
                for (IQueryablePropertyInfo pi : bean.getIntrinsicType().getTypeInfo_Entity().getProperties()) {
                    if (pi instanceof ILinkPropertyInfo) {
                        ILinkPropertyInfo ilpi = (ILinkPropertyInfo) pi;
                        // Only non-virtual links are read, as the raw stored key. Null keys,
                        // effective-dated links and the fixed-ID dynamic property are left out of
                        // the cross-graph check.
                        if (!InternalMethods.asILinkPropInfoInternal(ilpi).isVirtual()) {
                            Key key = (Key) InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(ilpi);
                            if ((key != null) && !InternalMethods.asILinkPropInfoInternal(ilpi).isEffDated() && !pi.equals(EffDated.FIXEDID_DYNPROP.get(bean.getIntrinsicType()))) {
                                referencedKeys.put(key, bean);
                            }
                        }
                    }
                }
            }
            if (PLLoggerCategory.ARCHIVING.isDebugEnabled()) {
                ArchivingLogger.debug("ValidateLinks referenced beans {}", listKeys(new TreeSet<>(referencedKeys.keySet())));
            }
            for (Map.Entry<Key, KeyableBean> entry : referencedKeys.entrySet()) {
                Key key = entry.getKey();
                // If it is a bean not in the defined set and we know about its table but have no data from it
                if (domainGraph.isTypeInGraph(key.getType()) && !definedKeys.contains(key) && !domainGraph.isOverlapTableType(key.getType())) {
                    Key ref = entry.getValue().getID();
                    errors.add("Bean " + key.getType().getRelativeName() + ":" + key.getValue() +
                            " in different graph. " +
                            "Linked from " + ref.getType().getRelativeName() + ":" + ref.getValue());
                }
            }
        } finally {
            Profiler.pop(profilerFrame);
        }
        // The result is logged after the profiler frame is popped; the caller receives an empty
        // list when every link stays inside the graph.
        if (PLLoggerCategory.ARCHIVING.isDebugEnabled()) {
            ArchivingLogger.debug("ValidateLinks for {}: {}", rootInfo.getID(), errors);
        }
        return errors;
    }

    /**
     * Writes each key on its own line as relativeName:value, in the TreeSet's sort order.
     */
    private static String listKeys(TreeSet<Key> allKeys) {
        StringBuilder sb = new StringBuilder();
        for (Key key : allKeys) {
            sb.append("\n").append(key.getType().getRelativeName()).append(":").append(key.getValue());
        }
        return sb.toString();
    }

    /**
     * Any exception from the eligibility check is wrapped in a UserDisplayableException carrying
     * its localized message, so scheduleForArchive runs only when the check passes.
     */
    public static void checkAndScheduleForArchive(RootInfo rootInfo) {
        try {
            InternalMethods.asRootInfoInternal(rootInfo).checkArchiveEligibility();
        } catch (Exception e) {
            throw new UserDisplayableException(DisplayKey.get("Java.Archiving.Schedule.Failed", e.getLocalizedMessage()), e);
        }
        rootInfo.scheduleForArchive();
    }
}
