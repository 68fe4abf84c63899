/*
 * Lets the user type or pick a company search key, hands it to the rest of the app as a local
 * broadcast, then closes. Up to five past keys are kept in shared preferences under
 * xml_search_comp1 to xml_search_comp5, with slot 1 the newest, and are mirrored in five text
 * views. saveHistory, restoreHistory, getHistoryCount and isInHistory all read those same
 * preference keys, so the views and the stored slots must be changed together. Each insert here
 * shifts the existing keys down one slot and clearing empties all five, so the filled slots form a
 * run starting at slot 1, which the count-based switches rely on. onCreate runs initViews before
 * bindListeners and restoreHistory because both use the views it finds.
 */
package com.dormera.yt.complib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormera.yt.R;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.SharedPrefsManager;

/*
 * Description: 搜索公司
 */
public class CompSearchActivity extends UIBaseActivity implements View.OnClickListener {

    /**
     * The single text field; its trimmed content decides whether the right-hand button searches or
     * cancels.
     */
    private EditText searchEdit;
    private LinearLayout historyLayout;
    /**
     * cancelText doubles as the search button: onTextChanged switches its label, and onClick reads
     * that label back to decide the action.
     */
    private TextView cancelText, clearAllText;
    /**
     * Five history slots, history1Text being the newest; each shows the same value as its matching
     * xml_search_compN preference.
     */
    private TextView history1Text, history2Text, history3Text;
    private TextView history4Text, history5Text;

    /**
     * Starting text of the search field, taken from the launching intent's searchKey extra when
     * present, else left empty.
     */
    private String searchKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comp_search);
        uiLayer.setTitleVisible(false);

        //刷新页面UI
        initViews();
        // Must follow initViews, which looks up the views these listeners attach to.
        bindListeners();
        //恢复历史搜索记录
        restoreHistory();
    }

    /**
     * Reads the optional starting key and finds all views. The key is put into the field here,
     * before bindListeners adds the text watcher, so setting it does not run the watcher.
     */
    private void initViews() {
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("searchKey")){
            searchKey = intent.getStringExtra("searchKey");
        }

        historyLayout = (LinearLayout) findViewById(R.id.linearlytHistory);

        cancelText = (TextView) findViewById(R.id.tvCancle);
        clearAllText = (TextView) findViewById(R.id.tvClearAll);

        history1Text = (TextView) findViewById(R.id.tvSearHistory1);
        history2Text = (TextView) findViewById(R.id.tvSearHistory2);
        history3Text = (TextView) findViewById(R.id.tvSearHistory3);
        history4Text = (TextView) findViewById(R.id.tvSearHistory4);
        history5Text = (TextView) findViewById(R.id.tvSearHistory5);

        searchEdit = (EditText) findViewById(R.id.etSearchComp);
        searchEdit.setText(searchKey);
    }

    private void bindListeners(){
        cancelText.setOnClickListener(this);
        clearAllText.setOnClickListener(this);

        history1Text.setOnClickListener(this);
        history2Text.setOnClickListener(this);
        history3Text.setOnClickListener(this);
        history4Text.setOnClickListener(this);
        history5Text.setOnClickListener(this);

        // Each edit shows the history block and retitles the button; afterTextChanged has nothing
        // to do.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                historyLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only the trimmed length counts, so a field holding just spaces keeps the cancel
                // label and its colour, while any visible character switches to the search label
                // and its colour.
                if(searchEdit.getText().toString().trim().length() > 0){
                    cancelText.setText(R.string.search);
                    cancelText.setTextColor(getResources().getColor(R.color.color43B7FF));
                }else{
                    cancelText.setText(R.string.api_cancel);
                    cancelText.setTextColor(getResources().getColor(R.color.color9A9A9A));
                }
            }

        });

    }
    /**
     * Routes clicks from the search/cancel button, the clear-all link and the five history slots;
     * each path that searches also closes the page through startSearch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancle:
                String typedKey = searchEdit.getText().toString().trim();
                String buttonLabel = cancelText.getText().toString().trim();

                // The action is chosen from the button's current label, not from the field: it
                // saves and searches only when the shown label equals the literal 搜索. Any other
                // label broadcasts an empty key, which still closes the page.
                if(buttonLabel.equals("搜索")){
                    saveHistory(typedKey);
                    startSearch(typedKey);
                }else{
                    startSearch("");
                }
                break;
            // Empties and hides all five slots and blanks every stored slot, so getHistoryCount
            // returns zero afterwards.
            case R.id.tvClearAll:
                history1Text.setText("");
                history2Text.setText("");
                history3Text.setText("");
                history4Text.setText("");
                history5Text.setText("");

                history1Text.setVisibility(View.INVISIBLE);
                history2Text.setVisibility(View.INVISIBLE);
                history3Text.setVisibility(View.INVISIBLE);
                history4Text.setVisibility(View.INVISIBLE);
                history5Text.setVisibility(View.INVISIBLE);

                //清空历史记录
                SharedPrefsManager.getInstance().putString("xml_search_comp1", "");
                SharedPrefsManager.getInstance().putString("xml_search_comp2", "");
                SharedPrefsManager.getInstance().putString("xml_search_comp3", "");
                SharedPrefsManager.getInstance().putString("xml_search_comp4", "");
                SharedPrefsManager.getInstance().putString("xml_search_comp5", "");

                break;
            // Picking a past key re-saves it and searches with it; because isInHistory finds it
            // already stored, saveHistory leaves the order unchanged.
            case R.id.tvSearHistory1:
                String skey1 = history1Text.getText().toString().trim();
                saveHistory(skey1);
                startSearch(skey1);
                break;
            case R.id.tvSearHistory2:
                String skey2 = history2Text.getText().toString().trim();
                saveHistory(skey2);
                startSearch(skey2);
                break;
            case R.id.tvSearHistory3:
                String skey3 = history3Text.getText().toString().trim();
                saveHistory(skey3);
                startSearch(skey3);
                break;
            case R.id.tvSearHistory4:
                String skey4 = history4Text.getText().toString().trim();
                saveHistory(skey4);
                startSearch(skey4);
                break;
            case R.id.tvSearHistory5:
                String skey5 = history5Text.getText().toString().trim();
                saveHistory(skey5);
                startSearch(skey5);
                break;
            default:
                break;
        }
    }

    /**
     * Puts a new key into slot 1 and moves each existing key down one slot, using the count of
     * filled slots to know how far to shift. A key already stored in any slot returns early, so it
     * is neither duplicated nor moved to the top.
     */
    private void saveHistory(String skey){

        if(isInHistory(skey)){
            return;
        }

        // Example with stored keys A, B, C and new key D: case 3 writes C to slot 4, B to slot 3,
        // A to slot 2 and D to slot 1, giving D, A, B, C. The old values are read from the views,
        // which match the stored slots, before any of them is overwritten.
        switch (getHistoryCount()) {
            case 0:
                history1Text.setVisibility(View.VISIBLE);
                SharedPrefsManager.getInstance().putString("xml_search_comp1", skey);
                history1Text.setText(skey);
                break;
            case 1:
                String hm1s = history1Text.getText().toString().trim();
                history2Text.setVisibility(View.VISIBLE);
                history2Text.setText(hm1s);
                SharedPrefsManager.getInstance().putString("xml_search_comp2", hm1s);

                SharedPrefsManager.getInstance().putString("xml_search_comp1", skey);
                history1Text.setText(skey);
                break;
            case 2:
                String hm1m = history1Text.getText().toString().trim();
                String hm2m = history2Text.getText().toString().trim();
                history3Text.setVisibility(View.VISIBLE);
                history3Text.setText(hm2m);
                SharedPrefsManager.getInstance().putString("xml_search_comp3", hm2m);

                history2Text.setText(hm1m);
                SharedPrefsManager.getInstance().putString("xml_search_comp2", hm1m);

                SharedPrefsManager.getInstance().putString("xml_search_comp1", skey);
                history1Text.setText(skey);
                break;
            case 3:
                String hm1l = history1Text.getText().toString().trim();
                String hm2l = history2Text.getText().toString().trim();
                String hm3l = history3Text.getText().toString().trim();
                history4Text.setVisibility(View.VISIBLE);
                history4Text.setText(hm3l);
                SharedPrefsManager.getInstance().putString("xml_search_comp4", hm3l);

                history3Text.setText(hm2l);
                SharedPrefsManager.getInstance().putString("xml_search_comp3", hm2l);

                history2Text.setText(hm1l);
                SharedPrefsManager.getInstance().putString("xml_search_comp2", hm1l);

                SharedPrefsManager.getInstance().putString("xml_search_comp1", skey);
                history1Text.setText(skey);
                break;
            case 4:
                String hm1k = history1Text.getText().toString().trim();
                String hm2k = history2Text.getText().toString().trim();
                String hm3k = history3Text.getText().toString().trim();
                String hm4k = history4Text.getText().toString().trim();

                history5Text.setVisibility(View.VISIBLE);
                history5Text.setText(hm4k);
                SharedPrefsManager.getInstance().putString("xml_search_comp5", hm4k);

                history4Text.setText(hm3k);
                SharedPrefsManager.getInstance().putString("xml_search_comp4", hm3k);

                history3Text.setText(hm2k);
                SharedPrefsManager.getInstance().putString("xml_search_comp3", hm2k);

                history2Text.setText(hm1k);
                SharedPrefsManager.getInstance().putString("xml_search_comp2", hm1k);

                SharedPrefsManager.getInstance().putString("xml_search_comp1", skey);
                history1Text.setText(skey);
                break;
            // With all five slots full, the key in slot 5 is overwritten and lost: A, B, C, D, E
            // plus F becomes F, A, B, C, D. Slot 5 is already visible, so no view is shown here.
            case 5:
                String hm1j = history1Text.getText().toString().trim();
                String hm2j = history2Text.getText().toString().trim();
                String hm3j = history3Text.getText().toString().trim();
                String hm4j = history4Text.getText().toString().trim();

                history5Text.setText(hm4j);
                SharedPrefsManager.getInstance().putString("xml_search_comp5", hm4j);

                history4Text.setText(hm3j);
                SharedPrefsManager.getInstance().putString("xml_search_comp4", hm3j);

                history3Text.setText(hm2j);
                SharedPrefsManager.getInstance().putString("xml_search_comp3", hm2j);

                history2Text.setText(hm1j);
                SharedPrefsManager.getInstance().putString("xml_search_comp2", hm1j);

                SharedPrefsManager.getInstance().putString("xml_search_comp1", skey);
                history1Text.setText(skey);
                break;
            default:
                break;
        }

    }

    /**
     * Fills the history views from storage at start-up. The count decides how many leading slots
     * to read and show, which works because the filled slots run contiguously from slot 1. With
     * zero entries nothing is changed and the layout's own visibility stays.
     */
    private void restoreHistory(){
        String history1 = "";
        String history2 = "";
        String history3 = "";
        String history4 = "";
        String history5 = "";

        switch (getHistoryCount()) {
            case 1:
                history1 = SharedPrefsManager.getInstance().getString("xml_search_comp1");
                history1Text.setVisibility(View.VISIBLE);
                history1Text.setText(history1);
                break;
            case 2:
                history1 = SharedPrefsManager.getInstance().getString("xml_search_comp1");
                history2 = SharedPrefsManager.getInstance().getString("xml_search_comp2");

                history1Text.setVisibility(View.VISIBLE);
                history2Text.setVisibility(View.VISIBLE);

                history1Text.setText(history1);
                history2Text.setText(history2);
                break;
            case 3:
                history1 = SharedPrefsManager.getInstance().getString("xml_search_comp1");
                history2 = SharedPrefsManager.getInstance().getString("xml_search_comp2");
                history3 = SharedPrefsManager.getInstance().getString("xml_search_comp3");

                history1Text.setVisibility(View.VISIBLE);
                history2Text.setVisibility(View.VISIBLE);
                history3Text.setVisibility(View.VISIBLE);

                history1Text.setText(history1);
                history2Text.setText(history2);
                history3Text.setText(history3);
                break;
            case 4:
                history1 = SharedPrefsManager.getInstance().getString("xml_search_comp1");
                history2 = SharedPrefsManager.getInstance().getString("xml_search_comp2");
                history3 = SharedPrefsManager.getInstance().getString("xml_search_comp3");
                history4 = SharedPrefsManager.getInstance().getString("xml_search_comp4");

                history1Text.setVisibility(View.VISIBLE);
                history2Text.setVisibility(View.VISIBLE);
                history3Text.setVisibility(View.VISIBLE);
                history4Text.setVisibility(View.VISIBLE);

                history1Text.setText(history1);
                history2Text.setText(history2);
                history3Text.setText(history3);
                history4Text.setText(history4);
                break;
            case 5:
                history1 = SharedPrefsManager.getInstance().getString("xml_search_comp1");
                history2 = SharedPrefsManager.getInstance().getString("xml_search_comp2");
                history3 = SharedPrefsManager.getInstance().getString("xml_search_comp3");
                history4 = SharedPrefsManager.getInstance().getString("xml_search_comp4");
                history5 = SharedPrefsManager.getInstance().getString("xml_search_comp5");

                history1Text.setVisibility(View.VISIBLE);
                history2Text.setVisibility(View.VISIBLE);
                history3Text.setVisibility(View.VISIBLE);
                history4Text.setVisibility(View.VISIBLE);
                history5Text.setVisibility(View.VISIBLE);

                history1Text.setText(history1);
                history2Text.setText(history2);
                history3Text.setText(history3);
                history4Text.setText(history4);
                history5Text.setText(history5);
                break;
            default:
                break;
        }
    }

    /**
     * Counts the stored slots that TextUtils.isEmpty reports as non-empty, so null and "" both
     * count as free. The result lies between 0 and 5 and drives the switches in saveHistory and
     * restoreHistory.
     */
    private int getHistoryCount(){
        String history1 = SharedPrefsManager.getInstance().getString("xml_search_comp1");
        String history2 = SharedPrefsManager.getInstance().getString("xml_search_comp2");
        String history3 = SharedPrefsManager.getInstance().getString("xml_search_comp3");
        String history4 = SharedPrefsManager.getInstance().getString("xml_search_comp4");
        String history5 = SharedPrefsManager.getInstance().getString("xml_search_comp5");

        String[] allHis = {history1, history2, history3, history4, history5};

        int sum = 0;
        for(String oneHis : allHis){
            if(!TextUtils.isEmpty(oneHis)){
                sum++;
            }
        }
        return sum;
    }

    /**
     * Reports whether the key exactly matches any stored slot, case and spacing included; the loop
     * stops at the first match.
     */
    private boolean isInHistory(String key){
        boolean isIn = false;

        String history1 = SharedPrefsManager.getInstance().getString("xml_search_comp1");
        String history2 = SharedPrefsManager.getInstance().getString("xml_search_comp2");
        String history3 = SharedPrefsManager.getInstance().getString("xml_search_comp3");
        String history4 = SharedPrefsManager.getInstance().getString("xml_search_comp4");
        String history5 = SharedPrefsManager.getInstance().getString("xml_search_comp5");

        String[] allHis = {history1, history2, history3, history4, history5};

        for(String oneHis : allHis){
            if(oneHis.equals(key)){
                isIn = true;
                break;
            }
        }
        return isIn;
    }

    /**
     * Sends the key as a local broadcast with action com.dormera.action.search.comp and extra
     * searchKey, then closes this page.
     */
    public void startSearch(String searchKey) {
        // LocalBroadcastManager delivers this only to receivers registered with it inside the same
        // app process. The page closes right after sending, whether or not any receiver handled
        // it.
        Intent intent = new Intent("com.dormera.action.search.comp");
        intent.putExtra("searchKey", searchKey);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        CompSearchActivity.this.finish();
    }

    /**
     * On a press, hides the soft keyboard when isTouchOutside reports the touch as outside the
     * focused view, then lets the normal dispatch handle that press.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutside(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        // Reached only for non-press events that the window left unhandled; the activity's own
        // onTouchEvent then gives the result.
        return onTouchEvent(ev);
    }
}
