/*
 * Builds one form row inside a LinearLayout: either an editable text field, or a tappable row
 * whose value is kept in the value view's tag behind a fixed placeholder text. addItemView must
 * run first, because it picks the layout by INPUTTYPE and records the type that setValue, getValue
 * and getValueView switch on. A SELECTED_ENTER_VIEW row opens BaseInputActivity through
 * editAction. MyCallbackListener takes the result back, updates the tag and calls ResultListener.
 * A SELECTED_TEXT_VIEW row only passes its view id to SelectedListener.
 */
package com.belravia.user.views;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.user.pages.bases.BaseInputActivity;
import com.dradeno.user.R;

public class InputItemView extends LinearLayout {
    private INPUTTYPE viewType;

    /**
     * Set by casting the constructor's Context, so the view can only be created inside a
     * BaseActivity; addItemView replaces it with the activity passed there.
     */
    private BaseActivity context;
    //填写的值
    private EditText valueEditTextView;
    private TextView valueView;
    //标题
    private TextView titleView;
    private ResultListener resultListener;
    private SelectedListener selectedListener;

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public InputItemView(Context context) {
        super(context);
        initUI(context);
    }

    public InputItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    private void initUI(Context context) {
        this.context = (BaseActivity) context;

    }

    public enum INPUTTYPE {
        /**
         * 编辑文本类型
         */
        EDITE_VIEW,
        /**
         * 普通的选中
         */
        SELECTED_TEXT_VIEW,
        /**
         * 需要用户输入
         */
        SELECTED_ENTER_VIEW
    }


    /**
     * Replaces any earlier content, so the same view can switch types. maxLenght limits the typed
     * characters in edit mode and is passed to the input screen otherwise; valueFlag marks the
     * title as required with a red star.
     */
    public void addItemView(BaseActivity context, final INPUTTYPE inputtype, boolean valueFlag, final String titleName, String hint, final int maxLenght) {

        if (inputtype != null) {
            viewType = inputtype;
            this.context = context;
            this.removeAllViews();
            View itemview;
            if (inputtype == INPUTTYPE.EDITE_VIEW) {
                // 从选择类型换成编辑类型时,去掉整行的点击和按压背景
                this.setOnClickListener(null);
                this.setClickable(false);
                this.setBackground(null);
                itemview = LayoutInflater.from(context).inflate(R.layout.view_input_edit_item, null);
                valueEditTextView = (EditText) itemview.findViewById(R.id.name_value_view);
                // 设置用户输入长度限制
                valueEditTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLenght)});
                valueEditTextView.setHint(hint);
                context.setEditTextSelection(valueEditTextView);
            } else {
                // Selection rows get a pressed-state background and a click handler. The handler
                // tests the inputtype captured when the row was built.
                this.setBackground(context.getSysDrawable(R.drawable.view_selected_state));
                itemview = LayoutInflater.from(context).inflate(R.layout.view_input_selected_item, null);
                valueView = (TextView) itemview.findViewById(R.id.name_value_view);
                this.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (inputtype == INPUTTYPE.SELECTED_ENTER_VIEW) {
                            editAction(valueView, titleName, maxLenght);
                        } else if (inputtype == INPUTTYPE.SELECTED_TEXT_VIEW) {
                            if (selectedListener != null) {
                                selectedListener.callBack(InputItemView.this.getId());
                            }
                        }

                    }
                });
            }
            itemview.setBackgroundColor(Color.WHITE);
            titleView = (TextView) itemview.findViewById(R.id.name_title_view);
            titleView.setText(titleName);
            if (valueFlag) {
                setUnAbleNull(itemview, R.id.name_title_view);
            }
            this.addView(itemview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        }
    }


    /**
     * Appends " *" to the title and colours only the last character red. For example, "Name"
     * becomes "Name *" with the span covering index 5 to 6.
     */
    private void setUnAbleNull(View itemview, int viewId) {
        TextView textView = (TextView) itemview.findViewById(viewId);
        String content = textView.getText().toString();
        content += " *";
        SpannableStringBuilder builder = new SpannableStringBuilder(content);

        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        builder.setSpan(redSpan, content.length() - 1, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(builder);

    }

    /**
     * For selection rows, the visible text only says whether a value exists; the value itself goes
     * in the tag. An absent value leaves an edit field unchanged. In selection modes it resets the
     * text but keeps the old tag, which getValue then ignores. Nothing happens before addItemView
     * sets the type.
     */
    public void setValue(String value) {
        if (viewType == INPUTTYPE.EDITE_VIEW) {
            if (!TextUtils.isNull(value)) {
                valueEditTextView.setText(value);
            }
        }  else if (viewType == INPUTTYPE.SELECTED_TEXT_VIEW) {
            if (TextUtils.isNull(value)) {
                this.valueView.setText(context.getResString(R.string.sys_selected_default_unselected));
            } else {
                this.valueView.setText(context.getResString(R.string.sys_selected_default_selected));
                this.valueView.setTag(value);
            }
        } else if (viewType == INPUTTYPE.SELECTED_ENTER_VIEW) {
            if (TextUtils.isNull(value)) {
                this.valueView.setText(context.getResString(R.string.sys_selected_default_unentered));
            } else {
                this.valueView.setText(context.getResString(R.string.sys_selected_default_entered));
                this.valueView.setTag(value);
            }

        }
    }

    /**
     * Reads a selection row's tag only when its text equals the "selected" or "entered" string. A
     * row showing a placeholder therefore yields the empty string even when a tag is set.
     */
    public String getValue() {
        String value = "";
        if (viewType == INPUTTYPE.EDITE_VIEW) {
            value = valueEditTextView.getText().toString();
        } else if (viewType == INPUTTYPE.SELECTED_TEXT_VIEW) {
            if (context.getResString(R.string.sys_selected_default_selected).equals(this.valueView.getText().toString())) {
                Object valueo = valueView.getTag();
                if (valueo != null) {
                    value = valueo.toString();
                }
            }
        } else if (viewType == INPUTTYPE.SELECTED_ENTER_VIEW) {
            if (context.getResString(R.string.sys_selected_default_entered).equals(this.valueView.getText().toString())) {
                Object valueo = valueView.getTag();
                if (valueo != null) {
                    value = valueo.toString();
                }
            }
        }
        return value;
    }

    /**
     * The class argument only fixes T and is never checked, so a wrong T fails where the caller
     * uses the result. Returns null before addItemView.
     */
    public <T> T getValueView(Class<T> t) {
        if (viewType == INPUTTYPE.EDITE_VIEW) {
            return (T) valueEditTextView;
        } else if (viewType == INPUTTYPE.SELECTED_TEXT_VIEW) {
            return (T) valueView;
        } else if (viewType == INPUTTYPE.SELECTED_ENTER_VIEW) {
            return (T) valueView;
        } else {
            return null;
        }
    }

    /**
     * Uses the stored tag as the starting text unless the row shows the "unentered" string. Limits
     * above 150 open the multi-line input screen: 200 goes to toMultInputActivity and 50 to
     * toInputActivity.
     */
    private void editAction(TextView valueView, String titleName, int maxlength) {
        String value = valueView.getText().toString();
        if (value.equals(context.getResString(R.string.sys_selected_default_unentered))) {
            value = "";
        } else {
            Object object = valueView.getTag();
            if (object != null) {
                value = object.toString();
            } else {
                value = "";
            }


        }
        String hint = "请输入" + titleName;
        String notices = titleName + "输入最多" + maxlength + "个" + context.getResString(R.string.sys_input_des_hz);

        if (maxlength > 150) {
            BaseInputActivity.toMultInputActivity(context, maxlength, value, hint, notices, titleName, new MyCallbackListener(maxlength));
        } else {
            BaseInputActivity.toInputActivity(maxlength, context, value, hint, notices, titleName, new MyCallbackListener(maxlength));
        }
    }

    /**
     * Receives text from BaseInputActivity and writes it back into this row's valueView.
     */
    public class MyCallbackListener implements BaseInputActivity.CallbackListener {
        private int maxlength;

        public MyCallbackListener(int maxlength) {
            this.maxlength = maxlength;
        }

        @Override
        public void init(BaseInputActivity context) {
        }

        @Override
        public boolean callBack(String message) {
            boolean ischeck = false;
            // Text longer than maxlength is refused with a toast and false is returned. Accepted
            // text, even empty, is stored in the tag, shown as entered or unentered, and passed to
            // resultListener, with true returned.
            if (message.length() <= maxlength) {
                if (message.length() == 0) {
                    valueView.setText(context.getResString(R.string.sys_selected_default_unentered));
                } else {
                    valueView.setText(context.getResString(R.string.sys_selected_default_entered));
                }
                valueView.setTag(message);
                ischeck = true;
                if (resultListener != null) {
                    resultListener.callBack(message);
                }
            } else {
                context.showDefaultToast(context.getResString(R.string.sys_selected_default_dy_max), R.drawable.svg_fail);
            }

            return ischeck;

        }
    }


    /**
     * Called with this view's id, so one listener can serve several rows.
     */
    public interface SelectedListener {
        void callBack(int id);
    }

    public interface ResultListener {
        void callBack(String result);
    }
}
