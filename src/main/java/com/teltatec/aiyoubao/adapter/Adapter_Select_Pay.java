/*
 * Lists the payment sources to pick from, bank cards and a balance row, all in the
 * bank_select_item layout. UpData supplies the list and refreshes every row. Binding shows either
 * the card icon text and last four digits, or the balance image and amount, plus a check mark on
 * the selected row. A tap sends the row position to AdapterClick with an empty tag.
 */
package com.teltatec.aiyoubao.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.bean.BCardBean;
import com.teltatec.aiyoubao.util.AdapterClick;
import com.teltatec.aiyoubao.util.IconView;

import java.util.ArrayList;

public class Adapter_Select_Pay extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<BCardBean> arrayList;
    //点击接口
    private AdapterClick adapterClick;

    public Adapter_Select_Pay(Context context, AdapterClick adapterClick){
        this.context = context;
        this.adapterClick = adapterClick;
    }

    /**
     * Keeps the caller's list by reference and redraws every row, so selection changes appear only
     * after this is called again.
     */
    public void UpData(ArrayList<BCardBean> list){
        this.arrayList = list;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is a single view type, so every row shares this layout and the branches in
            // onBindViewHolder switch its content.
            View view = LayoutInflater.from(context).inflate(R.layout.bank_select_item,parent,false);
            return new BViewHold(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof BViewHold){
            BCardBean bCardBean = arrayList.get(position);
            ((BViewHold) holder).rela_bg_s.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is empty, so the callback can identify the row only by its position.
                    adapterClick.onitemclick(position,"");
                }
            });

            // Card rows set icon text, and the balance row sets a background image. Each branch
            // clears what the other set, as a recycled holder may carry it.
            if(bCardBean.isCard()){
                //银行卡图标
                ((BViewHold) holder).img_card_logo.setBackgroundResource(0);
                ((BViewHold) holder).img_card_logo.setText(Html.fromHtml(SPUtils.getInstance().getString(bCardBean.getBankImgeIco().replace("icon-",""))));
                // The icon text comes from SPUtils under the icon name without its icon- prefix
                // and is rendered through Html.fromHtml. The label uses the last four characters,
                // so shorter numbers throw. 1234567812345678 gives "name   (5678)".
                String lastFour = bCardBean.getBankCardNo().substring(bCardBean.getBankCardNo().length()-4,bCardBean.getBankCardNo().length());
                ((BViewHold) holder).txt_card_name.setText(bCardBean.getBankName()+"   ("+lastFour+")");
            }else{
                ((BViewHold) holder).img_card_logo.setBackgroundResource(R.mipmap.yue);
                ((BViewHold) holder).img_card_logo.setText("");
                ((BViewHold) holder).txt_card_name.setText("余额 (剩余： ¥"+bCardBean.getMn()+")");
            }

            // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does not
            // shift when the selection moves.
            if(bCardBean.isSelect()){
                ((BViewHold) holder).img_select.setVisibility(View.VISIBLE);
            }else{
                ((BViewHold) holder).img_select.setVisibility(View.INVISIBLE);
            }

        }
    }


    @Override
    public int getItemCount() {
        // A null list before the first UpData means zero rows.
        if(arrayList==null){
            return 0;
        }
        return arrayList.size();
    }

    /**
     * Caches the row's views once for reuse when a recycled row is rebound.
     */
    private class BViewHold extends RecyclerView.ViewHolder{
        private IconView img_card_logo;
        private TextView txt_card_name;
        private ImageView img_select;
        private RelativeLayout rela_bg_s;
        public BViewHold(View itemView) {
            super(itemView);
            img_card_logo = itemView.findViewById(R.id.img_card_logo);
            txt_card_name = itemView.findViewById(R.id.txt_card_name);
            img_select = itemView.findViewById(R.id.img_select);
            rela_bg_s = itemView.findViewById(R.id.rela_bg_s);
        }
    }
}
