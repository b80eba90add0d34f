/*
 * Holds one game notice as a title, a link, a content text and a boolean flag, all set once in the
 * constructor and only read afterwards.
 */
package com.cylanex.sdk.ui.data.model;

/**
 * 游戏消息实体类
 */
public class GameNotice {


    private final String title;
    private final String href;
    private final String content;

    /**
     * The flag has no setter and is readable only through isIf_fracture.
     */
    private final boolean if_fracture;
    /**
     * 游戏消息实体类的构造函数
     * @param title 消息标题
     * @param href 消息链接
     * @param content 消息内容
     */
    public GameNotice(String title, String href, String content, boolean if_fracture) {
        this.title = title;
        this.href = href;
        this.content = content;

        this.if_fracture = if_fracture;
    }



    public String getContent() {
        return content;
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }

    public boolean isIf_fracture() {
        return if_fracture;
    }

    @Override
    public String toString() {
        // The flag is left out of this text, so two notices that differ only in the flag print the
        // same.
        return "{" +
                "title='" + title + '\'' +
                ", href='" + href + '\'' +
                ", content='" + content + '\'' +
                '}';
    }


}
