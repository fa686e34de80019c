package gw.api.webservice.importTools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

/**
 * Details the results of an import operation
 */
@PublishInGosu
public class ImportResults implements GWRemotable, Serializable {

    //Constants for entity import
    public static final int INSERTED = 0;
    /**
     * Detail and summary type values are compared against these constants, so renumbering them
     * changes the meaning of every stored type.
     */
    public static final int UPDATED = 1;

    /**
     * The three arrays stay null until their setters run, so callers must handle null as well as
     * empty arrays.
     */
    private String[] errorLog;
    private ImportResultSummary[] summaries;
    private ImportResultDetail[] details;
    /**
     * Both times are in milliseconds and stay 0 if they are never set.
     */
    private long parseTime;
    private long writeTime;
    /**
     * Defaults to false, so a result whose status was never set reads as not completed. A true
     * value can still come with entries in errorLog.
     */
    private boolean ok;

    /**
     * Error log for the import
     * @return An String array of error messages that were generated during import
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public String[] getErrorLog() {
        // Returns the stored array itself, not a copy, so edits by the caller change this result.
        return errorLog;
    }

    /**
     * Set the error log
     * @param errorLog 
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public void setErrorLog(String[] errorLog) {
        this.errorLog = errorLog;
    }

    /**
     * Summary of the import results
     * @return An array of summary records of the import
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public ImportResultSummary[] getSummaries() {
        return summaries;
    }

    /**
     * Set the summary of the import results
     * @param summaries 
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public void setSummaries(ImportResultSummary[] summaries) {
        this.summaries = summaries;
    }

    /**
     * Detailed results of the import
     * @return An array of detailed records of the results from the import process
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public ImportResultDetail[] getDetails() {
        return details;
    }

    /**
     * Set the detailed results of the import
     * @param details 
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public void setDetails(ImportResultDetail[] details) {
        this.details = details;
    }

    /**
     *	Time required (in milliseconds) to parse and retrieve/create the required entity from the specified data file
     *<P>
     *	@return Parse time in milliseconds
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public long getParseTime() {
        return parseTime;
    }

    /**
     * Sets the time required to parse and retrieve/create the required entity from the specified data file.
     * @param parseTime 
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public void setParseTime(long parseTime) {
        this.parseTime = parseTime;
    }

    /**
     *	Time required (in milliseconds) to write the new or updated entity to the database
     *<P>
     *	@return Write time in milliseconds
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public long getWriteTime() {
        return writeTime;
    }

    /**
     * Sets the time required to write the new or updated entity to the database.
     * @param writeTime 
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public void setWriteTime(long writeTime) {
        this.writeTime = writeTime;
    }

    /**
     * Indicates if the import process completed processing normally.  Some errors could have possibly occurred
     * during the import process, but were mitigated.  Inspect errorLog for possible errors that may have occurred.
     * @return true if the import completed normally
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public boolean isOk() {
        return ok;
    }

    /**
     * Use this method to set the status of the import process
     * @param ok 
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public void setOk(boolean ok) {
        this.ok = ok;
    }
}
