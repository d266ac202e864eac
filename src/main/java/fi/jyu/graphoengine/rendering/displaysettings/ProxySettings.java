package fi.jyu.graphoengine.rendering.displaysettings;

/**
 * Proxy host and port from settings.ini.
 */
public class ProxySettings {
    public String host;
    public String port;

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
