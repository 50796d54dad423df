/*
 * Chooses an event tracker by integer type. Type 1 gives ChannelOne.getInstance(), type 2 gives
 * FacebookTrackStrategy.getInstance(), and any other value, such as 0 or 3, gives
 * DefaultTrackStrategy.getInstance(). Each is returned as a BaseEventTracker.
 */
package com.brabevex.sdk.factory;

import com.brabevex.sdk.track.ChannelOne;
import com.brabevex.sdk.track.DefaultTrackStrategy;
import com.brabevex.sdk.track.FacebookTrackStrategy;
import com.brabevex.sdk.tracking.BaseEventTracker;

public class ChannelFactory {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    // 按类型返回对应实例，未知类型使用默认实现
    public static BaseEventTracker create(int type) {
        BaseEventTracker baseTrackStrategy;
        switch (type) {
            case TYPE_ONE:
                baseTrackStrategy = ChannelOne.getInstance();
                break;
            case TYPE_TWO:
                baseTrackStrategy = FacebookTrackStrategy.getInstance();
                break;
            default:
                baseTrackStrategy = DefaultTrackStrategy.getInstance();
        }
        return baseTrackStrategy;
    }
}
