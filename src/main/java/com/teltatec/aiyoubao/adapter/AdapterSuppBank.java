/*
 * Lists supported banks in pop_item_card rows, each showing the bank logo, the bank name and
 * deposit or credit labels chosen by a type code. Data arrives through UpData, which keeps the
 * caller's list and refreshes every row. Without a list the adapter shows nothing. At bind time
 * the logo is resolved from a drawable whose name is derived from the bean's icon string.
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
import com.teltatec.aiyoubao.bean.SuppBankBean;
import com.teltatec.aiyoubao.util.AdapterClick;

import java.util.ArrayList;

public class AdapterSuppBank extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private ArrayList<SuppBankBean> arrayList;
    private AdapterClick adapterClick;

    public AdapterSuppBank(Context context, AdapterClick adapterClick){
        this.context = context;
        this.adapterClick = adapterClick;
    }

    /**
     * Keeps the caller's list by reference and redraws every row. Later changes to that list
     * appear only after another call.
     */
    public void  UpData(ArrayList<SuppBankBean> arrayList){
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_item_card,parent,false);
        return new SuppHold(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SuppHold){
            // The bean's bank type must be non-null, because equals is called on it below.
            SuppBankBean suppBankBean = arrayList.get(position);
            // Type "1" shows only the deposit label, "2" only the credit label, anything else
            // both. The other label is hidden again, as a recycled view may have shown it.
            if(suppBankBean.getBankType().equals("1")){
                ((SuppHold) holder).txt_chuxuka.setVisibility(View.VISIBLE);
                ((SuppHold) holder).txt_xinyongka.setVisibility(View.GONE);
            }else if(suppBankBean.getBankType().equals("2")){
                ((SuppHold) holder).txt_xinyongka.setVisibility(View.VISIBLE);
                ((SuppHold) holder).txt_chuxuka.setVisibility(View.GONE);
            }else{
                ((SuppHold) holder).txt_xinyongka.setVisibility(View.VISIBLE);
                ((SuppHold) holder).txt_chuxuka.setVisibility(View.VISIBLE);
            }

            //图标名转为drawable资源名
            String resname = suppBankBean.getBankImgIco().replace("icon-","");
            // Drawable names cannot contain hyphens, so icon-ab-cd first becomes ab-cd and then
            // ab_cd before the lookup.
            if (resname.indexOf("-")!=-1){
                resname = resname.replace("-","_");
            }
            // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
            // then clears the logo background.
            int resId = context.getResources().getIdentifier(resname, "drawable", context.getPackageName());

            ((SuppHold) holder).img_card_logo.setBackgroundResource(resId);
            ((SuppHold) holder).txt_card_name.setText(suppBankBean.getBankName());
        }
    }

    @Override
    public int getItemCount() {
        // With no list yet there are zero rows, so binding never reads a null list.
        if(arrayList==null){
            return 0;
        }
        return arrayList.size();
    }

    /**
     * Caches the row's views once, so rebinding a recycled row does not search the layout again.
     */
    private class SuppHold extends RecyclerView.ViewHolder{
        private ImageView img_card_logo;
        private TextView txt_card_name;
        private RelativeLayout rela_card_bg;
        //信用卡、储蓄卡
        private TextView txt_chuxuka;
        private TextView txt_xinyongka;
        public SuppHold(View itemView) {
            super(itemView);
            img_card_logo = itemView.findViewById(R.id.img_card_logo);
            txt_card_name = itemView.findViewById(R.id.txt_card_name);
            rela_card_bg = itemView.findViewById(R.id.rela_card_bg);
            txt_chuxuka = itemView.findViewById(R.id.txt_chuxuka);
            txt_xinyongka = itemView.findViewById(R.id.txt_xinyongka);
        }
    }
}
