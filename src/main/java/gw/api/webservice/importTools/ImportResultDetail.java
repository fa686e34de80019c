package gw.api.webservice.importTools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;

import java.io.Serializable;

/**
 * Details the results of an import operation
 */
@PublishInGosu
public class ImportResultDetail implements Serializable, GWRemotable {

    /**
     * Defaults to 0 until set. Nothing here checks that it names an existing entity.
     */
    private long internalID;
    private String externalID;
    private String externalSource;
    private String entityName;
    /**
     * Holds ImportResults.INSERTED or UPDATED by convention only, since the setter accepts any
     * int. An unset detail reads as 0, which equals INSERTED.
     */
    private int type;

    /** PolicyCenter imports PolicyCenter entities from other systems and initializes
     *  the <code>ExternalID</code> and <code>ExternalSource</code> properties. When querying
     *  for PolicyCenter data, a system sets these properties when it is acting as an external
     *  system. By exploiting pairs of <code>ExternalID</code> and <code>ExternalSource</code>
     *  values, a system can establish a one-to-one relationship between PolicyCenter entity data
     *  and the outside world. For example, assuming System_A assigns "account x" an ID value of
     *  2468, PolicyCenter will set <code>ExternalID</code> and <code>ExternalSource</code> to
     *  2468 and System_A, respectively.
     *
     * @return The external ID of the entity with which details are associated
     */
    public String getExternalID() {
        // May be null when no external ID was set; no default is filled in.
        return externalID;
    }

    /**
     * Sets the external ID of the entity with which details are associated
     * @param externalID
     */
    public void setExternalID(String externalID) {
        // Stored as given, with no check for null or for uniqueness of the ID and source pair.
        this.externalID = externalID;
    }

    /**
     * External system that sent data to PolicyCenter as a comma separated list of values
     * @return Returns the source system(s)
     */
    public String getExternalSource() {
        return externalSource;
    }

    /**
     * Sets the external system that sent data to PolicyCenter
     * @param externalSource
     */
    public void setExternalSource(String externalSource) {
        // Kept as one string even when it lists several sources; it is never split here.
        this.externalSource = externalSource;
    }

    /**
     * The name of the entity to which the details apply
     * @return The name of the entity
     */
    public String getEntityName() {
        return entityName;
    }

    /**
     * Sets the name of the entity to which details apply
     * @param entityName
     */
    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * The internal ID of the entity with which details are associated
     * @return The internal ID of the entity with which details are associated
     */
    public long getInternalID() {
        return internalID;
    }

    /**
     * Sets the internal ID of the entity with which details are associated
     * @param internalID
     */
    public void setInternalID(long internalID) {
        this.internalID = internalID;
    }

    /**
     * Type of the import result detail as an integer; one of {@link ImportResults#INSERTED INSERTED} or {@link ImportResults#UPDATED UPDATED}
     * @return Type of the import result detail
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the type of the import result detail
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }
}
