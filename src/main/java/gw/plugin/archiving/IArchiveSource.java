package gw.plugin.archiving;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.KeyableBean;
import entity.RootInfo;

import gw.api.archiving.upgrade.Issue;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.util.Pair;

import java.io.InputStream;
import java.util.List;

import typekey.ArchiveFinalStatus;

/**
 * Storage plugin for archived roots, with methods in groups per operation. Archiving:
 * prepareForArchive, store, updateInfoOnStore, then storeFinally. Retrieval: retrieve,
 * updateInfoOnRetrieve, handleUpgradeIssues, then retrieveFinally. Deletion: updateInfoOnDelete,
 * then delete. Both finally methods take a final status and a list of messages. Schemas are
 * identified by the same five numbers (platform, application and extension) that the Archive
 * element carries as attributes.
 */
public interface IArchiveSource extends InternalPlugin {

    /**
     * Gives the per-operation statuses described by ArchiveSourceInfo.
     */
    public ArchiveSourceInfo getStatus();

    public void refresh();

    /**
     * Sets or updates the information in the storage plugin for a given archiving-info.store.Root bean before it is
     * archived.
     *
     * @param root The source archiving-info.store.Root representing the bean to be archived
     */
    public void prepareForArchive(RootInfo root);

    /**
     * Updates the info in the storage plugin for a given archiving-info.store.Root bean after it has been
     * successfully archived.
     *
     * @param root The source archiving-info.store.Root representing the bean that has been archived
     */
    public void updateInfoOnStore(RootInfo root);

    /**
     * Stores the archiving instance contained in the Input Stream
     *
     * @param inputStream   The stream containing the archiving instance to store
     * @param rootInfo      The source archiving-info.store.Root representing the bean to be archived
     */
    public void store(InputStream inputStream, RootInfo rootInfo);

    /**
     * Finish a storage operation
     *
     * @param rootInfo      The info of the archiving-info.store.Root that was just archived.
     * @param finalStatus   The final reported status of the operation
     * @param messages      Any messages that should be logged and sent to the batch process
     */
    @SuppressWarnings({"JavaDoc"})
    void storeFinally(RootInfo rootInfo, ArchiveFinalStatus finalStatus, List<String> messages);

    /**
     * Reads the bytes of the requested archiving instance
     *
     * @param rootInfo      The source archiving-info.store.Root representing the bean to be retrieved
     * @return The stream containing the archiving instance
     */
    public InputStream retrieve(RootInfo rootInfo);

    /**
     * Prepare the storage for a dearchive.
     *
     * @param rootInfo      The source archiving-info.store.Root representing the bean to be retrieved
     */
    public void updateInfoOnRetrieve(RootInfo rootInfo);

    /**
     * Handles the upgrade issue(s) for a given entity bean
     *
     * @param rootInfo       The source archiving-info.store.Root representing the root bean that was dearchived
     * @param upgradedBean   The bean with upgrade issues
     * @param issues         The issues created during upgrading
     */
    public void handleUpgradeIssues(RootInfo rootInfo, KeyableBean upgradedBean, List<Issue> issues);

    /**
     * Finish a retrieval operation.
     *
     * @param rootInfo      The info of the archiving-info.store.Root that was just retrieved.
     * @param finalStatus   The final reported status of the operation
     * @param messages      Any messages that should be logged and sent to the batch process
     */
    @SuppressWarnings({"JavaDoc"})
    void retrieveFinally(RootInfo rootInfo, ArchiveFinalStatus finalStatus, List<String> messages);

    /**
     * Prepare for deletion for the given archiving-info.store.Root.
     *
     * @param rootInfo    The source archiving-info.store.Root representing the bean to be deleted
     * @return A list of pairs, where each pair represents entity type and ids of corresponding archiving-info
     * beans that need to be deleted.
     */
    public List<Pair<IEntityType, List<Key>>> updateInfoOnDelete(RootInfo rootInfo);

    /**
     * Deletes the archiving instance
     *
     * @param rootInfo      The archiving-info.store.Root for which the archiving instance should be deleted.
     */
    public void delete(RootInfo rootInfo);

    /**
     * Retrieve the XML Schema XSD file for a given version
     *
     * @return The input stream containing the XSD
     */
    InputStream retrieveSchema(int platformMajor, int platformMinor, int applicationMajor, int applicationMinor, int extension);

    /**
     * Store the XML Schema XSD file for a given version
     */
    void storeSchema(int platformMajor, int platformMinor, int applicationMajor, int applicationMinor, int extension, InputStream xsd);
}
