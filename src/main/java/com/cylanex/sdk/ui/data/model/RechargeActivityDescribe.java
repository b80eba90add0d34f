/*
 * Immutable entry of index, title, content and a boolean flag, built through the constructor or
 * the create factories. create(index, content) fills an empty title and false, and create(title)
 * fills index -1, empty content and false.
 */
package com.cylanex.sdk.ui.data.model;

public class RechargeActivityDescribe {


    /**
     * All four fields are final and set only in the constructor, so an instance never changes
     * after creation.
     */
    private final int index;
    private final String title;
    private final String content;
    private final boolean type;

    public RechargeActivityDescribe(int index, String title, String content, boolean type) {
        this.index = index;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public static RechargeActivityDescribe create(int index, String content) {
        return create(index, "", content, false);
    }

    public static RechargeActivityDescribe create(int index, String title, String content, boolean type) {
        return new RechargeActivityDescribe(index, title, content, type);
    }

    public static RechargeActivityDescribe create(String title) {
        return create(-1, title, "", false);
    }

    public String getContent() {
        return this.content;
    }

    public int getIndex() {
        return this.index;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isType() {
        return this.type;
    }
}
