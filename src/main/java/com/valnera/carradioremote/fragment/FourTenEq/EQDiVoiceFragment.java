/*
 * Shows a screen of equalizer preset buttons and turns each tap into one preset command passed to
 * mIMain.writeData, with the command value taken from EQ40OrderSet. One shared click listener
 * handles every button, and the back view asks the host activity to return to the previous
 * fragment. The inflated layout is kept in mRootView and reused each time the view is created.
 */
package com.valnera.carradioremote.fragment.FourTenEq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnera.carradioremote.R;
import com.valnera.carradioremote.activity.NewDsp40Activity;
import com.valnera.carradioremote.base.BaseFragment;

public class EQDiVoiceFragment extends BaseFragment {
    private View view_back;
    /**
     * Shared by the back view and all seven preset views and dispatched by view id; a preset tap
     * only sends its command and keeps no selection state here.
     */
    private View.OnClickListener mClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_back:
                    ((NewDsp40Activity) getActivity()).backFragment();
                    break;
                case R.id.tv_user:
                    mIMain.writeData(EQ40OrderSet.eq_type_user);
                    break;
                case R.id.tv_stand:
                    mIMain.writeData(EQ40OrderSet.eq_type_normal);
                    break;
                case R.id.tv_pop:
                    mIMain.writeData(EQ40OrderSet.eq_type_pop);
                    break;
                case R.id.tv_class:
                    mIMain.writeData(EQ40OrderSet.eq_type_classic);
                    break;
                case R.id.tv_rock:
                    mIMain.writeData(EQ40OrderSet.eq_type_rock);
                    break;
                case R.id.tv_jazz:
                    mIMain.writeData(EQ40OrderSet.eq_type_jazz);
                    break;
                case R.id.tv_pinghua:
                    mIMain.writeData(EQ40OrderSet.eq_type_country);
                    break;
            }
        }
    };
    TextView tv_eq_user;
    TextView tv_eq_stand;
    TextView tv_eq_pop;
    TextView tv_eq_class;
    TextView tv_eq_rock;
    TextView tv_eq_jazz;
    TextView tv_eq_pinghua;
    TextView tv_eq_reset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and binds only on the first call, so later calls return the same view with its
        // listeners still attached.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_eq_diyin, container, false);
            initView();
        }
        // A reused root can still be attached to the container from an earlier view creation, and
        // returning a view that already has a parent would throw IllegalStateException when it is
        // added again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * Must run after mRootView is inflated, because every lookup here searches that view.
     */
    private void initView() {
        view_back = mRootView.findViewById(R.id.view_back);
        view_back.setOnClickListener(mClickListen);
        tv_eq_user = mRootView.findViewById(R.id.tv_user);
        tv_eq_stand = mRootView.findViewById(R.id.tv_stand);
        tv_eq_pop = mRootView.findViewById(R.id.tv_pop);
        tv_eq_class = mRootView.findViewById(R.id.tv_class);
        tv_eq_rock = mRootView.findViewById(R.id.tv_rock);
        tv_eq_jazz = mRootView.findViewById(R.id.tv_jazz);
        tv_eq_pinghua = mRootView.findViewById(R.id.tv_pinghua);
        tv_eq_user.setOnClickListener(mClickListen);
        tv_eq_stand.setOnClickListener(mClickListen);
        tv_eq_pop.setOnClickListener(mClickListen);
        tv_eq_class.setOnClickListener(mClickListen);
        tv_eq_rock.setOnClickListener(mClickListen);
        tv_eq_jazz.setOnClickListener(mClickListen);
        tv_eq_pinghua.setOnClickListener(mClickListen);
    }
}
