package com.cylanex.sdk.core.channel;

import com.cylanex.sdk.core.db.DbManager;
import com.cylanex.sdk.core.db.DbManagerImpl;
import com.cylanex.sdk.core.ex.DbException;
import com.cylanex.sdk.core.util.LogHelper;

/**
 * 读取渠道数据。Option 由 OptionManager 保存在默认数据库（new DbManager.DaoConfig()）的 option 表中，
 * 这里按同一张表读取；尚未保存时各项为空串。
 */
public class ChannelReader {
    private static final ChannelReader INSTANCE = new ChannelReader();

    public static ChannelReader with() {
        return INSTANCE;
    }

    public Channel getChannel() {
        Channel channel = null;
        try {
            channel = DbManagerImpl.getInstance(new DbManager.DaoConfig()).findFirst(Channel.class);
        } catch (DbException e) {
            LogHelper.e("读取渠道信息失败", e);
        }
        // Failures are only logged; a read error, an empty table and a missing table all yield a
        // new Channel whose getters return empty strings.
        return channel != null ? channel : new Channel();
    }
}
