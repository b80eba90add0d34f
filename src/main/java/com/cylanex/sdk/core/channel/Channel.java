package com.cylanex.sdk.core.channel;

import com.cylanex.sdk.core.db.annotation.Column;
import com.cylanex.sdk.core.db.annotation.Table;

/**
 * 渠道数据：读自保存的 Option（表 option 的同名列）；媒体id 没有来源，为空串
 */
@Table(name = "option")
public class Channel {

    @Column(name = "promote_id")
    private String channelId;

    @Column(name = "promote_account")
    private String channelName;

    /**
     * gameId is the primary key and is not generated, so rows are keyed by the stored id string.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String gameId;

    @Column(name = "game_name")
    private String gameName;

    public String getMediaId() {
        return "";
    }

    /**
     * Getters return an empty string instead of null, including on a fresh Channel with no saved
     * data.
     */
    public String getChannelId() {
        return channelId != null ? channelId : "";
    }

    public String getChannelName() {
        return channelName != null ? channelName : "";
    }

    public String getGameId() {
        return gameId != null ? gameId : "";
    }

    public String getGameName() {
        return gameName != null ? gameName : "";
    }
}
