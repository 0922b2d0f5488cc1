/*
 * Collects a feedback message and a contact phone number and posts them to a remote service. A
 * click on the submit button trims both fields, checks them with isValidInput, and on success
 * calls submitSuggest, which sends a form post through httpCache and reads the JSON reply in the
 * listener. A reply whose success flag is true closes the screen with RESULT_OK through goBack.
 * Every other outcome shows a message and leaves the form open for another try.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.RegexUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionActivity extends BaseActivity implements
        View.OnClickListener {

    private Button btnSubmit;
    private EditText etContent, etPhone;
    /**
     * Built when the activity object is created, using the application-wide context held by
     * AppConfig rather than this activity.
     */
    private HttpCache httpCache = new HttpCache(AppConfig.context);
    private TextView tvNavBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        initView();
    }

    private void initView() {
        findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
        tvNavBack = (TextView) findViewById(R.id.tvNavBack);
        tvNavBack.setText("意见反馈");
        tvNavBack.setOnClickListener(this);
        tvNavBack.setTextColor(getResources().getColor(
                R.color.titleFont4White));
        Drawable topDrawable = getResources().getDrawable(
                R.drawable.iv_back_black);
        if (topDrawable != null) {
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
                    topDrawable.getMinimumHeight());
            tvNavBack.setCompoundDrawables(topDrawable, null, null, null);
        }
        findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        etContent = (EditText) findViewById(R.id.etContent);
        etPhone = (EditText) findViewById(R.id.etPhone);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNavBack:
                onBackPressed();
                break;
            case R.id.btnSubmit:
                // Both values are trimmed, so input made only of spaces counts as empty in the
                // check below.
                String inputContent = etContent.getText().toString().trim();
                String inputPhone = etPhone.getText().toString().trim();
                if (isValidInput(inputContent, inputPhone)) {
                    submitSuggest(inputContent, inputPhone);
                }
                break;
        }
    }

    private void goBack() {
        // Setting the result before finish lets the launching screen tell that the feedback was
        // accepted.
        setResult(RESULT_OK);
        finish();
    }

    private void submitSuggest(String inputContent, String inputPhone) {
        Map<String, String> paraMap = new HashMap<String, String>();
        // The posted values are read again from the two fields and trimmed, which gives the same
        // text that was just validated.
        paraMap.put("content", etContent.getText().toString().trim()); // 内容
        paraMap.put("contact", etPhone.getText().toString().trim()); // 电话
        HttpRequest httpRequest = new HttpRequest("http://api.sample-host.example/user/v1_1/service.asmx/advise",
                paraMap);
        httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

            @Override
            protected void onPreGet() {
            }

            @SuppressLint("UseSparseArrays")
            @Override
            protected void onPostGet(HttpResponse httpResponse,
                                     boolean isInCache) {
                // A null response is handled like a network failure and shows the generic
                // loading-failure message.
                if (httpResponse != null) {
                    String content = httpResponse.getResponseBody();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // The reply must carry a boolean success and a string msg. A missing key
                        // or a body that is not JSON throws JSONException and falls to the catch
                        // below.
                        if (jsonObject.getBoolean("success")) {
                            AppConfig.alert(jsonObject.getString("msg"));
                            goBack();
                        } else {
                            AppConfig.alert(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        AppConfig.alert(R.string.app_loading_fail);
                    }
                } else {
                    AppConfig.alert(R.string.app_loading_fail);
                }
            }
        });
    }

    private boolean isValidInput(String inputContent, String inputPhone) {
        boolean valid = false;
        // The checks run in a fixed order: content empty, phone empty, then phone format. The
        // first one that fails moves focus to its field, shows its message and leaves valid false,
        // so each click shows at most one alert.
        if (TextUtils.isEmpty(inputContent)) {
            etContent.requestFocus();
            AppConfig.alert(getString(R.string.suggestionContentCheck));
        } else if (TextUtils.isEmpty(inputPhone)) {
            etPhone.requestFocus();
            AppConfig.alert(getString(R.string.suggestionPhoneCheck));
        } else if (!RegexUtils.isPhone(inputPhone)) {
            etPhone.requestFocus();
            AppConfig.alert(getString(R.string.suggestionPhoneErrorCheck));
        } else {
            valid = true;
        }
        return valid;
    }
}
