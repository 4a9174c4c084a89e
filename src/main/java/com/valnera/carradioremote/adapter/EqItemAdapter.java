/*
 * Shows EQ bands as rows, each with a name, a title, a Q value label and a vertical seek bar for
 * gain. Seek bar events and Q taps go to the listener together with the row position. Gain is
 * stored as a 0-based step and shown 12 below that step in dB. Q is stored in tenths. updateItem
 * and getItem match bands by mName.
 */
package com.valnera.carradioremote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnera.carradioremote.R;
import com.valnera.carradioremote.adapter.item.EqItem;
import com.valnera.widget.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

public class EqItemAdapter extends RecyclerView.Adapter<EqItemAdapter.ViewHolder> {

    private final Context mContext;
    private  List<EqItem> mList=new ArrayList<>();
    /**
     * A no-op default for all five callbacks, so events before setOnItemClickListener need no null
     * check.
     */
    private OnItemClickListener mListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        public void onEQSbScrollStart(int position, SeekBar seekBar) {

        }

        @Override
        public void onEQSbScrollChange(int position,SeekBar seekBar, int progress, Boolean fromUser) {

        }

        @Override
        public void onEQSbScrollStop(int position, SeekBar seekBar) {

        }

        @Override
        public void onQClick(int position, int qValue) {

        }
    };

    public  void setSelectByIndex( int index){
        int size = mList.size();
        for (int i = 0; i <size ; i++) {
            mList.get(i).setSelect(false);
        }
        mList.get(index).setSelect(true);
        notifyDataSetChanged();
    }
    public EqItemAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_eq, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        EqItem tItem = mList.get(position);
        // Stops RecyclerView from reusing this holder, so the listeners set below stay bound to
        // this one row.
        holder.setIsRecyclable(false);
        holder.tv_menu_name.setText(tItem.getmName());
        // Q is stored in tenths: 7 shows "0.7" and 25 shows "2.5". String.format uses the default
        // locale, so the decimal mark can be a comma.
        holder.tv_q_value.setText(String.format("%.1f",tItem.getqValue()/10.0f));
        // The gain step is shifted by 12: 12 shows "0dB", 0 shows "-12dB" and 20 shows "8dB".
        holder.tv_eq_value.setText((tItem.getEq()-12)+"dB");

        holder.tv_pl_title.setText(tItem.getPlName());
        holder.tv_q_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw tenths value, not the formatted text.
                mListener.onQClick(position,tItem.getqValue());
            }
        });
        // This listener is attached before setProgress below. If setProgress changes the value,
        // onEQSbScrollChange fires with fromUser false, which lets receivers tell a bind apart
        // from a drag.
        holder.sb_eq.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mListener.onEQSbScrollChange(position,seekBar,progress,fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mListener.onEQSbScrollStart(position,seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onEQSbScrollStop(position,seekBar);
            }
        });
        holder.sb_eq.setProgress(tItem.getEq());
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
    public void setList(List<EqItem> list) {
        this.mList=list;
        notifyDataSetChanged();
    }
    public EqItem getItem(int index){return  mList.get(index);}
    public EqItem getItem(String id) {
        for (EqItem item : mList) {
            // The id argument is compared with the band name.
            if (item.mName.equals(id)) {
                return item;
            }
        }
        return null;
    }
    public List<EqItem> getList() { return mList;}

    public  void setOnItemClickListener(OnItemClickListener listener){
        mListener= listener;
    }

////   清除
    public  void clear(){
            mList.clear();
        notifyDataSetChanged();
    }

    /**
     * A band that is already present only takes the new selection, since the names are equal. A
     * new band is appended and the whole list rebinds.
     */
    public void updateItem(EqItem item) {
        for (int i = 0; i < mList.size(); i++) {
            EqItem item1 = mList.get(i);
            if (item1.mName.equals(item.mName)) {
                item1.mName =item.mName;
                item1.setSelect(item.select);
                notifyItemChanged(i);
                return;
            }
        }
        mList.add(item);
        notifyDataSetChanged();
    }

    /**
     * An unknown name is ignored, and only the matched row rebinds.
     */
    public void  updateItem(String name,Boolean choose) {
        for (int i = 0; i < mList.size(); i++) {
            EqItem item = mList.get(i);
            if (item.mName.equals(name)) {
                item.setSelect(choose);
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
                mList.get(i).setSelect(false);
            }
            notifyDataSetChanged();
        }
    }



    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView  tv_pl_title;
        TextView  tv_eq_value;
        TextView  tv_q_value;
        TextView  tv_menu_name;
        VerticalSeekBar sb_eq;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_pl_title = itemView.findViewById(R.id.tv_pl_title);
            tv_eq_value = itemView.findViewById(R.id.tv_eq_value);
            tv_q_value = itemView.findViewById(R.id.tv_q_value);
            tv_menu_name = itemView.findViewById(R.id.tv_menu_name);
            sb_eq = itemView.findViewById(R.id.sb_eq);


        }
    }

    public interface OnItemClickListener {
        /**
         * item点击
         */
        void onItemClick(View view, int position);

        /**
         * seekbar 滑动监听
         */
        void onEQSbScrollChange(int position, SeekBar seekBar, int progress, Boolean fromUser);

        /**
         * seekbar 开始滑动监听
         */
        void onEQSbScrollStart(int position, SeekBar seekBar);

        /**
         * seekbar 滑动停止监听
         */
        void onEQSbScrollStop(int position, SeekBar seekBar);

        void onQClick(int position, int qValue);


    }
}
