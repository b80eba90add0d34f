/*
 * Shows a centered dialog that lists fixed recharge-activity rules, one row per entry, and closes
 * from its confirm button. initData sizes the window and loads a hard-coded sequence of heading
 * rows, numbered rows and one example row into the adapter, which initView attaches to the
 * ListView. Window and list size are recomputed from the current Configuration in initData,
 * onResume and onConfigurationChanged, so rotating keeps the proportions.
 */
package com.cylanex.sdk.ui.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.model.RechargeActivityDescribe;

import java.util.ArrayList;
import java.util.List;

/**
 * describe: 充值活动描述
 */
public class RechargeActivityDescribeDialog extends BaseDialogFragment {
    /**
     * Created with the dialog, so initData and initView reach the same instance whichever of them
     * the base class calls first.
     */
    private final TextAdapter adapter = new TextAdapter();
    private ListView listView;

    /**
     * Sizes the window from the given Configuration: width is 70% of the screen width in portrait
     * and 40% otherwise (1080 px in portrait gives 756 px), and height wraps content. Does nothing
     * while the dialog or its window does not exist yet.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        int screenWidth = DisplayHelper.getScreenWidth();
        // Any orientation other than portrait, including undefined, takes the landscape branch.
        boolean isVertical = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (listView != null) {
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            Activity activity = getActivity();
            // The height is worked out in dp and then converted to pixels: half of screenHeightDp
            // in portrait (800 dp gives 400 dp, and the cast truncates 801 dp to 400 dp too), the
            // full screenHeightDp otherwise.
            layoutParams.height = DisplayHelper.dp2px(activity, isVertical ? (int) (newConfig.screenHeightDp * 0.50f) : newConfig.screenHeightDp);
        }
        window.setLayout((int) (screenWidth * (isVertical ? 0.7f : 0.4f)), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_recharge_activity_describe";
    }

    @Override
    protected void initData() {
        // A no-op if the dialog or window is not created yet; onResume repeats it once they exist.
        setDialogWindowSize(getResources().getConfiguration());
        // Row kinds come from the factory overloads: title-only headings, numbered items, and a
        // last example entry flagged true so that the adapter labels it instead of numbering it.
        List<RechargeActivityDescribe> datas = new ArrayList<>();
        datas.add(RechargeActivityDescribe.create("参与方法："));
        datas.add(RechargeActivityDescribe.create(1, "您在结算页面使用优惠券，福利币，平台币后，如果还有需要实付的部分，系统将自动弹出此活动提示，选择后可享受此活动优惠。"));
        datas.add(RechargeActivityDescribe.create(2, "您勾选后默认同意此活动方案，代表您已经知悉此活动相关规则。"));
        datas.add(RechargeActivityDescribe.create("活动规则："));
        datas.add(RechargeActivityDescribe.create(1, "此活动非长期活动，只有在上线活动的时间段才可参与，每期活动优惠数量可能有不同，请您仔细查看后决定是否参与。"));
        datas.add(RechargeActivityDescribe.create(2, "优惠计算方法：本活动将您享受过优惠券，福利币以及平台币后的实付金额，自动转化成平台币赠币，享受平台币赠币的买送活动，从而达到减少支付的目的。"));
        datas.add(RechargeActivityDescribe.create(3, "通过此方法支付后，相当于使用平台币支付，付款金额不享受其他实付活动奖励。"));
        datas.add(RechargeActivityDescribe.create(4, "此活动最终解释权归蓝鲸互娱官方所有，如有任何问题可联系客服咨询。"));
        datas.add(RechargeActivityDescribe.create(0, "", "现支付金额100元，通过优惠券，福利币和平台币各优惠10元，相当于需要实付70元进行充值；您在支付页面选择勾选此活动，活动会自动替您计算您应付的平台币价格，计算后举例为35元，您支付35元即可获得对应100元道具。", true));
        adapter.setDataChanged(datas);
    }

    @Override
    protected void initView(View view) {
        findViewById(view, "recharge_describe_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        listView = findViewById(view, "recharge_describe_list_view");
        listView.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    /**
     * Static, so it holds no reference to the dialog; it binds each entry to a row with a title,
     * an index label and a body text.
     */
    private static class TextAdapter extends BaseAdapter {
        private final List<RechargeActivityDescribe> currentList = new ArrayList<>();

        @Override
        public int getCount() {
            return currentList.size();
        }

        @Override
        public RechargeActivityDescribe getItem(int position) {
            return currentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they only stay stable while the list is not replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            RechargeActivityDescribe describe = getItem(position);
            ViewHolder viewHolder;
            // The ViewHolder stored in the tag lets a reused row skip the three view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_recharge_activity_describe"), null, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = ResHelper.findViewById(convertView, "recharge_activity_describe_title");
                viewHolder.indexView = ResHelper.findViewById(convertView, "recharge_activity_describe_index");
                viewHolder.textView = ResHelper.findViewById(convertView, "recharge_activity_describe_text");
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // All three views get visibility and text on every bind, because a reused row may
            // still show the previous item's state.
            viewHolder.titleView.setVisibility(TextHelper.isNotEmpty(describe.getTitle()) ? View.VISIBLE : View.GONE);
            viewHolder.titleView.setText(describe.getTitle());
            // The index label hides only for index -1; the example row uses index 0, so its label
            // still shows.
            viewHolder.indexView.setVisibility(describe.getIndex() != -1 ? View.VISIBLE : View.GONE);
            // Numbered rows show the index followed by 、, so index 2 gives "2、"; the flagged
            // example row shows a fixed label instead.
            viewHolder.indexView.setText(!describe.isType() ? String.format("%s、", describe.getIndex()) : "举例：");
            // Body text shows only when the title is empty, so a row is either a heading or
            // content.
            viewHolder.textView.setVisibility(!TextHelper.isEmpty(describe.getTitle()) ? View.GONE : View.VISIBLE);
            viewHolder.textView.setText(describe.getContent());
            return convertView;
        }

        /**
         * Replaces all rows with the given list's entries, so later changes to the caller's list
         * are not seen until this runs again.
         */
        public void setDataChanged(List<RechargeActivityDescribe> dataList) {
            currentList.clear();
            currentList.addAll(dataList);
            notifyDataSetChanged();
        }

        private static class ViewHolder {
            public TextView indexView;
            public TextView titleView;
            public TextView textView;
        }
    }
}
