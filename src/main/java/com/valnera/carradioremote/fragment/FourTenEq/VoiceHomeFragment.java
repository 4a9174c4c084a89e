/*
 * Entry screen of the DSP sound menu: its buttons open the EQ activity, the delay fragment or the
 * channel fragment, and it passes every device notification down to both child fragments. The
 * children are created once and reused, so they keep collecting data while hidden and show current
 * values when opened.
 */
package com.valnera.carradioremote.fragment.FourTenEq;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnera.bt.Convert;
import com.valnera.carradioremote.R;
import com.valnera.carradioremote.activity.EQActivity;
import com.valnera.carradioremote.activity.NewDsp40Activity;
import com.valnera.carradioremote.base.BaseFragment;

import java.util.UUID;

public class VoiceHomeFragment extends BaseFragment {
    private View view_back;//顶栏返回键
    private ImageView img_eq, img_delay, img_hilo, img_bass;


    /**
     * Menu ids compared in goMenu.
     */
    private int MENU_DELAY = 0;
    private int MENU_CH = 1;
    private VoiceDelayFragment mVoiceDelayFragment;
    private ChSetFragment mChSetFragment;

    private View.OnClickListener mClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_back:
                    ((NewDsp40Activity) getActivity()).backFragment();
                    break;
                case R.id.img_eq:
                    startActivity(new Intent(getActivity(), EQActivity.class));
                    break;
                case R.id.img_delay:
                    // A fixed command is written to the device before the delay screen opens.
                    mIMain.writeData(Convert.hexStringToBytes("5A44000105000103"));
                    goMenu(MENU_DELAY);
                    break;
                case R.id.img_hilo:
                    handleDoubleclick();
                    break;
                case R.id.img_bass:
                    goMenu(MENU_CH);
                    break;
            }
        }
    };


    /**
     * Reuses the single child instances from initChildFragment; ids other than the two menus do
     * nothing.
     */
    private void goMenu(int menu) {
        NewDsp40Activity mainActivity = (NewDsp40Activity) getActivity();
        if (menu == MENU_DELAY) {
            mainActivity.goFragment(mVoiceDelayFragment);
        } else if (menu == MENU_CH) {
            mainActivity.goFragment(mChSetFragment);
        }

    }

    private static final long DOUBLE_CLICK_DELAY = 300;
    private long lastClickTime = 0;

    /**
     * Two taps less than 300 ms apart count as a double click, and the result is only logged, with
     * no command sent.
     */
    private void handleDoubleclick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < DOUBLE_CLICK_DELAY) {
            // 双击事件处理
            Log.d("HYT-click", "handleDoubleclick: 2");
        } else {
            // 单击事件处理
            Log.d("HYT-click", "handleDoubleclick: 1");
        }
        // Updated on every tap, so taps at 1000, 1250 and 1400 ms log 1, 2 and 2.
        lastClickTime = currentTime;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Children are created on first inflation, and notice also creates them, so they exist
        // whichever runs first.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_voice_home, container, false);
            initView();
            initChildFragment();
        }
        //缓存的mRootView需要判断是否已被加载过parent，
        // 如果有parent需要从parent删除，要不然会发生错误
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void initChildFragment() {
        if (mVoiceDelayFragment == null) {
            mVoiceDelayFragment = new VoiceDelayFragment();
        }
        if (mChSetFragment == null) {
            mChSetFragment = new ChSetFragment();
        }
    }

    private void initView() {
        view_back = mRootView.findViewById(R.id.view_back);
        view_back.setOnClickListener(mClickListen);

        img_eq = mRootView.findViewById(R.id.img_eq);
        img_eq.setOnClickListener(mClickListen);

        img_delay = mRootView.findViewById(R.id.img_delay);
        img_delay.setOnClickListener(mClickListen);

        img_bass = mRootView.findViewById(R.id.img_bass);
        img_bass.setOnClickListener(mClickListen);

        img_hilo = mRootView.findViewById(R.id.img_hilo);
        img_hilo.setOnClickListener(mClickListen);
    }

    @Override
    public void notice(String name, UUID characteristicUuid, byte[] value) {
        // initChildFragment creates whichever child is still null, so checking one covers both.
        if (mVoiceDelayFragment == null) {
            initChildFragment();
        }
        // Children receive a null UUID; only name and value are passed on.
        mVoiceDelayFragment.notice(name, null, value);
        mChSetFragment.notice(name, null, value);
    }
}
