/*
 * Shows scanned devices, each as a name with a selected or unselected icon, and passes row taps to
 * a replaceable listener. The updateItem overloads match devices by mAddress and keep selection
 * tied to state, selected exactly when mState is 2. Two of the overloads append devices they do
 * not know. clear keeps only state 2 entries, while getItem(String) matches on mManufactureData
 * instead of the address.
 */
package com.valnera.carradioremote.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnera.bt.DeviceItem;
import com.valnera.carradioremote.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceScanAdapter extends RecyclerView.Adapter<DeviceScanAdapter.ViewHolder> {

    private final Context mContext;
    private List<DeviceItem> mList;
    private OnItemClickListener mListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
        }
    };

    public DeviceScanAdapter(Context context) {
        this.mContext = context;
        // Starts with an empty list, so getItemCount and clear work before setList is called.
        mList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_scan_dev, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        DeviceItem item = mList.get(position);
        holder.tv_name.setText(item.mName);

        // Both icons are loaded on every bind; isSelect picks which one becomes the row
        // background.
        Drawable noSelectDrawable = mContext.getResources().getDrawable(R.mipmap.icon_ble_item_no_select);
        Drawable selectDrawable   = mContext.getResources().getDrawable(R.mipmap.icon_ble_item_select);
        holder.img_select.setBackground(item.isSelect()? selectDrawable: noSelectDrawable);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(holder.itemView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    public void setList(List<DeviceItem> list) {
        this.mList=list;
        notifyDataSetChanged();
    }
    public DeviceItem getItem(int index){return  mList.get(index);}
    public DeviceItem getItem(String id) {
        for (DeviceItem item : mList) {
            // Looks up by manufacture data, not by address as the updateItem overloads do.
            if (item.mManufactureData.equals(id)) {
                return item;
            }
        }
        return null;
    }
    public List<DeviceItem> getList() { return mList;}

    public  void setOnItemClickListener(OnItemClickListener listener){
        mListener= listener;
    }

////   清除（保留状态为 2 的条目）
    public  void clear(){
        // After a removal, i-- makes the loop re-check index i, because the next element shifts
        // into it. For example, states [0,2,1] become [2]: index 0 is removed and re-checked, the
        // 2 is kept, then the 1 is removed.
        for (int i = 0; i <mList.size() ; i++) {
            if (mList.get(i).mState != 2) {
                mList.remove(mList.get(i));
                i--;
            }
        }
        notifyDataSetChanged();
    }
    //////选中状态设置为无选择
    public  void setAllNoSelect() {
       // A null or empty list returns without a rebind.
       if(mList == null ||  mList.size()==0)
       {
            return ;
       }
       Iterator<DeviceItem> iter = mList.iterator();
       while (iter.hasNext()) {
             DeviceItem item = iter.next();
             // State is reset to 0 as well as selection, so a later clear removes every one of
             // these items.
             item.mState = 0;
             item.setSelect(false);
       }
        notifyDataSetChanged();
    }

    /**
     * A known address gets the new name and state, and selection is set from state == 2; only that
     * row rebinds. An unknown device is appended and the whole list rebinds.
     */
    public void updateItem(DeviceItem item) {
        for (int i = 0; i < mList.size(); i++) {
            DeviceItem item1 = mList.get(i);
            if (item1.mAddress.equals(item.mAddress)) {
                item1.mName =item.mName;
                item1.mState =item.mState;
                item1.setSelect(item1.mState==2);
                notifyItemChanged(i);
                return;
            }
        }
        mList.add(item);
        notifyDataSetChanged();
    }

    public void  updateItem(String mac,String name,int state) {
        for (int i = 0; i < mList.size(); i++) {
            DeviceItem item = mList.get(i);
            if (item.mAddress.equals(mac)) {
                item.mState = state;
                item.setSelect(item.mState == 2);
                notifyItemChanged(i);
                return;
            }
        }
        DeviceItem newItem = new DeviceItem();
        newItem.mAddress = mac;
        // An empty name leaves DeviceItem's default mName in place.
        if(!name.isEmpty()){
            newItem.mName = name;
        }
        newItem.mState = state;
        newItem.setSelect(newItem.mState == 2);
        mList.add(newItem);
        notifyDataSetChanged();

    }
    /**
     * Unlike the other overloads, an unknown address is ignored rather than added.
     */
    public void  updateItem(String mac,int state) {
        for (int i = 0; i < mList.size(); i++) {
            DeviceItem item = mList.get(i);
            if (item.mAddress.equals(mac)) {
                item.mState = state;
                item.setSelect(item.mState == 2);
                notifyItemChanged(i);
                return;
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView  tv_name;
        ImageView  img_select;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            img_select = itemView.findViewById(R.id.img_select);

        }
    }

    public interface OnItemClickListener {
        /**
         * item点击
         */
        void onItemClick(View view, int position);

    }
}
