package gw.api.webservice.systemTools;

import gw.lang.PublishInGosu;
import gw.pl.util.webservices.GWRemotable;

import java.io.Serializable;

/**
 * DTO containing version information specific to the server
 */
@PublishInGosu
public final class ServerVersion implements Serializable, GWRemotable {

    private String _appVersion;
    private String _platformVersion;
    private String _schemaVersion;
    public String getAppVersion() {
        return _appVersion;
    }
    public void setAppVersion(String _appVersion) {
        this._appVersion = _appVersion;
    }
    public String getPlatformVersion() {
        return _platformVersion;
    }
    public void setPlatformVersion(String _platformVersion) {
        this._platformVersion = _platformVersion;
    }
    public String getSchemaVersion() {
        return _schemaVersion;
    }
    public void setSchemaVersion(String _schemaVersion) {
        this._schemaVersion = _schemaVersion;
    }
    // property for the customer app, if there is one in place
    private String customerVersion;
    public String getCustomerVersion() {
        return customerVersion;
    }
    public void setCustomerVersion(String customerVersion) {
        this.customerVersion = customerVersion;
    }
    // config version recorded for the digest of the config folders (see ConfigurationHashUtil), or
    // the last recorded one when the config was modified since
    private String _configVersion;
    private String _configVersionModified;
    public String getConfigVersion() {
        return _configVersion;
    }
    public void setConfigVersion(String configVersion) {
        _configVersion = configVersion;
    }
    public String getConfigVersionModified() {
        return _configVersionModified;
    }
    public void setConfigVersionModified(String configVersionModified) {
        _configVersionModified = configVersionModified;
    }

}
