/*
 * Shows a list of transaction records in a RecyclerView, one row per JyjlBean. The owner supplies
 * the list through UpData, which replaces the whole data set and redraws the rows, and
 * getItemCount reports zero until then. Each bind maps the record's type string to a label and a
 * signed amount with two decimals, formats its creation time from epoch milliseconds with
 * TimeUtils, and picks a status text and colour. Tapping a row passes its bound position to the
 * AdapterClick callback along with an empty string.
 */
package com.teltatec.aiyoubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.bean.JyjlBean;
import com.teltatec.aiyoubao.util.AdapterClick;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Adapterjyjllist extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference as passed in; it stays null until UpData is first called.
     */
    private ArrayList<JyjlBean> arrayList;
    private AdapterClick adapterClick;
    public Adapterjyjllist(Context context, AdapterClick adapterClick) {
        this.context = context;
        this.adapterClick =adapterClick;
    }
    /**
     * Swaps in the new list and calls notifyDataSetChanged, so every visible row is rebound;
     * passing null makes the list show no rows.
     */
    public void UpData(ArrayList<JyjlBean> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.jyjl_item,viewGroup,false);
        return new JyJlHold(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof JyJlHold) {
            JyjlBean bean = arrayList.get(position);
            // The pattern "#0.00" always shows two decimals and at least one integer digit, so an
            // amount string "5" shows as 5.00 and "0.5" as 0.50.
            DecimalFormat dc = new DecimalFormat("#0.00");
            // RECHARGE, PLATFORM_TRANSFER, ACCOUNT_TRANSFER_IN and REFUND get a plus sign, while
            // WITHDRAWAL, ACCOUNT_TRANSFER_OUT and PAY get a minus; the amount is parsed with
            // Double.parseDouble, so a non-numeric amount throws NumberFormatException.
            if (bean.getType().equals("RECHARGE")){
                ((JyJlHold) viewHolder).txt_type_name.setText("充值");
                ((JyJlHold) viewHolder).txt_tx_je.setText("+"+dc.format(Double.parseDouble(bean.getAmount())));
            }else  if (bean.getType().equals("PLATFORM_TRANSFER")){
                ((JyJlHold) viewHolder).txt_type_name.setText("平台转账");
                ((JyJlHold) viewHolder).txt_tx_je.setText("+"+dc.format(Double.parseDouble(bean.getAmount())));
            }else  if (bean.getType().equals("WITHDRAWAL")){
                ((JyJlHold) viewHolder).txt_type_name.setText("提现");
                ((JyJlHold) viewHolder).txt_tx_je.setText("-"+dc.format(Double.parseDouble(bean.getAmount())));
            }else  if (bean.getType().equals("ACCOUNT_TRANSFER_IN")){
                ((JyJlHold) viewHolder).txt_type_name.setText("账户转入");
                ((JyJlHold) viewHolder).txt_tx_je.setText("+"+dc.format(Double.parseDouble(bean.getAmount())));
            }else  if (bean.getType().equals("ACCOUNT_TRANSFER_OUT")){
                ((JyJlHold) viewHolder).txt_type_name.setText("账户转出");
                ((JyJlHold) viewHolder).txt_tx_je.setText("-"+dc.format(Double.parseDouble(bean.getAmount())));
            }else  if (bean.getType().equals("PAY")){
                ((JyJlHold) viewHolder).txt_type_name.setText("扫二维码付款");
                ((JyJlHold) viewHolder).txt_tx_je.setText("-"+dc.format(Double.parseDouble(bean.getAmount())));
            }else  if (bean.getType().equals("REFUND")){
                ((JyJlHold) viewHolder).txt_type_name.setText("退款");
                ((JyJlHold) viewHolder).txt_tx_je.setText("+"+dc.format(Double.parseDouble(bean.getAmount())));
            }

            ((JyJlHold) viewHolder).txt_time.setText(TimeUtils.millis2String(Long.parseLong(bean.getCreateTime())));

            // Only FAIL and SUCCESS are matched exactly; every other status value gets the third
            // label in the lan1 colour.
            if (bean.getStatus().equals("FAIL")){
                ((JyJlHold) viewHolder).txt_status.setText("交易失败");
                ((JyJlHold) viewHolder).txt_status.setTextColor(context.getResources().getColor(R.color.hong1));
            }else if (bean.getStatus().equals("SUCCESS")){
                ((JyJlHold) viewHolder).txt_status.setText("交易成功");
                ((JyJlHold) viewHolder).txt_status.setTextColor(context.getResources().getColor(R.color.lv1));
            }else {
                ((JyJlHold) viewHolder).txt_status.setText("处理中");
                ((JyJlHold) viewHolder).txt_status.setTextColor(context.getResources().getColor(R.color.lan1));
            }

            ((JyJlHold) viewHolder).rela_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the row was bound, paired with an empty
                    // string as the second argument.
                    adapterClick.onitemclick(position,"");
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Guards the time before UpData has supplied a list, so the RecyclerView sees zero rows
        // instead of a NullPointerException.
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }
    /**
     * Looks up the five row views once when the holder is created, so each bind only sets text,
     * colours and the click listener.
     */
    private class JyJlHold extends RecyclerView.ViewHolder {
        private TextView txt_type_name;
        private TextView txt_tx_je;
        private TextView txt_time;
        private TextView txt_status;
        private RelativeLayout rela_item;
        public JyJlHold(@NonNull View itemView) {
            super(itemView);
            txt_type_name = itemView.findViewById(R.id.txt_type_name);
            txt_tx_je = itemView.findViewById(R.id.txt_tx_je);
            txt_time = itemView.findViewById(R.id.txt_time);
            txt_status = itemView.findViewById(R.id.txt_status);
            rela_item = itemView.findViewById(R.id.rela_item);
        }
    }
}
