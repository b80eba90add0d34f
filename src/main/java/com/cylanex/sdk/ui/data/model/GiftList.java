/*
 * Models a gift pack and builds lists of them from JSON responses, with two format methods for two
 * response shapes. The one-argument form reads "data.list". The two-argument form reads
 * "data.recharge_gift", which it skips when loading more, and then "data.free_gift", with the
 * recharge entries placed first. Instances can also pass through an Android Parcel. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, because a Parcel is read
 * back in the order it was written.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包列表实体类
 */
public class GiftList implements Parcelable {
    /**
     * 礼包名
     */
    private String name;

    /**
     *  游戏 Id
     */
    private int game_id;

    /**
     * 游戏 名称
     */
    private String game_name;

    /**
     * 游戏 图标
     */
    private String game_icon;

    /**
     * Filled only by the two-argument format; the one-argument format leaves it at 0.
     */
    private int num;

    /**
     * Id
     */
    private int id;

    /**
     * 状态
     */
    private int status;

    /**
     * 礼物描述
     */
    private String Instructions;

    /**
     * 礼物内容
     */
    private String content;


    /**
     * 开始时间
     */
    private String starttime;

    /**
     * 结束时间
     */
    private String endtime;

    /**
     * 礼包状态
     */
    private int gift_status;

    /**
     * 用于存放领取码
     */
    private String key;

    /**
     * 点券金额
     */
    private String amount;

    /**
     *  剩余数目
     */
    private String surplus;

    /**
     * 是否充值礼包
     */
    private boolean isRecharge;

    /**
     * 礼包列表实体类的构造函数
     * @param isRecharge 是否充值礼包
     */
    public GiftList(boolean isRecharge){
        // The flag is fixed by the caller; format passes true for entries from "recharge_gift" and
        // false for all others.
        this.isRecharge = isRecharge;
    }

    /**
     * 从 Parcel 中恢复礼包
     * @param in Parcel对象
     */
    protected GiftList(Parcel in) {
        // The reads mirror writeToParcel step for step. Adding, removing or reordering a field in
        // one place without the other shifts every later read onto the wrong value.
        name = in.readString();
        game_id = in.readInt();
        game_name = in.readString();
        game_icon = in.readString();
        num = in.readInt();
        id = in.readInt();
        status = in.readInt();
        Instructions = in.readString();
        content = in.readString();
        starttime = in.readString();
        endtime = in.readString();
        gift_status = in.readInt();
        key = in.readString();
        amount = in.readString();
        surplus = in.readString();
        // The boolean travels as a byte, so any nonzero byte reads back as true.
        isRecharge = in.readByte() != 0;
    }

    /**
     * Android calls this to rebuild instances from a Parcel. newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<GiftList> CREATOR = new Creator<GiftList>() {
        @Override
        public GiftList createFromParcel(Parcel in) {
            return new GiftList(in);
        }

        @Override
        public GiftList[] newArray(int size) {
            return new GiftList[size];
        }
    };

    /**
     * 解析礼包列表
     * @param body 接口返回的 JSON 字符串
     * @return 礼包列表结果
     * @throws JSONException
     */
    public static ResultBody<List<GiftList>> format(String body) throws JSONException {
        JSONObject jsonObject = new JSONObject(body);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        // Only an object under "data" takes the list branch; anything else gives the no-data
        // ResultBody.
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {

            JSONObject dataObj = jsonObject.optJSONObject("data");
            List<GiftList> list = new ArrayList<>();
            JSONObject json;

            // A missing "list" key leaves jsonArray null, and the loop guard then runs zero times,
            // giving an empty list.
            JSONArray jsonArray = dataObj != null ? dataObj.optJSONArray("list") : new JSONArray();

            for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
                json = jsonArray.optJSONObject(i);

                // Entries parsed here are never recharge gifts. num, gift_status, amount and
                // surplus are not read, so they keep 0 or null.
                GiftList giftList = new GiftList(false);
                giftList.setName(json.optString("name"));
                giftList.setGame_id(json.optInt("game_id"));
                // This response shape names the game "gamename", while the two-argument format
                // reads "game_name". Both end up in the same field.
                giftList.setGame_name(json.optString("gamename"));
                giftList.setGame_icon(json.optString("icon"));

                giftList.setId(json.optInt("id"));
                giftList.setInstructions(json.optString("Instructions"));
                giftList.setContent(json.optString("content"));
                giftList.setStarttime(json.optString("starttime"));
                giftList.setEndtime(json.optString("endtime"));
                // The "key" value, absent or present, is stored as given, with "" standing for a
                // missing key.
                giftList.setKey(json.optString("key"));

                list.add(giftList);
            }

            return ResultBody.create(list, code, msg, time);
        } else {
            return ResultBody.create(code, msg, time);
        }
    }

    /**
     * 解析充值礼包和免费礼包列表，加载更多时只解析免费礼包
     * @param body   接口返回的 JSON 字符串
     * @param type   刷新状态
     * @return 礼包列表结果
     * @throws JSONException
     */
    public static ResultBody<List<GiftList>> format(String body, ViewRefreshState type) throws JSONException {
        JSONObject jsonObject = new JSONObject(body);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {

            JSONObject dataObj = jsonObject.optJSONObject("data");
            List<GiftList> list = new ArrayList<>();
            JSONObject json;
            // Only the LoadMore state skips recharge gifts; every other state parses both arrays.
            // With 2 recharge and 3 free entries, a refresh yields 5 items (recharge first), but
            // LoadMore yields the 3 free ones.
            if (type != ViewRefreshState.LoadMore) {
                JSONArray rechargeArray = dataObj != null ? dataObj.optJSONArray("recharge_gift") : new JSONArray();

                for (int i = 0; i < (rechargeArray != null ? rechargeArray.length() : 0); i++) {
                    json = rechargeArray.optJSONObject(i);

                    // Passing true marks these entries so that isRecharge can tell them apart from
                    // free gifts in the same merged list.
                    GiftList giftList = new GiftList(true);
                    giftList.setName(json.optString("name"));
                    giftList.setGame_id(json.optInt("game_id"));
                    giftList.setGame_name(json.optString("game_name"));
                    giftList.setGame_icon(json.optString("icon"));
                    giftList.setNum(json.optInt("num"));
                    giftList.setId(json.optInt("id"));
                    giftList.setGift_status(json.optInt("gift_status"));
                    giftList.setInstructions(json.optString("Instructions"));
                    giftList.setContent(json.optString("content"));
                    giftList.setStarttime(json.optString("starttime"));
                    giftList.setEndtime(json.optString("endtime"));
                    giftList.setKey(json.optString("key"));
                    giftList.setAmount(json.optString("amount"));
                    giftList.setSurplus(json.optString("surplus"));

                    list.add(giftList);
                }
            }
            // Free gifts are appended after any recharge gifts, so list order is recharge first
            // and then free.
            JSONArray jsonArray = dataObj != null ? dataObj.optJSONArray("free_gift") : new JSONArray();

            for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
                json = jsonArray.optJSONObject(i);

                // Free gifts read the same keys as recharge gifts, and only the isRecharge flag
                // differs.
                GiftList giftList = new GiftList(false);
                giftList.setName(json.optString("name"));
                giftList.setGame_id(json.optInt("game_id"));
                giftList.setGame_name(json.optString("game_name"));
                giftList.setGame_icon(json.optString("icon"));
                giftList.setNum(json.optInt("num"));
                giftList.setId(json.optInt("id"));
                giftList.setGift_status(json.optInt("gift_status"));
                giftList.setInstructions(json.optString("Instructions"));
                giftList.setContent(json.optString("content"));
                giftList.setStarttime(json.optString("starttime"));
                giftList.setEndtime(json.optString("endtime"));
                giftList.setKey(json.optString("key"));
                giftList.setAmount(json.optString("amount"));
                giftList.setSurplus(json.optString("surplus"));

                list.add(giftList);
            }

            return ResultBody.create(list, code, msg, time);
        } else {
            return ResultBody.create(code, msg, time);
        }
    }

    public String getName() {
        return name;
    }

    public int getGame_id() {
        return game_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public int getNum() {
        return num;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getInstructions() {
        return Instructions;
    }

    public String getContent() {
        return content;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public int getGift_status() {
        return gift_status;
    }

    public String getKey() {
        return key;
    }

    public String getAmount() {
        return amount;
    }

    public String getSurplus() {
        return surplus;
    }

    public boolean isRecharge() {
        return isRecharge;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setInstructions(String instructions) {
        Instructions = instructions;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setGift_status(int gift_status) {
        this.gift_status = gift_status;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSurplus(String surplus) {
        this.surplus = surplus;
    }

    public void setRecharge(boolean recharge) {
        isRecharge = recharge;
    }

    @Override
    public int describeContents() {
        // 0 tells Android that the flattened object holds no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // Builds JSON-shaped text by plain concatenation. A null string field prints inside
        // quotes, for example "name":"null", so this text cannot tell null apart from the string
        // "null".
        return "{" +
                "\"name\":\"" + name + '\"' +
                ", \"game_id\":" + game_id +
                ", \"game_name\":\"" + game_name + '\"' +
                ", \"game_icon\":\"" + game_icon + '\"' +
                ", \"num\":" + num +
                ", \"id\":" + id +
                ", \"status\":" + status +
                ", \"Instructions\":\"" + Instructions + '\"' +
                ", \"content\":\"" + content + '\"' +
                ", \"starttime\":\"" + starttime + '\"' +
                ", \"endtime\":\"" + endtime + '\"' +
                ", \"gift_status\":" + gift_status +
                ", \"key\":\"" + key + '\"' +
                ", \"amount\":\"" + amount + '\"' +
                ", \"surplus\":\"" + surplus + '\"' +
                ", \"isRecharge\":" + isRecharge +
                '}';
    }

    /**
     * 将 GiftList实例 写入 Parcel 对象
     * @param parcel Parcel对象
     * @param i 写入标志
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here is the read order in GiftList(Parcel); keep the two lists in step.
        parcel.writeString(name);
        parcel.writeInt(game_id);
        parcel.writeString(game_name);
        parcel.writeString(game_icon);
        parcel.writeInt(num);
        parcel.writeInt(id);
        parcel.writeInt(status);
        parcel.writeString(Instructions);
        parcel.writeString(content);
        parcel.writeString(starttime);
        parcel.writeString(endtime);
        parcel.writeInt(gift_status);
        parcel.writeString(key);
        parcel.writeString(amount);
        parcel.writeString(surplus);
        // The boolean is written as a single byte, 1 for true and 0 for false, matching readByte
        // in the Parcel constructor.
        parcel.writeByte((byte) (isRecharge ? 1 : 0));
    }


}
