// Stand-in for the analytics library's UriConfig (com.bytedance.applog, not served by any registry):
// holds the report domain the app sets.
package com.bytedance.applog;

public final class UriConfig {
    final String domain;

    private UriConfig(String domain) {
        this.domain = domain;
    }

    public static UriConfig createByDomain(String domain, String[] extraDomains) {
        return new UriConfig(domain);
    }
}
