/*
 * Serves the AUX page: the layout is inflated once into mRootView and handed back on every later
 * onCreateView, and its back button asks the hosting activity to step back.
 */
package com.valnera.carradioremote.fragment.FourTenEq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnera.carradioremote.R;
import com.valnera.carradioremote.activity.NewDsp40Activity;
import com.valnera.carradioremote.base.BaseFragment;

/**
 * AUX page, opened from the home menu after the unit was switched to AUX (08 06).
 */
public class AuxFragment extends BaseFragment {

    private View view_back;     //返回按钮

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the view; later calls reuse it with its state.
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_aux, container, false);
            view_back = mRootView.findViewById(R.id.view_back);
            view_back.setOnClickListener(mClickListen);
        }
        // A reused view can still sit in the container of an earlier call, and a view that has a
        // parent cannot be added again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if(parent != null) parent.removeView(mRootView);
        return mRootView;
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
