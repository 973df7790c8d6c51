/*
 * Shows one exam question on a pager page, lets the user answer it, and renders grading and
 * analysis. When the page becomes visible, loadArguments posts a form request for the question.
 * The JSON reply is mapped with Gson, the XML content of its first entry is pulled into a
 * QuestionContentData, and a handler message then runs bindViews. bindViews looks up every view,
 * and initAnswerMode lays out the question by engine mode: single choice for 1 and 3, multiple
 * choice for 2, free text for 4. Each click or keystroke grades the answer into the static
 * LabelCache maps under this question's position, which updateResultView reads back when several
 * comma-separated paper IDs are given.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.AnswerCardSecondData;
import com.prisavan.bean.QuestionContentData;
import com.prisavan.utils.LabelCache;
import com.prisavan.utils.VolleyHttpUtil;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements View.OnClickListener so that one onClick serves the two analysis tabs and all nine
 * option boxes, all of which bindViews registers.
 */
@Instrumented
public class AnswerFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private LinearLayout layoutA, layoutB, layoutC, layoutD, layoutE, layoutF, layoutG, layoutH, layoutJ;
    /**
     * Options are held both as named fields and in index-ordered arrays. Indices 0 to 8 stand for
     * letters A to H and then J, the same order indexToLetter uses.
     */
    private LinearLayout[] mItem = new LinearLayout[9];
    private CheckBox checkA, checkB, checkC, checkD, checkE, checkF, checkG, checkH, checkJ;
    private CheckBox[] mChoose = new CheckBox[9];
    private TextView chooseA, chooseB, chooseC, chooseD, chooseE, chooseF, chooseG, chooseH, chooseJ, analysisTitle, rightAnswer, wrongAnswer
            , tabOne, tabTwo, answerAnalysis, examinationPointName, fromText, questionContent, answerNum;
    private TextView[] mItemText = new TextView[9];
    private ImageView imageOne, imageTwo, imageThree, imageFour, imageFive, movieAnalysis;
    /**
     * Five difficulty images, of which updateStars lights the first Extent.
     */
    private ImageView[] mImg = new ImageView[5];
    private RelativeLayout subjectiveLayout;
    private EditText subjectiveAnswer;
    private LinearLayout analysisLayout;
    /**
     * allIds and optionList hold the '|'-split option IDs and correct-option IDs from
     * buildOptionArrays. selectedOptions has one slot per option text: the index as text when that
     * box is checked, "" when it is not, and null until handleChoice first fills it.
     */
    private String[] allIds, optionList, selectedOptions;
    private QuestionContentData questionData;
    private AnswerCardSecondData cardData;
    private LinearLayout scoreLayout;
    private View viewOne, viewTwo;
    private TextView nextContent;
    private FrameLayout contentFrame;
    /**
     * Multiple-choice keys made of option-index digits in ascending order, for example "13" for B
     * and D. checkAnswer compares them as plain strings.
     */
    private String selectedKey = "", expectedKey = "";
    /**
     * engineMode stays 0 when the reply carries no engine mode, and then no mode branch in this
     * class runs. position is the key into every LabelCache map.
     */
    private int engineMode = 0, position = 0;
    /**
     * Set when the paper argument holds several comma-separated IDs. Option clicks are then
     * ignored, and the result view is shown right after binding.
     */
    private boolean multiPaper = false;
    /**
     * Letter of the single correct option in modes 1 and 3, taken from indexToLetter. It is ""
     * when OptionList matches no ID.
     */
    private String correctAnswer;
    private List<String> answerList;
    private final int refreshMessage = 101;
    /**
     * The reply callback only stores data and posts refreshMessage, and binding happens when this
     * handler runs the message on the looper of the thread that built the fragment. Returning
     * false also lets the Handler's own handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == refreshMessage) {
                bindViews();
            }
            return false;
        }
    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout params on the root element are not applied. Child
        // views are looked up only later, in bindViews, once the question has arrived.
        rootView = inflater.inflate(R.layout.adapter_answer, null, false);
        return rootView;
    }

    /**
     * Needs cardData and questionData, because initAnswerMode and the result view read both, so it
     * runs only from the handler after a reply with errcode 0.
     */
    private void bindViews() {
        answerList = new ArrayList<>();
        layoutA = rootView.findViewById(R.id.id_ll_a);
        mItem[0] = layoutA;
        layoutB = rootView.findViewById(R.id.id_ll_b);
        mItem[1] = layoutB;
        layoutC = rootView.findViewById(R.id.id_ll_c);
        mItem[2] = layoutC;
        layoutD = rootView.findViewById(R.id.id_ll_d);
        mItem[3] = layoutD;
        layoutE = rootView.findViewById(R.id.id_ll_e);
        mItem[4] = layoutE;
        layoutF = rootView.findViewById(R.id.id_ll_f);
        mItem[5] = layoutF;
        layoutG = rootView.findViewById(R.id.id_ll_g);
        mItem[6] = layoutG;
        layoutH = rootView.findViewById(R.id.id_ll_h);
        mItem[7] = layoutH;
        layoutJ = rootView.findViewById(R.id.id_ll_j);
        mItem[8] = layoutJ;
        checkA = rootView.findViewById(R.id.id_check_a);
        mChoose[0] = checkA;
        checkA.setOnClickListener(this);
        checkB = rootView.findViewById(R.id.id_check_b);
        mChoose[1] = checkB;
        checkB.setOnClickListener(this);
        checkC = rootView.findViewById(R.id.id_check_c);
        mChoose[2] = checkC;
        checkC.setOnClickListener(this);
        checkD = rootView.findViewById(R.id.id_check_d);
        mChoose[3] = checkD;
        checkD.setOnClickListener(this);
        checkE = rootView.findViewById(R.id.id_check_e);
        mChoose[4] = checkE;
        checkE.setOnClickListener(this);
        checkF = rootView.findViewById(R.id.id_check_f);
        mChoose[5] = checkF;
        checkF.setOnClickListener(this);
        checkG = rootView.findViewById(R.id.id_check_g);
        mChoose[6] = checkG;
        checkG.setOnClickListener(this);
        checkH = rootView.findViewById(R.id.id_check_h);
        mChoose[7] = checkH;
        checkH.setOnClickListener(this);
        checkJ = rootView.findViewById(R.id.id_check_j);
        mChoose[8] = checkJ;
        checkJ.setOnClickListener(this);
        chooseA = rootView.findViewById(R.id.id_choose_a);
        mItemText[0] = chooseA;
        chooseB = rootView.findViewById(R.id.id_choose_b);
        mItemText[1] = chooseB;
        chooseC = rootView.findViewById(R.id.id_choose_c);
        mItemText[2] = chooseC;
        chooseD = rootView.findViewById(R.id.id_choose_d);
        mItemText[3] = chooseD;
        chooseE = rootView.findViewById(R.id.id_choose_e);
        mItemText[4] = chooseE;
        chooseF = rootView.findViewById(R.id.id_choose_f);
        mItemText[5] = chooseF;
        chooseG = rootView.findViewById(R.id.id_choose_g);
        mItemText[6] = chooseG;
        chooseH = rootView.findViewById(R.id.id_choose_h);
        mItemText[7] = chooseH;
        chooseJ = rootView.findViewById(R.id.id_choose_j);
        mItemText[8] = chooseJ;
        subjectiveLayout = rootView.findViewById(R.id.id_ll_subjective_questions);
        subjectiveAnswer = rootView.findViewById(R.id.id_subjective_questions_answer);
        // Every edit of the free-text answer updates the length counter and this position's label
        // through textWatcher.
        subjectiveAnswer.addTextChangedListener(textWatcher);
        answerNum = rootView.findViewById(R.id.id_questions_answer_num);
        analysisLayout = rootView.findViewById(R.id.id_ll_analysis);
        analysisTitle = rootView.findViewById(R.id.id_analysis_title);
        rightAnswer = rootView.findViewById(R.id.id_right_answer);
        wrongAnswer = rootView.findViewById(R.id.id_wrong_answer);
        imageOne = rootView.findViewById(R.id.id_img_one);
        mImg[0] = imageOne;
        imageTwo = rootView.findViewById(R.id.id_img_two);
        mImg[1] = imageTwo;
        imageThree = rootView.findViewById(R.id.id_img_three);
        mImg[2] = imageThree;
        imageFour = rootView.findViewById(R.id.id_img_four);
        mImg[3] = imageFour;
        imageFive = rootView.findViewById(R.id.id_img_five);
        mImg[4] = imageFive;
        tabOne = rootView.findViewById(R.id.id_tv_one);
        tabOne.setOnClickListener(this);
        tabTwo = rootView.findViewById(R.id.id_tv_two);
        tabTwo.setOnClickListener(this);
        viewOne = rootView.findViewById(R.id.id_view_one);
        viewTwo = rootView.findViewById(R.id.id_view_two);
        contentFrame = rootView.findViewById(R.id.id_fl_content);
        answerAnalysis = rootView.findViewById(R.id.id_tv_answer_analysis);
        movieAnalysis = rootView.findViewById(R.id.id_tv_movie_analysis);
        examinationPointName = rootView.findViewById(R.id.id_examination_point_name);
        fromText = rootView.findViewById(R.id.id_from);
        questionContent = rootView.findViewById(R.id.id_question_content);
        nextContent = rootView.findViewById(R.id.id_question_next_content);
        scoreLayout = rootView.findViewById(R.id.id_ll_one);
        // Mode setup must come before the result view. It sizes selectedOptions and sets
        // correctAnswer and LabelCache.strings, all of which updateResultView reads.
        initAnswerMode();
        if (multiPaper) {
            updateResultView();
        }
    }

    /**
     * Fills the analysis panel according to getAnswerState. In modes 1 and 3 the texts are
     * correctAnswer and the letter stored in LabelCache.chosenLetters. In mode 2 the correct side
     * is LabelCache.strings joined by commas, for example B,D.
     */
    private void updateResultView() {
        analysisLayout.setVisibility(View.VISIBLE);
        String answerState = getAnswerState();
        switch (answerState) {
            case "1":
                analysisTitle.setText("回答错误");
                analysisTitle.setTextColor(getActivity().getResources().getColor(R.color.ge93434));
                if (engineMode == 1 || engineMode == 3) {
                    rightAnswer.setText(correctAnswer);
                    wrongAnswer.setText(LabelCache.chosenLetters.get(position));
                } else {
                    String substring1 = "";
                    for (String string : LabelCache.strings) {
                        if (substring1.equals("")) {
                            substring1 = string;
                        } else {
                            substring1 = substring1 + "," + string;
                        }
                    }
                    rightAnswer.setText(substring1);
                    substring1 = "";
                    // Lists the letter of each slot holding a non-empty value. Null slots, which
                    // showOptions leaves when no box was clicked, are skipped, so slots {null,
                    // "1", "", "3"} give B,D.
                    for (int i = 0; i < selectedOptions.length; i++) {
                        if (selectedOptions[i] != null && !selectedOptions[i].equals("")) {
                            if (substring1.equals("")) {
                                substring1 = indexToLetter(i + "");
                            } else {
                                substring1 = substring1 + "," + indexToLetter(i + "");
                            }
                        }
                    }
                    wrongAnswer.setText(substring1);
                }
                // Stars are drawn for every state, graded or not.
                updateStars();
                // true selects the wrong-answer styling in updateOptionStyles.
                updateOptionStyles(true);
                break;
            case "2":
                analysisTitle.setText("回答正确");
                analysisTitle.setTextColor(getActivity().getResources().getColor(R.color.g82c12f));
                if (engineMode == 1 || engineMode == 3) {
                    rightAnswer.setText(correctAnswer);
                    wrongAnswer.setText(correctAnswer);
                } else {
                    String substring1 = "";
                    for (String string : LabelCache.strings) {
                        if (substring1.equals("")) {
                            substring1 = string;
                        } else {
                            substring1 = substring1 + "," + string;
                        }
                    }
                    rightAnswer.setText(substring1);
                    wrongAnswer.setText(substring1);
                }
                // Right answers show the same letters on both sides before the stars and option
                // styles are set.
                updateStars();
                updateOptionStyles(false);
                break;
            case "3":
                // Not gradable: the title is the first entry's question type name followed by a
                // fixed notice, and the score row is hidden. Option backgrounds stay as
                // showOptions set them.
                String s = cardData.getMainque().get(0).getQuetypename() + "不支持判分，可查看解析答案";
                analysisTitle.setText(s);
                analysisTitle.setTextColor(getActivity().getResources().getColor(R.color.ge93434));
                scoreLayout.setVisibility(View.GONE);
                updateStars();
                break;
        }
    }

    /**
     * currentState is true for a wrong answer and false for a right one. Only backgrounds change,
     * and boxes that match no letter keep theirs. A box's text must equal the letter string for it
     * to match.
     */
    private void updateOptionStyles(boolean currentState) {
        if (currentState) {
            if (engineMode == 1 || engineMode == 3) {
                for (CheckBox checkBox : mChoose) {
                    // For a wrong single choice only the correct box is marked, so the chosen box
                    // keeps its selector background.
                    if (checkBox.getText().equals(correctAnswer)) {
                        checkBox.setBackgroundResource(R.mipmap.choose_true);
                    }
                }
            } else if (engineMode == 2) {
                // Each correct letter from buildOptionArrays marks the box with that text as
                // correct.
                for (String string : LabelCache.strings) {
                    for (int i = 0; i < mChoose.length; i++) {
                        if (string.equals(mChoose[i].getText().toString())) {
                            mChoose[i].setBackgroundResource(R.mipmap.choose_true);
                        }
                    }
                }
            }
        } else {
            if (engineMode == 1 || engineMode == 3) {
                for (CheckBox checkBox : mChoose) {
                    boolean equals = checkBox.getText().equals(correctAnswer);
                    if (equals) {
                        checkBox.setBackgroundResource(R.mipmap.choose_true);
                    } else if (checkBox.getText().equals(LabelCache.chosenLetters.get(position))) {
                        checkBox.setBackgroundResource(R.mipmap.choose_false);
                    }
                }
            } else if (engineMode == 2) {
                // For each correct letter, every selection slot is visited in order and each may
                // reset the same box, so the last slot that acts decides. A null slot marks the
                // box false, and a slot whose index letter equals the correct letter marks it
                // true.
                for (String string : LabelCache.strings) {
                    for (int i = 0; i < selectedOptions.length; i++) {
                        if (selectedOptions[i] == null) {
                            for (int j = 0; j < mChoose.length; j++) {
                                if (mChoose[j].getText().toString().equals(string)) {
                                    mChoose[j].setBackgroundResource(R.mipmap.choose_false);
                                }
                            }
                        } else {
                            if (string.equals(indexToLetter(selectedOptions[i]))) {
                                for (int j = 0; j < mChoose.length; j++) {
                                    if (mChoose[j].getText().toString().equals(string)) {
                                        mChoose[j].setBackgroundResource(R.mipmap.choose_true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateStars() {
        int extent = 0;
        // Extent "3" lights the first three images and dims the last two. "" dims all five, and
        // any value above 5 lights all of them.
        if (!questionData.getExtent().equals("")) {
            extent = Integer.parseInt(questionData.getExtent());
        }
        for (int i = 0; i < mImg.length; i++) {
            if (i < extent) {
                mImg[i].setImageResource(R.mipmap.exe_collection_open);
            } else {
                mImg[i].setImageResource(R.mipmap.exe_collection_close);
            }
        }
    }

    // Result for the analysis view: "1" wrong, "2" right, "3" not gradable
    private String getAnswerState() {
        // Free-text answers in mode 4 are never graded, whatever was typed.
        if (engineMode == 4) {
            return "3";
        }
        // No label yet counts as wrong. Labels "2" (nothing ticked in mode 2), "4" and "" also
        // fall through to wrong below, while "1" maps to not gradable.
        if (LabelCache.labelsByType.get(position) == null) {
            return "1";
        }
        if (LabelCache.labelsByType.get(position).equals("3")) {
            return "2";
        } else {
            if (LabelCache.labelsByType.get(position).equals("1")) {
                return "3";
            } else {
                return "1";
            }
        }
    }

    /**
     * Reads the engine mode of the first mainque entry only. Modes 5 and 6, and any other value,
     * leave the options and the text area exactly as the layout has them.
     */
    private void initAnswerMode() {
        String enginemode = cardData.getMainque().get(0).getEnginemode();
        if (!enginemode.equals("")) {
            engineMode = Integer.parseInt(enginemode);
        }
        switch (enginemode) {
            case "1":
                // countOptions returns the index of the last option, so showOptions reveals rows 0
                // through that index.
                showOptions(countOptions());
                // With an empty argument, indexToLetter finds the correct option from OptionList
                // itself.
                correctAnswer = indexToLetter("");//正确答案
                return;
            case "2":
                // Mode 2 must build the correct-letter arrays before options are shown and before
                // any click is graded.
                buildOptionArrays();
                showOptions(countOptions());
                return;
            case "3":
                showOptions(countOptions());
                correctAnswer = indexToLetter("");
                return;
            case "4":
                showSubjectiveView();
                return;
            case "5":
                break;
            case "6":
                break;
        }
    }

    private void showSubjectiveView() {
        nextContent.setVisibility(View.VISIBLE);
        subjectiveLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Maps an index given as text, "0" to "8", to A to H and then J, skipping I. Any other value
     * gives "". An empty argument means the position of the whole OptionList value among the
     * '|'-split IDs: IDs 11|12|13 with OptionList 13 give "2", hence C.
     */
    private String indexToLetter(String value) {
        String state = "";
        if (value.equals("")) {
            String[] allId = questionData.getAllId().split("\\|");
            for (int i = 0; i < allId.length; i++) {
                if (allId[i].equals(questionData.getOptionList())) {
                    value = i + "";
                    break;
                }
            }
        }
        switch (value) {
            case "0":
                state = "A";
                break;
            case "1":
                state = "B";
                break;
            case "2":
                state = "C";
                break;
            case "3":
                state = "D";
                break;
            case "4":
                state = "E";
                break;
            case "5":
                state = "F";
                break;
            case "6":
                state = "G";
                break;
            case "7":
                state = "H";
                break;
            case "8":
                state = "J";
                break;
        }
        return state;
    }

    /**
     * Splits the '|'-separated IDs and correct options, fills LabelCache.strings with the letter
     * of each correct option's place among the IDs, and rebuilds expectedKey from scratch.
     */
    private void buildOptionArrays() {
        allIds = questionData.getAllId().split("\\|");
        optionList = questionData.getOptionList().split("\\|");
        LabelCache.strings = new String[optionList.length];
        expectedKey = "";
        // With IDs 11|12|13|14 and OptionList 14|12, strings becomes [D, B] in OptionList order,
        // while expectedKey becomes "13" in ID order. That is the same ascending order checkAnswer
        // uses, so the order of the correct IDs does not matter.
        for (int i = 0; i < allIds.length; i++) {
            for (int j = 0; j < optionList.length; j++) {
                if (allIds[i].equals(optionList[j])) {
                    LabelCache.strings[j] = indexToLetter(i + "");
                    expectedKey = expectedKey + i;
                }
            }
        }
    }

    private void checkAnswer() {
        selectedKey = "";
        // Every slot must be non-null here, and handleChoice fills them all just before calling.
        // Indices are appended in ascending order, so ticking D then B still gives "13". Any extra
        // or missing tick changes the key and stores "4".
        for (int i = 0; i < selectedOptions.length; i++) {
            if (!selectedOptions[i].equals("")) {
                selectedKey = selectedKey + i;
            }
        }
        if (selectedKey.equals(expectedKey)) {
            LabelCache.labelsByType.put(position, "3");
        } else {
            LabelCache.labelsByType.put(position, "4");
        }
    }

    private int countOptions() {
        int count = 0;
        // Counts the '|' separators, which is one less than the number of IDs: "11|12|13|14" gives
        // 3. An ID string with no separator gives 0, so the first row still shows.
        for (int i = 0; i < questionData.getAllId().length(); i++) {
            if (questionData.getAllId().charAt(i) == '|') {
                count++;
            }
        }
        return count;
    }

    private void showOptions(int count) {
        // Option texts are split on the literal delimiter, and selectedOptions gets one null slot
        // per text. Rows with index up to count are shown and given the check or box selector for
        // the mode, and higher rows are not touched.
        String[] rightAnswer = questionData.getOption().split("\\|b#k\\*w\\|");
        selectedOptions = new String[rightAnswer.length];
        for (int i = 0; i < mChoose.length; i++) {
            if (i <= count) {
                mItem[i].setVisibility(View.VISIBLE);
                mChoose[i].setVisibility(View.VISIBLE);
                mItemText[i].setVisibility(View.VISIBLE);
                if (engineMode == 1 || engineMode == 3) {
                    mChoose[i].setBackgroundResource(R.drawable.selector_adapter_answer_check);
                } else if (engineMode == 2) {
                    mChoose[i].setBackgroundResource(R.drawable.selector_adapter_answer_box);
                }
            }
        }
    }

    /**
     * Modes 1 and 3 act as single choice: only the clicked box stays checked, the answer is graded
     * at once, and the chosen letter goes to LabelCache.chosenLetters under position for the
     * result view. Mode 2 rebuilds selectedOptions from every box, storing each index as text or "".
     */
    private void handleChoice(CheckBox view) {
        if (engineMode == 1 || engineMode == 3) {
            for (CheckBox checkBox : mChoose) {
                if (checkBox == view) {
                    checkBox.setTextColor(getActivity().getResources().getColor(R.color.gf8bb46));
                    checkBox.setChecked(true);
                } else {
                    checkBox.setTextColor(getActivity().getResources().getColor(R.color.g222222));
                    checkBox.setChecked(false);
                }
            }
            // The clicked box text is compared with the correct letter recomputed from OptionList,
            // storing "3" for right and "4" for wrong.
            if (indexToLetter("").equals(view.getText().toString())) {
                LabelCache.labelsByType.put(position, "3");
            } else {
                LabelCache.labelsByType.put(position, "4");
            }
            // Storing the chosen letter under position is what lets updateResultView show it
            // later.
            LabelCache.chosenLetters.put(position, view.getText().toString());
        } else if (engineMode == 2) {
            if (view.isChecked()) {
                view.setTextColor(getActivity().getResources().getColor(R.color.gf8bb46));
            } else {
                view.setTextColor(getActivity().getResources().getColor(R.color.g222222));
            }
            String len = "";
            // Only the first selectedOptions.length boxes are read, one per option text, so there
            // can be no more texts than the nine boxes. len only flags that at least one box is
            // checked.
            for (int i = 0; i < selectedOptions.length; i++) {
                if (mChoose[i].isChecked()) {
                    selectedOptions[i] = i + "";
                    len = "1";
                } else {
                    selectedOptions[i] = "";
                }
            }
            if (len.equals("")) {
                // "2" records that nothing is ticked, and getAnswerState shows it as wrong.
                LabelCache.labelsByType.put(position, "2");
            } else {
                checkAnswer();
            }
        }
    }

    /**
     * Runs on every switch to visible. A paperid of "88,91" sets multiPaper and requests with "88"
     * only, while a single ID is sent unchanged. Without arguments nothing is requested.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getString("paperid").contains(",")) {
                String[] split = bundle.getString("paperid").split(",");
                multiPaper = true;
                requestQuestion(bundle.getString("qid"), split[0]);
            } else {
                requestQuestion(bundle.getString("qid"), bundle.getString("paperid"));
            }
            // position keys every LabelCache entry this fragment reads or writes.
            position = bundle.getInt("position");
        }
    }

    /**
     * Posts the question and paper IDs to the loadQuestion endpoint under App.apiBaseUrl, together
     * with fixed session, course, unit, type and video-source fields. The error listener does
     * nothing, so a failed request leaves the views unbound.
     */
    private void requestQuestion(String qid, String paperid) {
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("uid", "YOUR_UID");
        pairs.put("sessionid", "YOUR_SESSION_ID");
        pairs.put("courseid", "1475");
        pairs.put("unitid", "17793");
        pairs.put("type", "31");
        pairs.put("paperid", paperid);
        pairs.put("videosource", "1");
        pairs.put("qid", qid);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/question/loadQuestion", pairs,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String s = (String) response;
                        try {
                            // Building the JSONObject checks that the reply is JSON. A
                            // JSONException skips the Gson mapping and is only printed.
                            JSONObject jsonObject = new JSONObject(s);
                            Gson gson = new Gson();
                            cardData = gson.fromJson(s, AnswerCardSecondData.class);
                            // Only errcode 0 on a fragment still attached continues, and only the
                            // first mainque entry is read. Otherwise the views stay unbound.
                            if (cardData.getErrcode() == 0 && getActivity() != null) {
                                String content = cardData.getMainque().get(0).getContent();
                                // Only the first question entry's XML content is parsed and
                                // rendered.
                                questionData = parseQuestionXml(content);
                                handler.sendEmptyMessage(refreshMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * Walks the XML once, copying the text of each recognised start tag into the bean, and a
     * repeated tag overwrites the earlier value. An Option tag supplies both its ID attribute,
     * kept as the all-ID string, and its text. On a parse or read error the partly filled bean is
     * returned.
     */
    private QuestionContentData parseQuestionXml(String content) {
        QuestionContentData data = new QuestionContentData();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            String nodeName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("Option".equals(parser.getName())) {
                            data.setAllId(parser.getAttributeValue("", "ID"));
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the next() at the bottom of the loop moves past it.
                            data.setOption(parser.nextText());
                        } else if ("UnitId".equals(parser.getName())) {
                            data.setUnitId(parser.nextText());
                        } else if ("QId".equals(parser.getName())) {
                            data.setQId(parser.nextText());
                        } else if ("Type".equals(parser.getName())) {
                            data.setType(parser.nextText());
                        } else if ("Stem".equals(parser.getName())) {
                            data.setStem(parser.nextText());
                        } else if ("Title".equals(parser.getName())) {
                            data.setTitle(parser.nextText());
                        } else if ("OptionList".equals(parser.getName())) {
                            data.setOptionList(parser.nextText());
                        } else if ("Extent".equals(parser.getName())) {
                            data.setExtent(parser.nextText());
                        } else if ("PageCode".equals(parser.getName())) {
                            data.setPageCode(parser.nextText());
                        } else if ("Explanation".equals(parser.getName())) {
                            data.setExplanation(parser.nextText());
                        } else if ("Option".equals(parser.getName())) {
                            data.setOption(parser.nextText());
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter shows the current length over 100, for example 42/100.
            answerNum.setText(s.length() + "/100");
            if (s.length() != 0) {
                // "1" marks that text was entered and "" an empty answer.
                LabelCache.labelsByType.put(position, "1");
            } else {
                LabelCache.labelsByType.put(position, "");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    @Instrumented
    public void onClick(View v) {
        // The VdsAgent hook sees every click before it is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // The two tabs switch between the text analysis and the video analysis, each with its
            // own underline view.
            case R.id.id_tv_one:
                viewOne.setVisibility(View.VISIBLE);
                viewTwo.setVisibility(View.GONE);
                answerAnalysis.setVisibility(View.VISIBLE);
                movieAnalysis.setVisibility(View.GONE);
                break;
            case R.id.id_tv_two:
                viewTwo.setVisibility(View.VISIBLE);
                viewOne.setVisibility(View.GONE);
                answerAnalysis.setVisibility(View.GONE);
                movieAnalysis.setVisibility(View.VISIBLE);
                break;
            case R.id.id_check_a:
                // With several papers the page only shows results, so option clicks change
                // nothing.
                if (!multiPaper) {
                    handleChoice(checkA);
                }
                break;
            case R.id.id_check_b:
                if (!multiPaper) {
                    handleChoice(checkB);
                }
                break;
            case R.id.id_check_c:
                if (!multiPaper) {
                    handleChoice(checkC);
                }
                break;
            case R.id.id_check_d:
                if (!multiPaper) {
                    handleChoice(checkD);
                }
                break;
            case R.id.id_check_e:
                if (!multiPaper) {
                    handleChoice(checkE);
                }
                break;
            case R.id.id_check_f:
                if (!multiPaper) {
                    handleChoice(checkF);
                }
                break;
            case R.id.id_check_g:
                if (!multiPaper) {
                    handleChoice(checkG);
                }
                break;
            case R.id.id_check_h:
                if (!multiPaper) {
                    handleChoice(checkH);
                }
                break;
            case R.id.id_check_j:
                if (!multiPaper) {
                    handleChoice(checkJ);
                }
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each switch to visible reloads the arguments, starting a new request and, when it
        // succeeds, binding the views again.
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadArguments();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards the hidden change to VdsAgent; pause and resume below do the same for their
        // lifecycle events.
        VdsAgent.onFragmentHiddenChanged(AnswerFragment.this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(AnswerFragment.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(AnswerFragment.this);
    }
}
