/*
 * Shows a list of RGBItem colour choices as rows, each with a name and a colour swatch, and passes
 * row taps to a replaceable listener. Selection state is stored on the items themselves.
 * setSelectByIndex and clearAllSelect change that state and then rebind every row, so
 * onBindViewHolder repaints the swatch and the text colour. setList keeps the caller's list rather
 * than a copy, so edits the caller makes later appear after the next notify.
 */
package com.valnera.carradioremote.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnera.carradioremote.R;
import com.valnera.carradioremote.adapter.item.RGBItem;
import com.valnera.widget.RGBColorView;

import java.util.ArrayList;
import java.util.List;

public class ColorRGBAdapter extends RecyclerView.Adapter<ColorRGBAdapter.ViewHolder> {

    private final Context mContext;
    private  List<RGBItem> mList=new ArrayList<>();
    /**
     * The default listener does nothing, so taps before setOnItemClickListener need no null check.
     */
    private OnItemClickListener mListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
        }
    };

    /**
     * Single selection: every item is cleared before the chosen one is set. An index outside the
     * list throws from List.get after the clearing, and so does any index on an empty list.
     */
    public  void setSelectByIndex( int index){
        int size = mList.size();
        for (int i = 0; i <size ; i++) {
            mList.get(i).setSelect(false);
        }
        mList.get(index).setSelect(true);
        notifyDataSetChanged();
    }
    public ColorRGBAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_color_rgb, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        RGBItem item = mList.get(position);
        holder.tv_name.setText(item.getName());
        // The swatch colour is found by mapping the item's colour type through
        // RGBItem.getColorValue, not read from the item directly.
        holder.rgb_view.setViewColor(RGBItem.getColorValue(item.getColorType()));
        holder.rgb_view.setmSelect(item.isSelect());
        // A selected row's name is white and any other row's is a fixed dark grey.
        holder.tv_name.setTextColor(item.isSelect() ? Color.WHITE : Color.parseColor("#33343B"));
        // Only the final row gets the auto flag; with 8 items that is position 7.
        holder.rgb_view.setAuto(position == mList.size() - 1);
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
    public void setList(List<RGBItem> list) {
        this.mList=list;
        notifyDataSetChanged();
    }
    public RGBItem getItem(int index){return  mList.get(index);}
    /**
     * Linear search that returns the first item whose name matches, or null when none does.
     */
    public RGBItem getItem(String name) {
        for (RGBItem item : mList) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }
    public List<RGBItem> getList() { return mList;}

    public  void setOnItemClickListener(OnItemClickListener listener){
        mListener= listener;
    }


    public  void clear(){
        mList.clear();
        notifyDataSetChanged();
    }

    public void updateItem(RGBItem item) {
    }

    public void updateItem(String id ,Boolean choose) {

    }
    /////  清除所有选中
    public void clearAllSelect() {
        // An empty list returns without a rebind.
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setSelect(false);
            }
            notifyDataSetChanged();
        }
    }




    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        RGBColorView rgb_view;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            rgb_view = itemView.findViewById(R.id.rgb_view);
        }
    }

    public interface OnItemClickListener {
        /**
         * item点击
         */
        void onItemClick(View view, int position);


    }
}
