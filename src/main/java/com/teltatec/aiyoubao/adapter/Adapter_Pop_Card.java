/*
 * Backs the payment-card picker. Each BCardBean row is either a saved card or the add-card entry,
 * decided by isCard. getItemViewType maps that flag to type_card or type_add, and
 * onCreateViewHolder inflates pop_item_card or pop_item_add. onBindViewHolder fills card rows with
 * a logo and a label. Taps reach the AdapterClick callback as the position plus the tag card or
 * add. The list changes only through UpData.
 */
package com.teltatec.aiyoubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.bean.BCardBean;
import com.teltatec.aiyoubao.util.AdapterClick;

import java.util.ArrayList;

/**
 * 支付卡片选择适配器
 */
public class Adapter_Pop_Card extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<BCardBean> arrayList;
    /**
     * View type codes returned by getItemViewType. onCreateViewHolder treats any value other than
     * type_card as the add row.
     */
    private int type_card = 1;
    private int type_add = 2;
    //点击接口
    private AdapterClick adapterClick;

    public Adapter_Pop_Card(Context context, AdapterClick adapterClick){
        this.context = context;
        this.adapterClick = adapterClick;
    }

    /**
     * Keeps the caller's list by reference and refreshes every row, so the view type is recomputed
     * for each position.
     */
    public void UpData(ArrayList<BCardBean> list){
        this.arrayList = list;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==type_card){
            View view = LayoutInflater.from(context).inflate(R.layout.pop_item_card,parent,false);
            return new CradHold(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.pop_item_add,parent,false);
            return new AddHold(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BCardBean bCardBean = arrayList.get(position);
        if(holder instanceof CradHold){
            String texttype = "";
            // Any bank type other than DEPOSIT is labelled as a credit card. The type must be
            // non-null, since equals is called on it.
            if(bCardBean.getBankType().equals("DEPOSIT")){
                texttype = "储蓄卡";
            }else{
                texttype = "信用卡";
            }
            //图标名转为drawable资源名
            String resname = bCardBean.getBankImgeIco().replace("icon-","");
            // Hyphens are not allowed in drawable names, so icon-ab-cd resolves to the drawable
            // ab_cd. A name with no match gives 0, which clears the logo background.
            if (resname.indexOf("-")!=-1){
                resname = resname.replace("-","_");
            }
            int resId = context.getResources().getIdentifier(resname, "drawable", context.getPackageName());

            ((CradHold) holder).img_card_logo.setBackgroundResource(resId);
            // The card number must have at least four characters, or substring throws. For
            // 1234567812345678 on a deposit card the label reads "name   储蓄卡   (5678)".
            String lastFour = bCardBean.getBankCardNo().substring(bCardBean.getBankCardNo().length()-4,bCardBean.getBankCardNo().length());
            ((CradHold) holder).txt_card_name.setText(bCardBean.getBankName()+"   "+texttype+"   ("+lastFour+")");

            ((CradHold) holder).rela_card_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Card rows report the tag card with their bind-time position.
                    adapterClick.onitemclick(position,"card");
                }
            });
        }else if(holder instanceof AddHold){
            ((AddHold) holder).rela_bg_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The add row reports the tag add, so the caller can tell it from a card
                    // without inspecting the bean.
                    adapterClick.onitemclick(position,"add");
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView asks for this before creating or reusing a holder, so a bean whose isCard
        // flag changes needs UpData before its row switches layout.
        BCardBean bCardBean = arrayList.get(position);
        if(bCardBean.isCard()){
            return type_card;
        }else{
            return type_add;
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

    private class CradHold extends RecyclerView.ViewHolder{
        private ImageView img_card_logo;
        private TextView txt_card_name;
        private RelativeLayout rela_card_bg;
        public CradHold(View itemView) {
            super(itemView);
            img_card_logo = itemView.findViewById(R.id.img_card_logo);
            txt_card_name = itemView.findViewById(R.id.txt_card_name);
            rela_card_bg = itemView.findViewById(R.id.rela_card_bg);
        }
    }

    private class AddHold extends RecyclerView.ViewHolder{
        private RelativeLayout rela_bg_add;
        public AddHold(View itemView) {
            super(itemView);
            rela_bg_add = itemView.findViewById(R.id.rela_bg_add);
        }
    }
}
