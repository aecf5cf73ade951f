/*
 * Immutable set of values built once through Builder. Each setter stores one value and returns the
 * builder for chaining. build copies all values into final fields, so changing the builder
 * afterwards does not alter a config already built. Values never set stay 0, null or false.
 */
package com.example.bytedancebi;

/**
 * The values BiManager sends at init (channel ids) and as common fields; made by its Builder.
 */
public class BiConfig {
    public final String userId;
    public final int channel;
    public final int subChannel;
    public final int firstVersionCode;
    public final int versionCode;
    public final int vmVersionCode;
    public final String oaid;
    public final String abi;
    public final String abTestGroup;
    public final boolean isNewUser;
    public final boolean isVip;
    public final boolean isFreeVip;
    /** No caller sets it: always false. */
    public final boolean isSvip = false;

    /**
     * Copies field by field, so a field added to Builder must also be copied here to reach the
     * config.
     */
    private BiConfig(Builder b) {
        userId = b.userId;
        channel = b.channel;
        subChannel = b.subChannel;
        firstVersionCode = b.firstVersionCode;
        versionCode = b.versionCode;
        vmVersionCode = b.vmVersionCode;
        oaid = b.oaid;
        abi = b.abi;
        abTestGroup = b.abTestGroup;
        isNewUser = b.isNewUser;
        isVip = b.isVip;
        isFreeVip = b.isFreeVip;
    }

    public static class Builder {
        private String userId;
        private int channel;
        private int subChannel;
        private int firstVersionCode;
        private int versionCode;
        private int vmVersionCode;
        private String oaid;
        private String abi;
        private String abTestGroup;
        private boolean isNewUser;
        private boolean isVip;
        private boolean isFreeVip;

        public Builder setUserId(String userId) { this.userId = userId; return this; }

        /**
         * Stored in channel; setSubChId likewise fills subChannel.
         */
        public Builder setMainChId(int mainChId) { channel = mainChId; return this; }

        public Builder setSubChId(int subChId) { subChannel = subChId; return this; }

        /**
         * First and current versions are kept apart, so a config carries both the version recorded
         * at first start and the running one.
         */
        public Builder setFirstApkVersion(int version) { firstVersionCode = version; return this; }

        public Builder setCurrentApkVersion(int version) { versionCode = version; return this; }

        /** The version code of the app's VM part (AppVersion). */
        public Builder setVmVersionCode(int vmVersion) { vmVersionCode = vmVersion; return this; }

        public Builder setOaid(String oaid) { this.oaid = oaid; return this; }

        public Builder setAbi(String abi) { this.abi = abi; return this; }

        /** Sent as the user's ab_test_group. */
        public Builder setAbTestGroup(String abTestGroup) { this.abTestGroup = abTestGroup; return this; }

        public Builder setNewUser(boolean newUser) { isNewUser = newUser; return this; }

        public Builder setVipFlag(boolean vip) { isVip = vip; return this; }

        /** True when the user sees no banner ads: sent as the free-VIP mark. */
        public Builder setFreeVip(boolean freeVip) { isFreeVip = freeVip; return this; }

        /**
         * Can be called more than once; each call gives a new config with the builder's current
         * values.
         */
        public BiConfig build() {
            return new BiConfig(this);
        }
    }
}
