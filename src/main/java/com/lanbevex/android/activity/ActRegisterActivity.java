/*
 * Shows a sign-up form for one activity and posts it to the server. initView reads the
 * ActivityDetailBean from the launching intent, titles the screen with its name, and wires two
 * radio groups that keep gender and buyInsurance current as the user taps. actRegisterClick
 * gathers the text fields, those two codes, the activity ID and the logged-in user's ID and token
 * into one request, encodes it and posts it. On success handleSuccessMessage shows a toast and
 * closes the screen. initView must have run before the click, since the request reads
 * activityDetail's ID.
 */
package com.lanbevex.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.model.ActivityDetailBean;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

/**
 * <pre>
 *     desc   : 活动报名页面
 * </pre>
 */
public class ActRegisterActivity extends BaseRunnerActivity {
    private static final String TAG = "ChuangYiPaoBu-" + ActRegisterActivity.class.getSimpleName();

    EditText nameInput;             // 姓名
    EditText ageInput;               // 年龄
    EditText workCityInput;         // 工作地点
    EditText phoneInput;            // 电话号码
    RadioGroup insuranceGroup;      // 购买保险
    EditText emergencyContactorInput;  // 紧急联系人
    EditText emergencyPhoneInput;       // 紧急联系人电话
    RadioGroup genderGroup;         // 性别
    /**
     * Sent as is if no gender button is ever tapped, so an untouched form submits "1".
     */
    String gender = "1";            // 1:男  2:女
    /**
     * Likewise sent as "0" when the insurance group is never touched.
     */
    String buyInsurance = "0";      // 0:购买保险  1:不购买保险
    ActivityDetailBean activityDetail = null;

    public ActRegisterActivity() {
        // Tells the base activity which layout this screen uses.
        layoutId = R.layout.act_registe_lay;
    }

    /**
     * 点击立即报名
     */
    public void actRegisterClick(View view) {
        showBlankProgress();
        // Starts from the common parameter set UrlUtils.putSaveParam builds for a null argument;
        // the user credentials and form fields are added on top.
        RequestParams param = UrlUtils.putSaveParam(null);
        param.put("userID", RunnerApplication.getUserBean().getUserID());
        param.put("authonToken", RunnerApplication.getUserBean().getAuthonToken());
        param.put("name", nameInput.getText().toString());
        param.put("age", ageInput.getText().toString());
        param.put("workCity", workCityInput.getText().toString());
        param.put("gender", gender);
        param.put("actID", activityDetail.getID());
        param.put("phoneNumber", phoneInput.getText().toString());
        param.put("emergencyContactor", emergencyContactorInput.getText().toString());
        param.put("emergencyContactorPhone", emergencyPhoneInput.getText().toString());
        param.put("buyInsurance", buyInsurance);
        // The parameters are encoded with encodeRP and posted to the user/registerActivity
        // endpoint with request code 10105; this activity receives the response.
        httpClient.postRequest(10105, UrlUtils.formatUrl("user", "registerActivity"), UrlUtils.encodeRP(param), this);
    }

    @Override
    public int handleSuccessMessage(int succeedCode, Object result) {
        // Runs for a successful response: the toast and finish happen before the base handler's
        // return value is passed back.
        ToastyUtils.toastSuccessTop("报名成功！");
        finish();
        return super.handleSuccessMessage(succeedCode, result);
    }

    @Override
    protected void initView() {
        super.initView();
        // The launching intent must carry the serializable bean under the key ActivityDetailBean;
        // the title here and actID in the request both come from it.
        activityDetail = (ActivityDetailBean) this.getIntent().getExtras().getSerializable("ActivityDetailBean");
        setTitleText(activityDetail.getName());
        nameInput = findViewById(R.id.ed_registe_name);
        ageInput = findViewById(R.id.ed_registe_age);
        workCityInput = findViewById(R.id.ed_workCity);
        phoneInput = findViewById(R.id.ed_phoneNumber);
        insuranceGroup = findViewById(R.id.rg_buyInsurance);
        emergencyContactorInput = findViewById(R.id.ed_emergencyContactor);
        emergencyPhoneInput = findViewById(R.id.ed_emergencyContactorPhone);
        genderGroup = findViewById(R.id.rg_gender);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's current checked id rather than checkedId; an id matching
                // neither case leaves gender as it was.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radioM:// 男
                        gender = "1";
                        break;
                    case R.id.radioW:// 女
                        gender = "2";
                        break;
                }
            }
        });
        insuranceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    // The coding is inverted relative to the labels: No stores "1" and Yes stores
                    // "0", matching the buyInsurance convention.
                    case R.id.radioNo:// 不购买保险
                        buyInsurance = "1";
                        break;
                    case R.id.radioYes:// 购买保险
                        buyInsurance = "0";
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar is set back to white each time the screen returns to the foreground.
        setStatusBarColor2(Color.WHITE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears any progress indicator as soon as the screen is created.
        cancelProgress();
    }

}
