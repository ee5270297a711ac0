/*
 * Contract that supplies the report server URL and the share config id.
 */
package g1;

public abstract class ConfigParams {

    public abstract String getServerUrl();

    public abstract String getShareConfigId();
}
