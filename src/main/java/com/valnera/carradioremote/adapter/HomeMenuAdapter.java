/*
 * Shows home menu entries as rows, each with an icon and a name, and passes row taps to a
 * replaceable listener. The choice flag on each item (modelChoose) decides the text colour, and
 * setSelectByIndex keeps exactly one entry chosen. updateItem and getItem match entries by mName.
 * setList keeps the caller's list rather than a copy.
 */
package com.valnera.carradioremote.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnera.carradioremote.R;
import com.valnera.carradioremote.adapter.item.HomeMenuItem;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.ViewHolder> {

    private final Context mContext;
    private  List<HomeMenuItem> mList=new ArrayList<>();
    private OnItemClickListener mListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
        }
    };

    /**
     * Clears the flag on every entry and then sets the one at index. An out-of-range index, or any
     * index on an empty list, throws after the clearing.
     */
    public  void setSelectByIndex( int index){
        int size = mList.size();
        for (int i = 0; i <size ; i++) {
            mList.get(i).setModelChoose(false);
        }
        mList.get(index).setModelChoose(true);
        notifyDataSetChanged();
    }
    public HomeMenuAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_menu, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        HomeMenuItem item = mList.get(position);
        holder.img_menu.setImageResource(item.getImg());
        holder.tv_menu_name.setText(item.getmName());

        // A chosen entry gets opaque white text; the others get white at alpha 0x4D, about 30
        // percent.
        holder.tv_menu_name.setTextColor(Color.parseColor(item.isModelChoose()? "#ffffffff":"#4Dffffff"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                mListener.onItemClick(holder.itemView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    public void setList(List<HomeMenuItem> list) {
        this.mList=list;
        notifyDataSetChanged();
    }
    public HomeMenuItem getItem(int index){return  mList.get(index);}
    public HomeMenuItem getItem(String id) {
        for (HomeMenuItem item : mList) {
            // The id argument is compared with the entry name; the result is null when nothing
            // matches.
            if (item.mName.equals(id)) {
                return item;
            }
        }
        return null;
    }
    public List<HomeMenuItem> getList() { return mList;}

    public  void setOnItemClickListener(OnItemClickListener listener){
        mListener= listener;
    }


    public  void clear(){
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * A known name takes the new choice flag and every row rebinds. An unknown entry is appended.
     */
    public void updateItem(HomeMenuItem item) {
        for (int i = 0; i < mList.size(); i++) {
            HomeMenuItem item1 = mList.get(i);
            if (item1.mName.equals(item.mName)) {

                item1.mName =item.mName;

                item1.setModelChoose(item.modelChoose);
                notifyDataSetChanged();
                return;
            }
        }
        mList.add(item);
        notifyDataSetChanged();
    }

    /**
     * Only the matched row rebinds, and other entries keep their flags, so more than one can end
     * up chosen. An unknown name is ignored.
     */
    public void  updateItem(String name,Boolean choose) {
        for (int i = 0; i < mList.size(); i++) {
            HomeMenuItem item = mList.get(i);
            if (item.mName.equals(name)) {
                item.setModelChoose(choose);
                notifyItemChanged(i);
                return;
            }
        }

    }
    /////  清除所有选中
    public void clearAllSelect() {
        // An empty list returns without a rebind.
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setModelChoose(false);
            }
            notifyDataSetChanged();
        }
    }



    public class ViewHolder extends RecyclerView.ViewHolder {

         ImageView img_menu;
         TextView tv_menu_name;
        public ViewHolder(View itemView) {
            super(itemView);
            img_menu = itemView.findViewById(R.id.img_menu);
            tv_menu_name = itemView.findViewById(R.id.tv_menu_name);


        }
    }

    public interface OnItemClickListener {
        /**
         * item点击
         */
        void onItemClick(View view, int position);


    }
}
