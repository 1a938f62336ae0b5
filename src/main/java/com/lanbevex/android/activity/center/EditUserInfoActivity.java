/*
 * Displays the nickname and signature from the inherited userBean and launches one edit screen for
 * each. updateUI reads both values into the rows. It runs once in initView and again when an edit
 * returns, after userBean has been reloaded from RunnerApplication. The result 10014 is set only
 * after at least one edit saved.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.context.activity.BaseActivity;

/**
 * Profile editing opened by UserInfoActivity for request 10014: one row for the nickname and one
 * for the signature, each opening its edit screen. When one of them saved (result 5002 or 5003)
 * the rows are redrawn and this screen will return 10014, so the profile is redrawn as well.
 */
public class EditUserInfoActivity extends BaseActivity {
    private TextView tv_edit_nick_name;
    private TextView tv_edit_signature;

    public EditUserInfoActivity() {
        layoutId = R.layout.activity_edit_user_info;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("编辑资料");

        tv_edit_nick_name = (TextView) findViewById(R.id.tv_edit_nick_name);
        tv_edit_signature = (TextView) findViewById(R.id.tv_edit_signature);
        // Must follow the two findViewById calls, because updateUI writes into both fields.
        updateUI();

        findViewById(R.id.rl_edit_nick_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult tests only the result code, not the request codes 5002 and 5003
                // passed here.
                startActivityForResult(new Intent(EditUserInfoActivity.this, EditNickNameActivity.class), 5002);
            }
        });
        findViewById(R.id.rl_edit_signature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(EditUserInfoActivity.this, EditSignatureActivity.class), 5003);
            }
        });
    }

    private void updateUI() {
        tv_edit_nick_name.setText(userBean.getDisplayName());
        tv_edit_signature.setText(userBean.getSignature());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screens have saved the user already; it is read again to show the new value.
        if (resultCode == 5002 || resultCode == 5003) {
            userBean = RunnerApplication.getUserBean();
            updateUI();
            // Set only here, so leaving without a saved edit returns the default result instead of
            // 10014.
            setResult(10014);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }
}
