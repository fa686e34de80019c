package gw.api.webservice.importTools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.io.Serializable;

/**
 * Summarizes the results of an import operation
 */
@PublishInGosu
public class ImportResultSummary implements Serializable, GWRemotable{

    /**
     * Uses the same encoding as ImportResultDetail.type. An unset summary reads as 0, which is
     * INSERTED.
     */
    private int type;
    /**
     * Defaults to 0 and is not validated, so a negative count is stored as given.
     */
    private int count;
    private String entityName;

	/**
	 * Result type; one of {@link ImportResults#INSERTED INSERTED} or {@link ImportResults#UPDATED UPDATED}
     * @return Result type
	 */
	@Scriptable
    public int getType() {
        return type;
    }

    @Scriptable
    public void setType(int type) {
        this.type = type;
    }

	/**
	 * Number of entities of this type that were affected by the import operation.
     * @return Number of affected entities
	 */
	@Scriptable
    public int getCount() {
        return count;
    }

    @Scriptable
    public void setCount(int count) {
        this.count = count;
    }

	/**
	 * Name of affected entity
     * @return Entity name
	 */
    @Scriptable
    public String getEntityName() {
        return entityName;
    }

    @Scriptable
    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
