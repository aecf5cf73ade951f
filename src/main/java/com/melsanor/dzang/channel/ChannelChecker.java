/*
 * Scans the stat_sub_channels integer array from the application's resources, reading it again on
 * every call; an id not in the array gives false.
 */
package com.melsanor.dzang.channel;

import com.melsanor.dzang.R;
import com.melsanor.dzang.about.AppContextHolder;

/** The sub-channels whose installs are counted in the channel stats (res/values/channel.xml). */
public class ChannelChecker {

    public static boolean isChannel(int subChId) {
        for (int id : AppContextHolder.getContext().getResources().getIntArray(R.array.stat_sub_channels)) {
            if (id == subChId) return true;
        }
        return false;
    }
}
