package com.cylanex.sdk.ui.data.model;

/**
 * 消息主体内容实体类
 * @param <T> 消息主体内容类型
 */
public class MessageBody<T> {
    /**
     * 消息总数
     */
    public int total;

    /**
     * 消息总已读数
     */
    public int readTotal;

    /**
     * 回复数
     */
    public int replyTotal;

    /**
     * 消息
     */
    public T message;

    /**
     * 消息主体内容实体类的构造函数
     * @param  total  消息总数
     * @param  readTotal  消息总已读数
     * @param  replyTotal  回复数
     * @param  message  消息
     */
    public MessageBody(int total, int readTotal, int replyTotal, T message) {
        // Public fields can be changed after construction, so the counts are not kept in sync with
        // message.
        this.total = total;
        this.readTotal = readTotal;
        this.replyTotal = replyTotal;
        this.message = message;
    }

    /**
     * 静态方法建立一个 消息主体内容实体
     * @param total 总数
     * @param readTotal  消息总已读数
     * @param replyTotal  回复数
     * @param message  消息
     * @return 返回一个 消息主体内容实体
     * @param <T>
     */
    public static <T> MessageBody<T> build(int total, int readTotal, int replyTotal, T message) {
        return new MessageBody<>(total, readTotal, replyTotal, message);
    }

    /**
     * 建立一个回复数为 0 的消息主体内容实体
     * @param total  消息总数
     * @param readTotal  消息总已读数
     * @param message  消息
     * @return
     * @param <T>
     */
    public static <T> MessageBody<T> build(int total, int readTotal, T message) {
        // replyTotal is fixed at 0 here, so build(5, 2, m) gives total 5, readTotal 2 and
        // replyTotal 0.
        return build(total, readTotal, 0, message);
    }

    @Override
    public String toString() {
        return "{" +
                "total=" + total +
                ", readTotal=" + readTotal +
                ", replyTotal=" + replyTotal +
                ", message=" + message +
                '}';
    }
}
