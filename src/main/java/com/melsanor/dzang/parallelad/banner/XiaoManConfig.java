package com.melsanor.dzang.parallelad.banner;

import com.galtenor.kxqp.util.OkNetUtil;

/** The earning SDK's spot id and the callback waiting for it to be loaded. */
public class XiaoManConfig {
    public static String spotId;
    public static OkNetUtil.Callback loadCallback;
}
