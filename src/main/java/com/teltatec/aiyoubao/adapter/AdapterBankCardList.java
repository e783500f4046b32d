/*
 * Shows the user's bound bank cards in a RecyclerView, one bankcard_item row per BCardBean. The
 * owner supplies the list through UpDate, which swaps the reference and redraws every row. Until
 * then getItemCount reports zero. Each bind picks a coloured card background, formats the number
 * with CardGs and fills the holder's views. Taps on the card or on its unbind button go to the
 * AdapterClick callback with the row position and an action label.
 */
package com.teltatec.aiyoubao.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.bean.BCardBean;
import com.teltatec.aiyoubao.util.AdapterClick;
import com.teltatec.aiyoubao.util.IconView;

import java.util.ArrayList;

/**
 * 用户银行卡集合适配器
 */
public class AdapterBankCardList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Context mcontext;
    /**
     * Held by reference and never copied here, so after changing its contents the caller must call
     * UpDate again for the rows to refresh.
     */
    private ArrayList<BCardBean> marrayList;
    //点击接口
    private AdapterClick madapterClick;

    public AdapterBankCardList(Context mcontext,AdapterClick madapterClick){
        this.mcontext = mcontext;
        this.madapterClick = madapterClick;
    }

    public void UpDate(ArrayList<BCardBean> arrayList){
        this.marrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout's own layout params apply.
        View views = LayoutInflater.from(mcontext).inflate(R.layout.bankcard_item,parent,false);
        return new CardViewHold(views);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BCardBean bCardBean = marrayList.get(position);
        if(holder instanceof CardViewHold){
            // Only red, blue, green and yellow map to a background. Any other value leaves the
            // background the view already had. Both the colour and the bank type must be non-null,
            // since equals is called on them. Any type other than DEPOSIT is shown as a credit
            // card.
            if(bCardBean.getBankBackcolor().equals("red")){//银行卡背景
                ((CardViewHold) holder).rela_card_bg.setBackgroundResource(R.mipmap.card_red);
            }else if(bCardBean.getBankBackcolor().equals("blue")){
                ((CardViewHold) holder).rela_card_bg.setBackgroundResource(R.mipmap.card_blue);
            }else if(bCardBean.getBankBackcolor().equals("green")){
                ((CardViewHold) holder).rela_card_bg.setBackgroundResource(R.mipmap.card_green);
            }else if (bCardBean.getBankBackcolor().equals("yellow")){
                ((CardViewHold) holder).rela_card_bg.setBackgroundResource(R.mipmap.card_yellow);
            }
            ((CardViewHold) holder).txt_card_name.setText(bCardBean.getBankName());//银行卡名称
            //银行卡类型
            if(bCardBean.getBankType().equals("DEPOSIT")){
                ((CardViewHold) holder).txt_card_type.setText("储蓄卡");
            }else{
                ((CardViewHold) holder).txt_card_type.setText("信用卡");
            }
            ((CardViewHold) holder).txt_card_nub.setText(CardGs(bCardBean.getBankCardNo()).toString());//银行卡号
            ((CardViewHold) holder).txt_user_name.setText("开户姓名："+bCardBean.getName());//开户姓名
            ((CardViewHold) holder).txt_user_phone.setText("预留手机号："+bCardBean.getBankPhone());//预留电话
            ((CardViewHold) holder).rela_card_bg.setOnClickListener(new View.OnClickListener() {//卡片点击
                @Override
                public void onClick(View view) {
                    // Tapping the card sends the tag 选择 with the position this row had when it was
                    // bound.
                    madapterClick.onitemclick(position,"选择");
                }
            });
            ((CardViewHold) holder).txt_jiebang.setOnClickListener(new View.OnClickListener() {//解绑
                @Override
                public void onClick(View view) {
                    // Sends 解绑. The button is shown only when the bean is selected and is set
                    // INVISIBLE otherwise, so the row keeps its layout space.
                    madapterClick.onitemclick(position,"解绑");
                }
            });

            //判断是否选中
            if(bCardBean.isSelect()){
                ((CardViewHold) holder).txt_jiebang.setVisibility(View.VISIBLE);
            }else{
                ((CardViewHold) holder).txt_jiebang.setVisibility(View.INVISIBLE);
            }
            //银行卡图标
            ((CardViewHold) holder).img_card.setText(Html.fromHtml(SPUtils.getInstance().getString(bCardBean.getBankImgeIco().replace("icon-",""))));
            // The icon text set just above is read from SPUtils under the icon name with its icon-
            // prefix removed, then rendered through Html.fromHtml into the IconView. This line
            // logs the stored value under the full, unstripped name.
            LogUtils.e("==================图标编码====="+SPUtils.getInstance().getString(bCardBean.getBankImgeIco()));
        }
    }


    @Override
    public int getItemCount() {
        // With a null list, before the first UpDate, this reports no rows, so onBindViewHolder
        // never reads a null list.
        if (marrayList==null){
            return 0;
        }
        return marrayList.size();
    }

    //银行卡条目
    private class CardViewHold extends RecyclerView.ViewHolder{
        private IconView img_card;
        private TextView txt_card_name;
        private TextView txt_card_type;
        private TextView txt_card_nub;
        private TextView txt_user_name;
        private TextView txt_user_phone;
        private RelativeLayout rela_card_bg;
        //解绑
        private TextView txt_jiebang;
        /**
         * Looks the row's views up once, so a recycled row can be rebound without searching the
         * layout again.
         */
        public CardViewHold(View itemView) {
            super(itemView);
            img_card = itemView.findViewById(R.id.img_card);
            txt_card_name = itemView.findViewById(R.id.txt_card_name);
            txt_card_type = itemView.findViewById(R.id.txt_card_type);
            txt_card_nub = itemView.findViewById(R.id.txt_card_nub);
            txt_user_name = itemView.findViewById(R.id.txt_user_name);
            txt_user_phone = itemView.findViewById(R.id.txt_user_phone);
            txt_jiebang = itemView.findViewById(R.id.txt_jiebang);
            rela_card_bg = itemView.findViewById(R.id.rela_card_bg);
        }
    }

    //格式化银行卡号
    private StringBuilder CardGs(String CardNB){
        StringBuilder sb = new StringBuilder(CardNB);
        // The bound len/4+len matches the length once one space has been added per group of four.
        // Spaces go in at every fifth index. For the 16-digit 1234567890123456 they land at 0, 5,
        // 10 and 15, giving " 1234 5678 9012 3456".
        for (int i=0;i<CardNB.length()/4+CardNB.length();i++){
            if (i%5==0){
                sb.insert(i," ");
            }
        }
        // Drops the space inserted at index 0, leaving "1234 5678 9012 3456". An empty number
        // throws here, because nothing was inserted and the builder has no char at index 0.
        sb.deleteCharAt(0);
        return sb;
    }
}
