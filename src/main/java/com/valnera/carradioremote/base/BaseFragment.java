/*
 * Base for fragments that share one activity-scoped BaseViewModel and, when the host activity
 * implements IMain, a handle to it for BLE and loading calls. Subclasses use mIMain and
 * mBaseViewModel after attach and take incoming data by overriding notice.
 */
package com.valnera.carradioremote.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.UUID;

public class BaseFragment extends Fragment {

    protected View mRootView;

    protected IMain mIMain;

    protected  BaseViewModel mBaseViewModel;

    /**
     * mIMain stays null when the host is not an IMain, so subclasses must check it. Scoping the
     * provider to requireActivity gives every fragment of the same activity the same BaseViewModel
     * instance.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof IMain){
            mIMain = (IMain) context;
        }
        mBaseViewModel = new ViewModelProvider(requireActivity()).get(BaseViewModel.class);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mBaseViewModel = new ViewModelProvider(requireActivity()).get(BaseViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The pop is asynchronous, so the fragment is still showing when this returns.
     */
    public void back(){
        getFragmentManager().popBackStack();
    }

    /**
     * Empty here; a subclass that needs the address, UUID and bytes must override it.
     */
    public void notice(String address, UUID uuid, byte[] bytes){

    }
}
