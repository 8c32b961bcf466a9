/*
 * Wraps an inflated search bar whose EditText reports its text to a LoadListener in one of two
 * modes chosen by isListenerChange. When true, every text change calls callBack with the full
 * current text. When false, only the keyboard's Done action does, after closing the keyboard if
 * the context is a BaseActivity. The box also switches gravity with focus, and a clear icon
 * empties it.
 */
package com.belravia.user.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravia.baselibs.pages.BaseActivity;
import com.dradeno.user.R;

public class SearchView extends LinearLayout {
    public interface LoadListener {
        public void callBack(String value);
    }


    private EditText editText;
    /**
     * False by default, so a new search bar reports only on Done until setListenerChange(true) is
     * called.
     */
    private boolean isListenerChange = false;

    public boolean isListenerChange() {
        return isListenerChange;
    }

    public void setListenerChange(boolean listenerChange) {
        isListenerChange = listenerChange;
    }

    public SearchView(Context context) {
        super(context);
        initUI(context);
    }

    private SearchView.LoadListener loadListener;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String value = charSequence.toString();
            // Nothing is sent while no listener is set, and changes made then are not replayed
            // later.
            if (loadListener != null && isListenerChange) {
                loadListener.callBack(value);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    public EditText getEditText() {
        return editText;
    }

    /**
     * Replaces only the reference that getEditText and the Done handler read; the listeners and
     * layout stay on the box inflated in initUI.
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public SearchView.LoadListener getLoadListener() {
        return loadListener;
    }

    public void setLoadListener(SearchView.LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    private void initUI(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_search_bar, null);
        editText = (EditText) view.findViewById(R.id.search_value_view);
        editText.addTextChangedListener(textWatcher);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // When focused, the text is centred only vertically; when unfocused, it is
                    // centred both ways.
                    editText.setGravity(Gravity.CENTER_VERTICAL);
                } else {
                    editText.setGravity(Gravity.CENTER);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if ((EditorInfo.IME_ACTION_DONE == actionId) && !isListenerChange) {//判断是否是完成键
                    String msg = editText.getText().toString();
                    if (context instanceof BaseActivity) {
                        BaseActivity baseActivity = (BaseActivity) context;
                        baseActivity.closeKeyboard();/*隐藏软键盘*/
                    }
                    if (loadListener != null) {
                        loadListener.callBack(msg);
                    }
                    // Consumes the Done action; any other action, or Done in live mode, returns
                    // false so default handling runs.
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.clear_imageview).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the box fires onTextChanged, so in live mode the listener receives an
                // empty string; in Done mode nothing is reported.
                editText.setText("");
            }
        });
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }
}
