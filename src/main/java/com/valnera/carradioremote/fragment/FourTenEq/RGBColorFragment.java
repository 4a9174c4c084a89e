/*
 * Shows eight colour choices in a three-column grid and keeps the highlight in step with the
 * device's light colour. A tap highlights the item at once and sends a 1-based colour number in
 * byte 2 of the RGB command. notice reads the number the device reports and re-highlights to
 * match. Position p therefore sends p + 1, and a reported n selects item n − 1, while 0 or an
 * out-of-range value leaves nothing selected.
 */
package com.valnera.carradioremote.fragment.FourTenEq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnera.bt.Convert;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.activity.NewDsp40Activity;
import com.valnera.carradioremote.adapter.ColorRGBAdapter;
import com.valnera.carradioremote.adapter.item.RGBItem;
import com.valnera.carradioremote.base.BaseFragment;

import java.util.ArrayList;
import java.util.UUID;

public class RGBColorFragment extends BaseFragment {

    RecyclerView rl_content;    //显示颜色的RecyclerView
    private View view_back;     //返回按钮
    private ColorRGBAdapter mColorAdapter;  //颜色adapter
    private ArrayList<RGBItem> mColorList; //颜色的List
    /**
     * 1-based colour number from the last device notice; it is 0, meaning none, until one arrives.
     */
    private int mColorIndex;    //点击的颜色下标 current

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused, so the highlight state survives navigation.
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_rgb, container, false);
            initView();
            initData();
        }
        // The cached view may still be attached to a previous container.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if(parent != null) parent.removeView(mRootView);
        return mRootView;
    }

    private void initData() {
        // Applies any colour reported before the view existed, since notice only stored it while
        // the adapter was null.
        setColorChooseShow();
    }

    /**
     * 初始化控件
     */
    private void initView(){
        rl_content  = mRootView.findViewById(R.id.rl_content);
        initRlView();
        view_back   = mRootView.findViewById(R.id.view_back);
        view_back.setOnClickListener(mClickListen);
    }

    /**
     * 初始化rl
     */
    private void initRlView(){
        mColorAdapter = new ColorRGBAdapter(getContext());
        mColorList = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            RGBItem item =  new RGBItem();
            item.setName(RGBItem.getColorIndexName(i));
            // colorType is 0-based here, one less than the number sent to the device.
            item.setColorType(i);
            mColorList.add(item);
        }
        rl_content.setLayoutManager(new GridLayoutManager(getContext(),3));
        rl_content.setAdapter(mColorAdapter);

        mColorAdapter.setList(mColorList);
        rl_content.setAdapter(mColorAdapter);
        mColorAdapter.setOnItemClickListener(new ColorRGBAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Highlights immediately instead of waiting for the device's reply.
                mColorAdapter.clearAllSelect();
                RGBItem item = mColorList.get(pos);
                item.setSelect(true);
                mColorAdapter.notifyDataSetChanged();
                // This patches the array held by EQ40OrderSet in place; for example, a tap on
                // position 2 sends colour number 3.
                byte[] rgb = EQ40OrderSet.write_rgb;
                rgb[2] = (byte) (pos + 1);
                mIMain.writeData(rgb);
            }
        });
    }

    @Override
    public void notice(String mac, UUID uuid, byte[] value) {
        String data = Convert.bytesToHexString(value).toUpperCase();
        if(data.startsWith(EQ40OrderSet.notice_rgb)){
            // Byte 2's two hex characters are parsed as a decimal number, so "03" gives 3, which
            // selects item 2.
            mColorIndex = Integer.valueOf(data.substring(4,6));
            setColorChooseShow();
        }
    }

    private void setColorChooseShow(){
        if(mColorAdapter == null || rl_content == null) return;
        mColorAdapter.clearAllSelect();
        // 下标从1开始，未收到设备颜色时不选中
        if(mColorIndex >= 1 && mColorIndex <= mColorList.size()){
            RGBItem item = mColorList.get(mColorIndex - 1);
            item.setSelect(true);
        }
        mColorAdapter.notifyDataSetChanged();
    }

    private View.OnClickListener mClickListen = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.view_back:
                    ((NewDsp40Activity)getActivity()).backFragment();
                    break;
            }
        }
    };
}
