/*
 * A search bar view that inflates its own layout and, when shown, URL-decodes a keyword into the
 * input and opens the keyboard. On a button click it URL-encodes the trimmed text, hands it to the
 * registered listener, hides the keyboard and collapses itself. A text watcher switches the button
 * label between search and cancel depending on whether the input is empty. Only the attribute
 * constructor inflates the layout and wires the input and button, and show, hide, onClick and the
 * watcher use those fields.
 */
package com.dormera.yt.base.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dormera.yt.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 视图搜索视图界面
 */
public class SearchView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private SearchListener searchListener;
    private EditText searchInput;
    private Button searchButton;

    public interface SearchListener {
        void onSearch(String searchStr);
    }

    public void setCallBack(SearchListener listener){
        searchListener = listener;
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.vi_search_content, this);
        searchInput = (EditText) findViewById(R.id.etSearchContent);
        searchButton = (Button) findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(this);
        searchInput.addTextChangedListener(textWatcher);
    }

    /**
     * Does not inflate the layout, so searchInput and searchButton stay unset here.
     */
    public SearchView(Context context) {
        super(context);
        this.context = context;
    }

    public void show(String keyword) {
        String tempKey = keyword;
        if(!TextUtils.isEmpty(keyword)) {  // 如果搜索关键字不为空，先进行URL解码
            try {
                // For example "hello+world" is shown as "hello world"; if decoding throws, the raw
                // keyword is shown unchanged.
                tempKey = URLDecoder.decode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        searchInput.setText(tempKey);
        this.setVisibility(View.VISIBLE);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling with no show flags opens the keyboard when it is hidden, now that the input
        // holds focus.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void hide(){
        SearchView.this.setVisibility(View.GONE);
        searchInput.clearFocus();
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                searchButton.setTextColor(getResources().getColor(R.color.color43B7FF));
                searchButton.setClickable(true);
                searchButton.setText(R.string.search);
            } else {
                searchButton.setTextColor(getResources().getColor(R.color.color999999));
                // The button stays clickable while the input is empty; a click then passes an
                // empty string to the listener and hides the bar.
                searchButton.setClickable(true);
                searchButton.setText(R.string.cancel);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        String tempKey = "";
        try {    // 搜索内容进行URL编码后再回调
           // For example "a b" becomes "a+b"; if encoding throws, tempKey stays "" and that is
           // what the listener receives.
           tempKey = URLEncoder.encode(searchInput.getText().toString().trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A listener must be set through setCallBack before the first click.
        searchListener.onSearch(tempKey);
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        hide();
    }
}
