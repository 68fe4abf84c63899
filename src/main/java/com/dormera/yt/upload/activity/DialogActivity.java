/*
 * Shows a grade picker of thirteen CustomGradeButton choices (three high, three middle, six
 * primary and one low option) and returns the chosen grade to its caller. onCreate inflates the
 * layout and wires every button to this activity through initViews. It then reads the incoming
 * "gradeCode" extra and highlights the matching button with restoreSelection. A tap runs onClick,
 * which clears all highlights, marks the tapped button, records a fixed code and display name,
 * puts both on the result intent and finishes. Selection state lives only in the button flags and
 * the gradeCode and gradeName fields.
 */
package com.dormera.yt.upload.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.dormera.yt.R;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.view.CustomGradeButton;

public class DialogActivity extends UIBaseActivity implements View.OnClickListener {
    private String tag = getClass().getSimpleName();

    /**
     * One field per grade button, filled in initViews; onClick and restoreSelection each tie a
     * button to one fixed code string.
     */
    private CustomGradeButton highOneButton;//高一
    private CustomGradeButton highTwoButton;//高二
    private CustomGradeButton highThreeButton;//高三

    private CustomGradeButton middleOneButton;//七年级
    private CustomGradeButton middleTwoButton;//八年级
    private CustomGradeButton middleThreeButton;//九年级

    private CustomGradeButton primaryOneButton;//一年级
    private CustomGradeButton primaryTwoButton;//二年级
    private CustomGradeButton primaryThreeButton;//三年级
    private CustomGradeButton primaryFourButton;//四年级
    private CustomGradeButton primaryFiveButton;//五年级
    private CustomGradeButton primarySixButton;//六年级

    private CustomGradeButton lowButton;//低年级

    private LinearLayout highLayout;
    private LinearLayout middleLayout;
    private LinearLayout primaryLayout;

    /**
     * Starts as the launching intent, so the extras it arrived with travel back in the result;
     * onClick builds one aimed at UploadImageActivity only when it is null.
     */
    private Intent resultIntent;
    /**
     * Code of the current choice, seeded from the incoming "gradeCode" extra and replaced by the
     * tapped button's fixed string.
     */
    private String gradeCode;
    /**
     * Display name sent back with the code; it is set only in onClick and never read from the
     * incoming intent.
     */
    private String gradeName;

    String[] gradeCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inf_upload_grade);
        gradeCodes = getResources().getStringArray(R.array.gradeCode);
        // Buttons must be looked up before restoreSelection highlights one and before any click
        // can reach onClick.
        initViews();

        resultIntent = getIntent();
        if(resultIntent != null) {
            gradeCode = resultIntent.getStringExtra("gradeCode");
            restoreSelection();
        }

        // A touch outside the window finishes without setResult, so the caller gets the default
        // cancelled result and no grade extras.
        setFinishOnTouchOutside(true);
    }

    /**
     * Looks up the group layouts and the thirteen buttons from the layout set in onCreate, labels
     * each button with its grade name and registers this activity as their shared click listener.
     * onClick relies on that registration to receive only these buttons' ids.
     */
    public void initViews() {

        highLayout=(LinearLayout)findViewById(R.id.llytLevleHigh);
        middleLayout=(LinearLayout)findViewById(R.id.llytLevleMiddle);
        primaryLayout=(LinearLayout)findViewById(R.id.llytLevlePrimary);

        highOneButton = (CustomGradeButton) findViewById(R.id.highLevelOne);
        highTwoButton = (CustomGradeButton) findViewById(R.id.highLevelTwo);
        highThreeButton = (CustomGradeButton) findViewById(R.id.highLevelThree);

        middleOneButton = (CustomGradeButton) findViewById(R.id.middleLevelOne);
        middleTwoButton = (CustomGradeButton) findViewById(R.id.middleLevelTwo);
        middleThreeButton = (CustomGradeButton) findViewById(R.id.middleLevelThree);

        primaryOneButton = (CustomGradeButton) findViewById(R.id.primaryLevelOne);
        primaryTwoButton = (CustomGradeButton) findViewById(R.id.primaryLevelTwo);
        primaryThreeButton = (CustomGradeButton) findViewById(R.id.primaryLevelThree);
        primaryFourButton = (CustomGradeButton) findViewById(R.id.primaryLevelFour);
        primaryFiveButton = (CustomGradeButton) findViewById(R.id.primaryLevelFive);
        primarySixButton = (CustomGradeButton) findViewById(R.id.primaryLevelSix);

        //高中年级
        highOneButton.setLabels("","高一");
        highTwoButton.setLabels("","高二");
        highThreeButton.setLabels("","高三");

        //初中年级
        middleOneButton.setLabels("","七年级");
        middleTwoButton.setLabels("","八年级");
        middleThreeButton.setLabels("","九年级");

//小学
        primaryOneButton.setLabels("","一年级");
        primaryTwoButton.setLabels("","二年级");
        primaryThreeButton.setLabels("","三年级");
        primaryFourButton.setLabels("","四年级");
        primaryFiveButton.setLabels("","五年级");
        primarySixButton.setLabels("","六年级");

        lowButton = (CustomGradeButton) findViewById(R.id.lowLevel);
        lowButton.setLabels("","低年级");

        highOneButton.setOnClickListener(this);
        highTwoButton.setOnClickListener(this);
        highThreeButton.setOnClickListener(this);
        middleOneButton.setOnClickListener(this);
        middleTwoButton.setOnClickListener(this);
        middleThreeButton.setOnClickListener(this);
        primaryOneButton.setOnClickListener(this);
        primaryTwoButton.setOnClickListener(this);
        primaryThreeButton.setOnClickListener(this);
        primaryFourButton.setOnClickListener(this);
        primaryFiveButton.setOnClickListener(this);
        primarySixButton.setOnClickListener(this);
        lowButton.setOnClickListener(this);
    }

    /**
     * Clearing first means only the tapped button stays selected. Each check compares the view id
     * with one button's id; the ids differ, so one block runs. Example: tapping
     * R.id.middleLevelTwo sets gradeCode to "027012" and gradeName to "八年级".
     */
    @Override
    public void onClick(View v) {

        clearSelection();

        if (v.getId() == R.id.highLevelOne) {
            gradeCode = "027021";
            highOneButton.setSelect(true);
            gradeName="高一";
        }
        if (v.getId() == R.id.highLevelTwo) {
            gradeCode = "027022";
            highTwoButton.setSelect(true);
            gradeName="高二";
        }
        if (v.getId() == R.id.highLevelThree) {
            highThreeButton.setSelect(true);
            gradeCode = "027023";
            gradeName="高三";
        }
        if (v.getId() == R.id.middleLevelOne) {
            middleOneButton.setSelect(true);
            gradeCode = "027011";
            gradeName="七年级";
        }
        if (v.getId() == R.id.middleLevelTwo) {
            middleTwoButton.setSelect(true);
            gradeCode="027012";
            gradeName="八年级";
        }
        if ( v.getId() == R.id.middleLevelThree)  {
            middleThreeButton.setSelect(true);
            gradeCode = "027013";
            gradeName="九年级";
        }
        // From here on, gradeName carries a "小学 " prefix that the labels set in initViews lack.
        if ( v.getId() == R.id.primaryLevelOne) {
            primaryOneButton.setSelect(true);
            gradeCode = "027001";
            gradeName="小学 一年级";
        }
        if (v.getId() == R.id.primaryLevelTwo)
        {
            primaryTwoButton.setSelect(true);
            gradeCode = "027002";
            gradeName="小学 二年级";
        }
        if (v.getId() == R.id.primaryLevelThree) 	{
            primaryThreeButton.setSelect(true);
            gradeCode = "027003";
            gradeName="小学 三年级";
        }


        if (v.getId() == R.id.primaryLevelFour)
        {
            primaryFourButton.setSelect(true);
            gradeCode = "027004";
            gradeName="小学 四年级";
        }

        if (v.getId() == R.id.primaryLevelFive)
        {
            primaryFiveButton.setSelect(true);
            gradeCode = "027005";
            gradeName="小学 五年级";
        }

        if (v.getId() == R.id.primaryLevelSix)
        {
            primarySixButton.setSelect(true);
            gradeCode = "027006";
            gradeName="小学 六年级";
        }
        if (v.getId() == R.id.lowLevel){
            lowButton.setSelect(true);
            gradeCode = "014001";
            gradeName="低年级";
        }

        // When the launching intent exists it is reused with its other extras kept; putExtra then
        // overwrites its old gradeCode and adds gradeName.
        if (resultIntent == null) {
            resultIntent = new Intent();
            resultIntent.setClass(this, UploadImageActivity.class);
        }
        resultIntent.putExtra("gradeCode", gradeCode);
        resultIntent.putExtra("gradeName", gradeName);
        // Result code 111 and the intent go to the activity that started this one for a result,
        // and finish closes the picker right after the choice.
        this.setResult(111, resultIntent);
        finish();

    }
    /**
     * Clears every button, then highlights the one whose code equals gradeCode. A code matching
     * none of the thirteen strings leaves all buttons unselected. Example: an incoming "027001"
     * selects primaryOneButton. The assignment in each block stores the value gradeCode already
     * holds, and gradeName is not touched here.
     */
    public void restoreSelection()
    {
        clearSelection();

        if (gradeCode.equals("027021"))
        {
            gradeCode = "027021";
            highOneButton.setSelect(true);
        }
        if (gradeCode.equals("027022"))
        {
            gradeCode = "027022";
            highTwoButton.setSelect(true);
        }
        if (gradeCode.equals("027023"))
        {
            highThreeButton.setSelect(true);
            gradeCode = "027023";
        }
        if (gradeCode.equals("027011"))
        {
            middleOneButton.setSelect(true);
            gradeCode = "027011";
        }
        if (gradeCode.equals("027012"))
        {
            middleTwoButton.setSelect(true);
            gradeCode="027012";
        }
        if (gradeCode.equals("027013"))  {
            middleThreeButton.setSelect(true);
            gradeCode = "027013";
        }
        if (gradeCode.equals("027001"))
        {
            primaryOneButton.setSelect(true);
            gradeCode = "027001";
        }
        if (gradeCode.equals("027002"))
        {
            primaryTwoButton.setSelect(true);
            gradeCode = "027002";
        }
        if (gradeCode.equals("027003"))
        {
            primaryThreeButton.setSelect(true);
            gradeCode = "027003";
        }

        if (gradeCode.equals("027004"))
        {
            primaryFourButton.setSelect(true);
            gradeCode = "027004";
        }
        if (gradeCode.equals("027005"))
        {
            primaryFiveButton.setSelect(true);
            gradeCode = "027005";
        }
        if (gradeCode.equals("027006"))
        {
            primarySixButton.setSelect(true);
            gradeCode = "027006";
        }
        if (gradeCode.equals("014001")){
            lowButton.setSelect(true);
            gradeCode = "014001";
        }
    }

    /**
     * Turns the selection flag off on all thirteen buttons; onClick and restoreSelection call this
     * before selecting one, so at most one stays highlighted.
     */
    public void clearSelection()
    {
        //清除所有年级的选中状态
        highOneButton.setSelect(false);
        highTwoButton.setSelect(false);
        highThreeButton.setSelect(false);

        middleOneButton.setSelect(false);
        middleTwoButton.setSelect(false);
        middleThreeButton.setSelect(false);

        primaryOneButton.setSelect(false);
        primaryTwoButton.setSelect(false);
        primaryThreeButton.setSelect(false);
        primaryFourButton.setSelect(false);
        primaryFiveButton.setSelect(false);
        primarySixButton.setSelect(false);

        lowButton.setSelect(false);
    }
}
