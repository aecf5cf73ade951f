/*
 * Data holder filled by JSON parsing. data is null when the answer lacks it, and
 * protocolCheckedStatus is 0 when that field is missing.
 */
package com.galtenor.kxqp.model;

/** The backend's global configuration (Gson); data.protocolCheckedStatus 1 pre-checks the VIP protocol box. */
public class GlobalConfigBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int protocolCheckedStatus;

        public int getProtocolCheckedStatus() {
            return protocolCheckedStatus;
        }
    }
}
