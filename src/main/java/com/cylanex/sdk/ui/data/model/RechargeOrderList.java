/*
 * Parses a JSON response into a list of recharge orders wrapped in a ResultBody, and lets each
 * order and its goods be passed between Android components through a Parcel. format reads code,
 * msg and time from the top level, then, when "data" is a JSON object, walks data.orderList and
 * builds one RechargeOrderList per element with its nested order_goods list. The Parcel
 * constructors and writeToParcel methods of both classes must read and write fields in the same
 * order, and the goods list is rebuilt through OrderGoods.CREATOR.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值订单列表 model 去除最外层数据
 */
public class RechargeOrderList implements Parcelable {

    private String orderNumber;
    private String game_name;
    private String orderAmount;
    /**
     * Read with optInt, so an absent or unparsable "status" leaves 0.
     */
    private int status;
    /** 创建时间 */
    private String createTime;
    private String payAmount;
    private String nickname;
    /** 订单商品列表 */
    private List<OrderGoods> orderGoods;

    public RechargeOrderList(){

    }
    /**
     * Fields are read in exactly the order writeToParcel writes them, so reordering one side
     * without the other puts values into the wrong fields. A null goods list written by
     * writeTypedList reads back as null here.
     */
    protected RechargeOrderList(Parcel in) {
        orderNumber = in.readString();
        game_name = in.readString();
        orderAmount = in.readString();
        status = in.readInt();
        createTime = in.readString();
        payAmount = in.readString();
        nickname = in.readString();
        orderGoods = in.createTypedArrayList(OrderGoods.CREATOR);
    }

    /**
     * Android uses this to rebuild orders, and arrays of them, from a Parcel, for example when a
     * list is passed in an Intent or Bundle.
     */
    public static final Creator<RechargeOrderList> CREATOR = new Creator<RechargeOrderList>() {
        @Override
        public RechargeOrderList createFromParcel(Parcel in) {
            return new RechargeOrderList(in);
        }

        @Override
        public RechargeOrderList[] newArray(int size) {
            return new RechargeOrderList[size];
        }
    };

    /**
     * 格式化数据。
     */
    public static ResultBody<List<RechargeOrderList>> format(String json) throws JSONException {
        // 构建返回的结果对象
        ResultBody<List<RechargeOrderList>> returnResult;
        // Throws JSONException when json is not a JSON object. Missing code, msg or time fall back
        // to 0, "" and 0 through the opt getters.
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        // When "data" is absent or is not an object, such as an array or JSON null, the
        // three-argument create is used, so no list is attached to the result.
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject data = jsonObject.optJSONObject("data");
            List<RechargeOrderList> rechargeOrderLists = new ArrayList<>();
            // data cannot be null here because of the check above. A missing or non-array
            // "orderList" gives length 0, so the result is an empty list rather than null.
            JSONArray jsonArray = (data!=null)?data.optJSONArray("orderList"):new JSONArray();
            int length = jsonArray!=null?jsonArray.length():0;
            for (int i = 0; i < length; i++) {
                JSONObject jsonOrder = jsonArray.optJSONObject(i);
                RechargeOrderList rechargeOrderList=new  RechargeOrderList();
                // The wire keys are lowercase ("ordernumber", "orderamount", "createtime",
                // "payamount"), while "game_name" keeps its underscore. optString yields "" for
                // absent keys, and amounts stay strings exactly as sent.
                rechargeOrderList.setOrderNumber(jsonOrder.optString("ordernumber"));
                rechargeOrderList.setGameName(jsonOrder.optString("game_name"));
                rechargeOrderList.setOrderAmount(jsonOrder.optString("orderamount"));
                rechargeOrderList.setStatus(jsonOrder.optInt("status"));
                rechargeOrderList.setCreateTime(jsonOrder.optString("createtime"));
                rechargeOrderList.setPayAmount(jsonOrder.optString("payamount"));
                rechargeOrderList.setNickname(jsonOrder.optString("nickname"));
                // orderGoods is left null when "order_goods" is absent or empty, so getOrderGoods
                // may return null, while getOrderGoodsName handles that case.
                JSONArray jsonArrayOrderGoods = jsonOrder.optJSONArray("order_goods");
                if (jsonArrayOrderGoods != null && jsonArrayOrderGoods.length() > 0) {
                    List<OrderGoods> orderGoodsList = new ArrayList<>();
                    for (int j = 0; j < jsonArrayOrderGoods.length(); j++) {
                        OrderGoods  orderGoods=new OrderGoods();
                        // Each goods element is fetched twice through optJSONObject(j), once for
                        // name and once for details; absent keys give "".
                        orderGoods.setName(jsonArrayOrderGoods.optJSONObject(j).optString("name"));
                        orderGoods.setDetails(jsonArrayOrderGoods.optJSONObject(j).optString("details"));
                        orderGoodsList.add(orderGoods);
                    }
                    rechargeOrderList.setOrderGoods(orderGoodsList);
                }
                // Orders are appended in array order, so the list keeps the server's ordering.
                rechargeOrderLists.add(rechargeOrderList);
            }
            returnResult = ResultBody.create(rechargeOrderLists, code, msg, time);
        } else {
            returnResult = ResultBody.create(code, msg, time);
        }
        return returnResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor: seven scalar fields, then the goods list
     * last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNumber);
        dest.writeString(game_name);
        dest.writeString(orderAmount);
        dest.writeInt(status);
        dest.writeString(createTime);
        dest.writeString(payAmount);
        dest.writeString(nickname);
        dest.writeTypedList(orderGoods);
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getGameName() {
        return game_name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public List<OrderGoods> getOrderGoods() {
        return orderGoods;
    }

    /**
     * Returns the name of the first goods item, or "" when the list is null or empty. For example,
     * goods [{name:"A"},{name:"B"}] gives "A". The private field is readable here because
     * OrderGoods is nested in this class.
     */
    public String getOrderGoodsName() {
        return orderGoods!=null&&orderGoods.size()>0?orderGoods.get(0).name:"";
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setGameName(String game_name) {
        this.game_name = game_name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderGoods(List<OrderGoods> orderGoods) {
        this.orderGoods = orderGoods;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * One goods line of an order: a name and a details string taken from an order_goods element,
     * parceled as name then details.
     */
    public static class OrderGoods implements Parcelable {
        public static final Creator<OrderGoods> CREATOR = new Creator<OrderGoods>() {
            @Override
            public OrderGoods createFromParcel(Parcel in) {
                return new OrderGoods(in);
            }

            @Override
            public OrderGoods[] newArray(int size) {
                return new OrderGoods[size];
            }
        };
        private String name;
        private String details;

        public String getDetails() {
            return details;
        }

        public String getName() {
            return name;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Reads name then details, matching writeToParcel below.
         */
        protected OrderGoods(Parcel in) {
            name = in.readString();
            details = in.readString();
        }

        public OrderGoods() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(details);
        }
    }
}
