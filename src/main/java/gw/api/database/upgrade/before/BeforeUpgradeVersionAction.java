package gw.api.database.upgrade.before;

import com.elnovio.pl.system.database.upgrade.BeforeUpgradeTableInternalImplDoNotUse;
import com.elnovio.pl.system.database.upgrade.TypeKeyUpgradeHelper;
import com.elnovio.pl.system.database.upgrade.UpgradeTableNameUtil;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.database.upgrade.VersionAction;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;

import java.util.Map;

/**
 * This is the superclass of the Before Upgrade classes that contain upgrade logic to run before the schema is upgraded.
 */
@PublishInGosu
public abstract class BeforeUpgradeVersionAction extends VersionAction
{
    /**
     * This is final, so every upgrade action logs to the same database-upgrade debug category and
     * subclasses cannot redirect these messages.
     */
    @Override
    protected final void logDebugMessage(String message) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug(message);
    }


    /**
     * The minor version is passed to VersionAction unchanged, without any check here.
     */
    protected BeforeUpgradeVersionAction(int minorVersionWhenTriggerIsApplicable)
    {
        super(minorVersionWhenTriggerIsApplicable);
    }

    /**
     * Returns the BeforeUpgradeTable corresponding to the table with the database name specified.
     * The name is resolved to its prefixed table name first.
     *
     * @param tableName DB table name
     *
     * @return A BeforeUpgradeTable.
     *
     * @see IBeforeUpgradeReadOnlyTable
     */
    protected IBeforeUpgradeReadOnlyTable getTable(String tableName) {
        // Callers pass the unprefixed name. The prefix is added before the lookup, so a name that
        // is already prefixed gets the prefix applied again.
        tableName = UpgradeTableNameUtil.getTableNameWithPrefix(tableName);
        return BeforeUpgradeTableInternalImplDoNotUse.get(tableName);
    }

    /**
     * @param subtype Entity subtype that needs the ID
     * @return Integer the typekey ID value for the given subtype
     */
    @Deprecated
    protected final Integer getTypeKeyID(IEntityType subtype) {
        return TypeKeyUpgradeHelper.getTypeKeyID(subtype);
    }

    /**
     * Returns the ID of the given code in the given typelist.
     *
     * @param typeList - the name of the typelist
     * @param typeCode - the code of the typekey that needs the ID

     * @return Integer the ID value of the given typekey.
     */
    protected final Integer getTypeKeyID(String typeList, String typeCode) {
        return TypeKeyUpgradeHelper.getTypeKeyID(typeList, typeCode);
    }

    /**
     * @param typeList String typelist name whose typekeys we want.
     * @return Map<TypeKeyValue, ID> Returns a map of the typekeys of the typelist, and their associated IDs.
     */
    protected final Map<String, Integer> getTypeKeys(String typeList) {
        // Keys are typecodes and values are their IDs, as the declared Map<String, Integer> and
        // the doc describe.
        return TypeKeyUpgradeHelper.getTypeKeys(typeList);
    }
}
