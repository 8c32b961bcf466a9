/*
 * Shows a one-field text input page and hands the typed text back to the caller through a listener
 * instead of an Intent result. The static launchers store the listener in a shared static field,
 * pack the length limit, hint, notice, title and starting value into extras, and start the page
 * with request code INPUT_ACTION. onCreate reads the extras back and initUI builds the field from
 * them. In multi-line mode the field grows taller and a TextWatcher keeps a character counter.
 * Save passes the text to the listener, which decides whether the page closes.
 */
package com.belravia.user.pages.bases;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.utils.DensityUtil;
import com.dradeno.user.R;

/**
 * 内容摘要：输入组件
 */
public class BaseInputActivity extends BaseActivity {
    /**
     * Maximum number of characters; 30 when the extra is missing.
     */
    private int maxLenght;
    private boolean isedit=true;
    private String hint;
    private String value;
    private String notices;
    private String titleName;
    private boolean mullines;
    private EditText inputValueView;
    private TextView inputNoticesView;
    private TextView allNumView;
    private TextView inputNumView;
    /**
     * Request code passed to startActivityForResult, so the caller can match this page in
     * onActivityResult.
     */
    public static final int INPUT_ACTION=1999;
    /**
     * The listener is kept in a static field because it cannot be put in an Intent. Each
     * toInputActivity or toMultInputActivity call replaces it, so only the page opened last can
     * reach its listener. It is cleared when that page finishes.
     */
    private static CallbackListener callbackListenerx;
    /**
     * 本页打开时的回调,页面结束时只放开它
     */
    private final CallbackListener openedListener = callbackListenerx;

    /**
     * 跳转操作
     * @param maxLength
     * @param context
     * @param value
     * @param hint
     * @param notices
     * @param titleName
     * @param callbackListener
     */
    public static void toInputActivity(int maxLength, BaseActivity context, String value, String hint, String notices, String titleName, CallbackListener callbackListener){
        // A null listener opens nothing, so an open page always has the listener it was launched
        // with.
        if(callbackListener!=null) {
            callbackListenerx = callbackListener;
            Intent intent=new Intent(context, BaseInputActivity.class);
            intent.putExtra("maxLength", maxLength);
            intent.putExtra("value", value);
            intent.putExtra("hint", hint);
            intent.putExtra("notices", notices);
            intent.putExtra("titleName", titleName);
            // This page sets no result data. The entered text reaches the caller only through
            // callBack.
            context.startActivityForResult(intent, INPUT_ACTION);
        }
    }

    /**
     * 跳转操作
     * @param maxLength
     * @param context
     * @param isedit
     * @param value
     * @param hint
     * @param notices
     * @param titleName
     * @param callbackListener
     */
    public static void toInputActivity(int maxLength, BaseActivity context, boolean isedit, String value, String hint, String notices, String titleName, CallbackListener callbackListener){
        if(callbackListener!=null) {
            callbackListenerx = callbackListener;
            Intent intent=new Intent(context, BaseInputActivity.class);
            intent.putExtra("maxLength", maxLength);
            intent.putExtra("isedit", isedit);
            intent.putExtra("value", value);
            intent.putExtra("hint", hint);
            intent.putExtra("notices", notices);
            intent.putExtra("titleName", titleName);
            context.startActivityForResult(intent, INPUT_ACTION);
        }
    }

    /**
     * 跳转操作
     *
     * @param context
     * @param maxLength
     * @param value
     * @param hint
     * @param notices
     * @param titleName
     * @param callbackListener
     */
    public static void toMultInputActivity(BaseActivity context, int maxLength, String value, String hint, String notices, String titleName, CallbackListener callbackListener) {
        if (callbackListener != null) {
            callbackListenerx = callbackListener;
            Intent intent = new Intent(context, BaseInputActivity.class);
            intent.putExtra("maxLength", maxLength);
            intent.putExtra("mulLines", true);
            intent.putExtra("value", value);
            intent.putExtra("hint", hint);
            intent.putExtra("notices", notices);
            intent.putExtra("titleName", titleName);
            context.startActivityForResult(intent, INPUT_ACTION);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so any base-class setup that calls titleMessage
        // or setRightView already sees them.
        maxLenght = getIntent().getIntExtra("maxLength",30);
        // Only the overload that takes isedit sets this extra; the other launchers get an editable
        // field.
        isedit=getIntent().getBooleanExtra("isedit",true);
        // Only toMultInputActivity sets this extra, so the other launchers get the single-line
        // layout.
        mullines=getIntent().getBooleanExtra("mulLines",false);
        hint = getIntent().getStringExtra("hint");
        notices = getIntent().getStringExtra("notices");
        titleName= getIntent().getStringExtra("titleName");
        value= getIntent().getStringExtra("value");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_input);
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面结束后不再让静态量引用调用页;已换成后开页面的回调不动
        if (isFinishing() && callbackListenerx == openedListener) {
            callbackListenerx = null;
        }
    }

    @Override
    protected String titleMessage() {
        // May be null when the caller passed no title.
        return titleName;
    }

    @Override
    protected void setRightView(LinearLayout rightContentView) {
        // A read-only page gets no Save action, so callBack can never fire and the user can only
        // go back.
        if(isedit) {
            TextView rightview = new TextView(this);
            rightview.setGravity(Gravity.CENTER);
            rightview.setText(getResources().getString(com.belravia.baselibs.R.string.sys_save));
            rightview.setTextSize(15);
            rightview.setTextColor(getResources().getColor(R.color.theme_main_background_color));
            //设置事件
            rightContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeKeyboard();
                    if(callbackListenerx!=null){
                        // callBack acts as a validator: returning false keeps the page open with
                        // the text intact, and true lets it close.
                        boolean ischeck= callbackListenerx.callBack(inputValueView.getText().toString());
                        if(!ischeck)return;
                    }
                    finish();
                }
            });
            rightContentView.addView(rightview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void initUI(){
        inputValueView = (EditText) findViewById(R.id.input_editText);
        inputNoticesView = (TextView) findViewById(R.id.input_notice_view);
        View line=findViewById(R.id.input_line);
        View noticesView=findViewById(R.id.right_notices_view);
        inputNumView = (TextView) findViewById(R.id.input_num_view);
        allNumView = (TextView) findViewById(R.id.input_all_num_view);
        inputValueView.setHint(hint);
        inputNoticesView.setText(notices);
        if(callbackListenerx!=null) {
            // init receives this page after the hint and notice are set, but before the starting
            // value, the enabled state and the length filter are applied.
            callbackListenerx.init(this);
        }
        // A value equal to the go-input placeholder string is treated as empty and leaves the
        // field to show its hint.
        if(!getResString(R.string.sys_go_input_hint).equals(value))
        inputValueView.setText(value);
        setEditTextSelection(inputValueView);
        if(!isedit){
            inputValueView.setEnabled(false);
        }
        // The filter limits later edits to maxLenght characters, for example at most 30 with the
        // default.
        inputValueView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLenght)});
        if(mullines){
            noticesView.setVisibility(View.VISIBLE);
            inputNumView.setVisibility(View.VISIBLE);
            allNumView.setVisibility(View.VISIBLE);
            // The counter starts at the length of the text in the field, so 0 when value is null
            // or the placeholder. For example, "abc" with maxLength 30 shows "3" and "/30".
            int lenght=inputValueView.getText().length();
            inputNumView.setText(String.valueOf(lenght));
            allNumView.setText("/"+(maxLenght));
            // The watcher is registered only in multi-line mode, where the counter views are
            // visible.
            inputValueView.addTextChangedListener(watcher);
            line.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inputValueView.getLayoutParams();
            int rl= DensityUtil.dip2px(this, 20);
            int tb=DensityUtil.dip2px(this, 15);
            layoutParams.setMargins(rl, tb, rl, tb);
            // Four times the pixel size of 50dp, giving the field room for several lines.
            inputValueView.getLayoutParams().height=DensityUtil.dip2px(this, 50)*4;
            int padding = DensityUtil.dip2px(this, 5);
            inputValueView.setPadding(padding, padding, 0, 0);
            inputValueView.setBackground(getSysDrawable(com.belravia.baselibs.R.drawable.edittext_style_line));
        }else{
            noticesView.setVisibility(View.GONE);
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {

        }
        // The counter shows the current length. Text longer than maxLenght (an overlong initial
        // value) is cut back to maxLenght.
        @Override
        public void afterTextChanged(Editable s) {
            String checks = s.toString();
            if (checks.length() <= maxLenght) {
                inputNumView.setText(String.valueOf(s.toString().length()));
            } else {
                inputNumView.setText(String.valueOf(maxLenght));
                // Deleting re-enters afterTextChanged. With maxLenght 30 and 32 characters, the
                // counter is set to 30 and characters 30 and 31 are removed. The second pass sees
                // 30 characters, which is within the limit, so it only sets the counter to 30
                // again.
                s.delete(maxLenght, s.length());
            }

        }
    };
    /**
     * Implemented by the caller. init runs once while the page builds its views, and callBack runs
     * on each Save tap.
     */
    public interface CallbackListener{
        /**
         * 获取回调结果
         * @param text
         * @return
         */
        boolean callBack(String text);

        /**
         * 初始化数据
         * @param context
         */
        void init(BaseInputActivity context);
    }
}
