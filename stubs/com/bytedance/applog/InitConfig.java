// Stand-in for the analytics library's InitConfig (com.bytedance.applog, not served by any registry):
// the app id, channel and switches AppLog.init takes.
package com.bytedance.applog;

public class InitConfig {
    /** Receives the library's log lines. */
    public interface ILogger {
        void log(String msg, Throwable t);
    }

    /** Encrypts an upload body; length is how many bytes of data to encrypt. */
    public interface IEncryptor {
        byte[] encrypt(byte[] data, int length);
    }

    final String aid;
    final String channel;
    private boolean autoTrackEnabled = true;
    private boolean logEnable;
    private boolean autoStart;
    UriConfig uriConfig;
    ILogger logger;
    IEncryptor encryptor;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public boolean isAutoTrackEnabled() { return autoTrackEnabled; }

    public void setAutoTrackEnabled(boolean enabled) { autoTrackEnabled = enabled; }

    public boolean isLogEnable() { return logEnable; }

    public void setLogEnable(boolean enable) { logEnable = enable; }

    public boolean isAutoStart() { return autoStart; }

    public void setAutoStart(boolean start) { autoStart = start; }

    public void setUriConfig(UriConfig uriConfig) { this.uriConfig = uriConfig; }

    public void setLogger(ILogger logger) { this.logger = logger; }

    public void setEncryptor(IEncryptor encryptor) { this.encryptor = encryptor; }
}
