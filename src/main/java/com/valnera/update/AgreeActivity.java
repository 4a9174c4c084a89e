/*
 * Collects the first-run agreement and returns it as the activity result to the screen that
 * launched it. One shared listener handles agree, disagree and the policy link. Only agree writes
 * to UpdateSp. Agree and disagree close the screen, while the policy dialog opens on top of it.
 */
package com.valnera.update;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import zddz.carradioremote.R;

/**
 * First-run agreement: agreeing is stored and reported as RESULT_OK, disagreeing (or Back) as
 * RESULT_CANCELED. The privacy policy can be read from here.
 */
public class AgreeActivity extends AppCompatActivity {
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_agree:
                    // Stored before finishing, so a later agreement check returns true and this
                    // screen is not shown again.
                    UpdateSp.getInstance(AgreeActivity.this).setAgree(true);
                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.bt_disagree:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case R.id.ctv_privacy_policy:
                    new PrivacyPolicyDialog(AgreeActivity.this).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_agree_activity);
        findViewById(R.id.bt_agree).setOnClickListener(mOnClickListener);
        findViewById(R.id.bt_disagree).setOnClickListener(mOnClickListener);
        findViewById(R.id.ctv_privacy_policy).setOnClickListener(mOnClickListener);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the closing screen fades out instead of using the
        // default exit animation.
        overridePendingTransition(R.anim.fade_out, 0);
    }
}
