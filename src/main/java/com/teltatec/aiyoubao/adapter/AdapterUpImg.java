/*
 * Shows the images chosen for upload together with an add tile, driven by the isAdd flag on each
 * UpImgBean. getItemViewType turns that flag into a view type, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder then either loads the picture with Glide or wires up the add
 * tile. Taps on the add tile or on an image's delete icon reach AdapterClick as the row position
 * with the tag add or del.
 */
package com.teltatec.aiyoubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltatec.aiyoubao.R;
import com.teltatec.aiyoubao.bean.UpImgBean;
import com.teltatec.aiyoubao.util.AdapterClick;

import java.util.ArrayList;

/**
 * 上传图片列表适配器
 */
public class AdapterUpImg extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mcontext;
    private ArrayList<UpImgBean> marrayList;
    /**
     * View types: getItemViewType returns one of these, and onCreateViewHolder inflates by it.
     */
    private int type_img = 1;
    private int type_add = 2;
    private AdapterClick madapterClick;

    public AdapterUpImg(Context mcontext,AdapterClick adapterClick){
        this.mcontext = mcontext;
        this.madapterClick = adapterClick;
    }

    /**
     * The list is kept by reference. Call this again after adding or removing entries so the
     * positions reported to the callback match the list.
     */
    public void UpData(ArrayList<UpImgBean> arrayList){
        this.marrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 and any unknown type get the image layout. Only type 2 gets the add tile.
        if (viewType==type_img){
            View view = LayoutInflater.from(mcontext).inflate(R.layout.img_item,parent,false);
            return new ImgViewhold(view);
        }
        if(viewType==type_add){
            View view = LayoutInflater.from(mcontext).inflate(R.layout.img_item_add,parent,false);
            return new AddViewhold(view);
        }else{
            View view = LayoutInflater.from(mcontext).inflate(R.layout.img_item,parent,false);
            return new ImgViewhold(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UpImgBean upImgBean = marrayList.get(position);
        // The instanceof checks skip a holder whose kind does not match the bean. getItemViewType
        // avoids that case as long as both methods read the same list.
        if(upImgBean.isAdd()){
            if(holder instanceof AddViewhold){
                ((AddViewhold) holder).rela_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        madapterClick.onitemclick(position,"add");
                    }
                });
            }
        }else{
            if(holder instanceof ImgViewhold){
                // Glide loads the URL asynchronously into the recycled ImageView and replaces any
                // image it showed before.
                Glide.with(mcontext).load(upImgBean.getImgurl()).into(((ImgViewhold) holder).img_view);

                ((ImgViewhold) holder).img_shanchu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the position captured at bind time. UpData redraws every row, so
                        // after a refresh that position matches the list again.
                        madapterClick.onitemclick(position,"del");
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the same list as onBindViewHolder, so a bean whose isAdd flag changes needs UpData
        // before its row switches layout.
        UpImgBean upImgBean = marrayList.get(position);
        if(upImgBean.isAdd()){
            return type_add;
        }
        return type_img;
    }

    @Override
    public int getItemCount() {
        // A null list before the first UpData means zero rows.
        if (marrayList==null){
            return 0;
        }
        return marrayList.size();
    }

    private class ImgViewhold extends RecyclerView.ViewHolder{
        private ImageView img_view;
        private ImageView img_shanchu;
        public ImgViewhold(View itemView) {
            super(itemView);
            img_view = itemView.findViewById(R.id.img_view);
            img_shanchu = itemView.findViewById(R.id.img_shanchu);
        }
    }

    private class AddViewhold extends RecyclerView.ViewHolder{
        private RelativeLayout rela_add;
        public AddViewhold(View itemView) {
            super(itemView);
            rela_add = itemView.findViewById(R.id.rela_add);
        }
    }

}
