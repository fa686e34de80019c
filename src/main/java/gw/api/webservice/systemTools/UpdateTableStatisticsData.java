package gw.api.webservice.systemTools;

import gw.lang.PublishInGosu;

/**
 * The statements that update one table's statistics, as the system tools hand them out.
 */
@PublishInGosu
public class UpdateTableStatisticsData extends gw.api.webservice.maintenanceTools.UpdateTableStatisticsData {
}
