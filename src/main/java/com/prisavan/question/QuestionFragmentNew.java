/*
 * Renders one paper question into a page and turns taps into stored answers on the QuestionNew
 * objects. Content arrives in stages: onCreateView finds the question and loadDetail requests the
 * parent's XML. onResponseJson parses it and posts message 1, and onMessageReceived calls
 * loadDetail again, which fetches the current sub-question if needed before bind draws everything.
 * Each bind redraws the nine option slots, the subjective text box and the result panel from the
 * current question, and the binding flag keeps text set by code out of the answer. Choices go
 * through onChoice, which may show the result and, in auto mode, advance after a delay.
 */
package com.prisavan.question;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.AnswerCardSecondData;
import com.prisavan.bean.QuestionNew;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.utils.DateUtils;
import com.google.gson.Gson;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One question page of QuestionAct. The question's content is loaded once from
 * /question/loadQuestion (its "mainque" content is the question XML AnswerFragment reads: Stem,
 * Option with the option ids in its ID attribute, OptionList = the right option ids, Extent,
 * Explanation, Title, PageCode). Choices are written to the question as option ids (useranswer,
 * comma separated in option order), which QuestionAct saves when the page is left. Practice mode
 * shows the result after a single choice; analysis mode shows answers and explanation, read-only;
 * exam mode shows nothing. A question with sub-questions (struct 2) answers them one at a time.
 */
public class QuestionFragmentNew extends BaseFragmentNew implements View.OnClickListener {

    /**
     * Nine parallel slot tables: slot i uses ITEM_IDS[i], CHECK_IDS[i] and TEXT_IDS[i], and
     * options past the ninth are never shown.
     */
    private static final int[] ITEM_IDS = {R.id.id_ll_a, R.id.id_ll_b, R.id.id_ll_c, R.id.id_ll_d, R.id.id_ll_e,
            R.id.id_ll_f, R.id.id_ll_g, R.id.id_ll_h, R.id.id_ll_j};
    private static final int[] CHECK_IDS = {R.id.id_check_a, R.id.id_check_b, R.id.id_check_c, R.id.id_check_d,
            R.id.id_check_e, R.id.id_check_f, R.id.id_check_g, R.id.id_check_h, R.id.id_check_j};
    private static final int[] TEXT_IDS = {R.id.id_choose_a, R.id.id_choose_b, R.id.id_choose_c, R.id.id_choose_d,
            R.id.id_choose_e, R.id.id_choose_f, R.id.id_choose_g, R.id.id_choose_h, R.id.id_choose_j};
    /**
     * Difficulty stars, filled from the left according to the Extent value.
     */
    private static final int[] STAR_IDS = {R.id.id_img_one, R.id.id_img_two, R.id.id_img_three, R.id.id_img_four, R.id.id_img_five};

    /**
     * The page's position in the pager; it numbers the heading and tells whether this page is the
     * host's current one.
     */
    private int index;
    private QuestionNew question;
    private View rootView;
    /**
     * Filled in onCreateView from CHECK_IDS, index for index.
     */
    private CheckBox[] checks = new CheckBox[9];
    private EditText subjectiveEdit;
    /**
     * True while bind() runs, so the text watcher ignores text set from the model.
     */
    private boolean binding;

    /**
     * The index goes into the arguments so it survives recreation; the question object does not,
     * and it is looked up again from the host's paper.
     */
    public static QuestionFragmentNew newInstance(int index) {
        QuestionFragmentNew fragment = new QuestionFragmentNew();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    public void setQuestion(QuestionNew question) {
        this.question = question;
    }

    private QuestionAct host() {
        return (QuestionAct) getActivity();
    }

    /**
     * The question or, for struct 2, its current sub-question.
     */
    private QuestionNew current() {
        // The sub-question comes from the cursor stored on the parent, so the page reopens on the
        // same sub-question.
        if (question.getSubquestionList() != null && question.getSubquestionList().size() > 0) {
            return question.getSubquestionList().get(question.getCurSubQuestionIndex());
        }
        return question;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.adapter_answer, container, false);
        index = getArguments() != null ? getArguments().getInt("index") : 0;
        // With no question given by setQuestion, the page takes paper question number index; with
        // no paper, question stays null and nothing loads.
        if (question == null && host().paper != null) {
            question = host().paper.getQuestionList().get(index);
        }
        for (int i = 0; i < 9; i++) {
            checks[i] = rootView.findViewById(CHECK_IDS[i]);
            checks[i].setOnClickListener(this);
        }
        subjectiveEdit = rootView.findViewById(R.id.id_subjective_questions_answer);
        // The watcher is added once here; bind() later sets the text while binding is on.
        subjectiveEdit.addTextChangedListener(subjectiveWatcher);
        rootView.findViewById(R.id.id_tv_one).setOnClickListener(this);
        rootView.findViewById(R.id.id_tv_two).setOnClickListener(this);
        rootView.findViewById(R.id.id_question_next_content).setOnClickListener(this);
        if (question != null) {
            loadDetail(question);
        }
        return rootView;
    }

    /**
     * Struct 2: the parent and the current sub-question both need their content.
     */
    private void loadDetail(QuestionNew q) {
        // Once the parent is loaded, the current sub-question is fetched if it still lacks
        // content, otherwise the page is drawn; a loaded sub-question passed here goes straight to
        // bind.
        if (q.isHasLoadDetail()) {
            if (q == question && q.getSubquestionList().size() > 0 && !current().isHasLoadDetail()) {
                loadDetail(current());
            } else {
                bind();
            }
            return;
        }
        QuestionAct act = host();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", act.course != null ? act.course.getId() : "");
        params.put("unitid", act.unitId == null ? "" : act.unitId);
        params.put("type", act.learnType);
        params.put("paperid", act.paper.getPaperid());
        params.put("qid", q.getQid());
        params.put("videosource", "1");
        // Request code 0 means the parent and 1 + list index means a sub-question; for example,
        // the third sub-question is sent with 3 and mapped back in onResponseJson by what - 1 = 2.
        request(App.apiBaseUrl + "/question/loadQuestion", params, q == question ? 0 : 1 + question.getSubquestionList().indexOf(q));
    }

    @Override
    protected void onResponseJson(JSONObject json, int what) throws Exception {
        QuestionNew q = what == 0 ? question : question.getSubquestionList().get(what - 1);
        AnswerCardSecondData data = new Gson().fromJson(json.toString(), AnswerCardSecondData.class);
        // An empty mainque leaves the question unloaded, so the next loadDetail call requests it
        // again.
        if (data.getMainque() == null || data.getMainque().isEmpty()) {
            return;
        }
        AnswerCardSecondData.MainqueBean main = data.getMainque().get(0);
        // enginemode is replaced only when the reply carries one; in this class 4 marks a
        // subjective question and 2 the mode where several options can be checked.
        if (!TextUtils.isEmpty(main.getEnginemode())) {
            q.setEnginemode(Integer.parseInt(main.getEnginemode()));
        }
        q.setQuetypename(main.getQuetypename());
        readContent(q, main.getContent());
        // Marked loaded before posting, so the repeated loadDetail moves on instead of requesting
        // again.
        q.setHasLoadDetail(true);
        // Drawing is handed to onMessageReceived through the handler instead of being done here.
        handler.sendMessage(handler.obtainMessage(1, q));
    }

    @Override
    protected void onMessageReceived(Message msg) {
        // Skipped once the view is gone; the data stays loaded for the next onCreateView.
        if (msg.what == 1 && rootView != null) {
            loadDetail((QuestionNew) msg.obj);
        }
    }

    /**
     * Fills the question from its XML. The right answer is kept as option ids in option order,
     * joined by commas, the form QuestionNew compares the user's answer with.
     */
    private static void readContent(QuestionNew q, String content) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // Null content is parsed as an empty document.
        parser.setInput(new StringReader(content == null ? "" : content));
        String rightIds = "";
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Only start tags matter here; nextText() consumes each element's text, so the loop
            // never sees that element's TEXT and END_TAG events.
            if (event != XmlPullParser.START_TAG) continue;
            switch (parser.getName()) {
                case "Option":
                    // A missing ID attribute is stored as an empty string, and a later Option tag
                    // replaces what an earlier one set.
                    String ids = parser.getAttributeValue("", "ID");
                    q.setOptionIDs(ids == null ? "" : ids);
                    q.setOption(parser.nextText());
                    break;
                case "OptionList":
                    rightIds = parser.nextText();
                    break;
                case "Stem":
                    q.setStem(parser.nextText());
                    break;
                case "Title":
                    q.setTitle(parser.nextText());
                    break;
                case "Extent":
                    q.setExtent(parser.nextText());
                    break;
                case "PageCode":
                    q.setPageCode(parser.nextText());
                    break;
                case "Explanation":
                    q.setExplanation(parser.nextText());
                    break;
                default:
                    break;
            }
        }
        // Subjective questions get an empty answer. Without option ids, the right ids keep their
        // XML order with | turned into commas. Otherwise they are reordered by option order: ids
        // x, y, z with OptionList z|x give x,z.
        if (q.getEnginemode() == 4 || q.getOptionIDs() == null) {
            q.setAnswer(q.getEnginemode() == 4 ? "" : rightIds.replace("|", ","));
        } else {
            q.setAnswer(inOptionOrder(q.getOptionIDs(), Arrays.asList(rightIds.split("[|,]"))));
        }
    }

    /**
     * Walks optionIds rather than chosen, so the output follows option order; chosen ids that are
     * not among the options are dropped, duplicates appear once, and no match gives an empty
     * string.
     */
    private static String inOptionOrder(String[] optionIds, List<String> chosen) {
        StringBuilder sb = new StringBuilder();
        for (String id : optionIds) {
            if (chosen.contains(id)) {
                if (sb.length() > 0) sb.append(',');
                sb.append(id);
            }
        }
        return sb.toString();
    }

    private boolean analysis() {
        // Reads the host's static mode, which every page shares.
        return QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis;
    }

    private void bind() {
        // Only the parent's loaded flag is checked, so a sub-question that has not loaded yet is
        // drawn with whatever fields it already has.
        if (rootView == null || !question.isHasLoadDetail()) {
            return;
        }
        binding = true;
        QuestionNew q = current();
        // The heading is the 1-based page number, the type name in 【】 when present, then the
        // parent stem; for index 2 it reads 3. 【type】stem.
        String type = TextUtils.isEmpty(question.getQuetypename()) ? "" : "【" + question.getQuetypename() + "】";
        ((TextView) rootView.findViewById(R.id.id_question_content)).setText(
                Html.fromHtml((index + 1) + ". " + type + (question.getStem() == null ? "" : question.getStem())));
        TextView subText = rootView.findViewById(R.id.id_question_next_content);
        if (q != question) {
            subText.setVisibility(View.VISIBLE);
            // The sub-question line shows its 1-based place and the count, so cursor 1 of five
            // shows (2/5).
            subText.setText(Html.fromHtml("(" + (question.getCurSubQuestionIndex() + 1) + "/" + question.getSubquestionList().size()
                    + ") " + (q.getStem() == null ? "" : q.getStem())));
        } else {
            subText.setVisibility(View.GONE);
        }
        String[] options = q.getOption();
        String[] ids = q.getOptionIDs();
        // The stored answer is decoded and split on commas, and options are checked by matching
        // their ids.
        List<String> picked = TextUtils.isEmpty(q.getUseranswer()) ? new ArrayList<String>()
                : Arrays.asList(q.decodeUseranswer(q.getUseranswer()).split(","));
        // Options show only for non-subjective questions whose option texts and ids were both
        // parsed.
        boolean choice = q.getEnginemode() != 4 && options != null && ids != null;
        for (int i = 0; i < 9; i++) {
            boolean shown = choice && i < options.length;
            rootView.findViewById(ITEM_IDS[i]).setVisibility(shown ? View.VISIBLE : View.GONE);
            if (!shown) continue;
            checks[i].setText(DateUtils.toOptionLetter(i));
            // Mode 2, which onChoice treats as several-answer, gets the box background; every
            // other mode gets the single-check one.
            checks[i].setBackgroundResource(q.getEnginemode() == 2 ? R.drawable.selector_adapter_answer_box : R.drawable.selector_adapter_answer_check);
            // i < ids.length covers the case of fewer ids than option texts; those slots stay
            // unchecked.
            checks[i].setChecked(i < ids.length && picked.contains(ids[i]));
            checks[i].setEnabled(!analysis());
            ((TextView) rootView.findViewById(TEXT_IDS[i])).setText(Html.fromHtml(options[i]));
        }
        // The subjective box appears only for mode 4, and its text is restored from the stored
        // answer.
        rootView.findViewById(R.id.id_ll_subjective_questions).setVisibility(q.getEnginemode() == 4 ? View.VISIBLE : View.GONE);
        if (q.getEnginemode() == 4) {
            subjectiveEdit.setText(q.getUseranswer() == null ? "" : q.getUseranswer());
            subjectiveEdit.setEnabled(!analysis());
        }
        // The result always shows in analysis, and in practice only once the question is marked as
        // looked at; it never shows in exam mode.
        boolean showResult = analysis() || (q.isLookParsing()
                && QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice);
        showResult(q, showResult);
        binding = false;
    }

    private void showResult(QuestionNew q, boolean show) {
        rootView.findViewById(R.id.id_ll_analysis).setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) return;
        TextView title = rootView.findViewById(R.id.id_analysis_title);
        String state = q.isRight();
        // Code 3 or mode 4 reads as not gradable, 1 as right, 0 as unanswered, and any other value
        // as wrong.
        if ("3".equals(state) || q.getEnginemode() == 4) {
            title.setText((q.getQuetypename() == null ? "" : q.getQuetypename()) + "不支持判分，可查看解析答案");
            title.setTextColor(getResources().getColor(R.color.ge93434));
        } else if ("1".equals(state)) {
            title.setText("回答正确");
            title.setTextColor(getResources().getColor(R.color.g82c12f));
        } else {
            title.setText("0".equals(state) ? "未作答" : "回答错误");
            title.setTextColor(getResources().getColor(R.color.ge93434));
        }
        // The right answer and your answer row is hidden for subjective questions.
        rootView.findViewById(R.id.id_ll_one).setVisibility(q.getEnginemode() == 4 ? View.GONE : View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.id_right_answer)).setText(q.getAnswerTxt());
        ((TextView) rootView.findViewById(R.id.id_wrong_answer)).setText(TextUtils.isEmpty(q.getUseranswer()) ? "" : q.getUserAnswerTxt());
        // A missing or non-numeric Extent fills no stars; "3" fills the first three of five.
        int extent = 0;
        try {
            extent = Integer.parseInt(q.getExtent());
        } catch (NumberFormatException ignored) {
        }
        for (int i = 0; i < STAR_IDS.length; i++) {
            ((ImageView) rootView.findViewById(STAR_IDS[i])).setImageResource(i < extent ? R.mipmap.exe_collection_open : R.mipmap.exe_collection_close);
        }
        ((TextView) rootView.findViewById(R.id.id_tv_answer_analysis)).setText(
                Html.fromHtml(q.getExplanation() == null ? "" : q.getExplanation()));
        ((TextView) rootView.findViewById(R.id.id_examination_point_name)).setText(q.getTitle() == null ? "" : q.getTitle());
        ((TextView) rootView.findViewById(R.id.id_from)).setText(q.getPageCode() == null ? "" : q.getPageCode());
        // The video analysis tab appears only when the question has a video code.
        rootView.findViewById(R.id.id_tv_two).setVisibility(TextUtils.isEmpty(q.getVideocode()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The text and video analysis tabs switch their underline and their content as a pair.
        if (v.getId() == R.id.id_tv_one || v.getId() == R.id.id_tv_two) {
            boolean text = v.getId() == R.id.id_tv_one;
            rootView.findViewById(R.id.id_view_one).setVisibility(text ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.id_view_two).setVisibility(text ? View.GONE : View.VISIBLE);
            rootView.findViewById(R.id.id_tv_answer_analysis).setVisibility(text ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.id_tv_movie_analysis).setVisibility(text ? View.GONE : View.VISIBLE);
            return;
        }
        if (v.getId() == R.id.id_question_next_content) {
            // Tapping the sub-question line moves on to the next sub-question.
            int next = question.getCurSubQuestionIndex() + 1;
            // On the last sub-question the tap does nothing.
            if (next < question.getSubquestionList().size()) {
                selectSubQuestion(next);
            }
            return;
        }
        // The remaining taps come from option checkboxes, and the slot number is the position in
        // the array.
        for (int i = 0; i < 9; i++) {
            if (v.getId() == CHECK_IDS[i]) {
                onChoice(i);
            }
        }
    }

    private void onChoice(int slot) {
        QuestionNew q = current();
        String[] ids = q.getOptionIDs();
        // Ignored in analysis, or when the slot has no option id.
        if (analysis() || ids == null || slot >= ids.length) {
            return;
        }
        // In several-answer mode the CheckBox has already toggled itself before onClick, so the
        // current checked states are the new answer.
        if (q.getEnginemode() == 2) {
            List<String> chosen = new ArrayList<>();
            for (int i = 0; i < ids.length && i < 9; i++) {
                if (checks[i].isChecked()) chosen.add(ids[i]);
            }
            // With no box checked the answer is cleared to null; otherwise the ids are stored in
            // option order, so checking the third option and then the first still stores
            // first,third.
            q.setUseranswer(chosen.isEmpty() ? null : inOptionOrder(ids, chosen));
            // Stores the code that isRight() gives for the new answer as an int; this mode never
            // shows the result or advances automatically.
            q.setIsright(Integer.parseInt(q.isRight()));
            saveSubAnswer(q);
            return;
        }
        // Single choice keeps the tapped slot checked, even when the tap unchecked it, and clears
        // every other slot.
        for (int i = 0; i < 9; i++) {
            checks[i].setChecked(i == slot);
        }
        q.setUseranswer(ids[slot]);
        q.setIsright(Integer.parseInt(q.isRight()));
        saveSubAnswer(q);
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            q.setLookParsing(true);
            showResult(q, true);
        }
        // Auto mode advances after 400 ms unless the result is showing and is not right. In
        // practice mode, where lookParsing was just set, only right answers advance; in exam mode
        // answers advance unless the question was already marked as looked at.
        if (host().autoMode && (!q.isLookParsing() || "1".equals(q.isRight()))) {
            handler.postDelayed(this::goNext, 400);
        }
    }

    /**
     * A sub-question's answer is saved at once (QuestionAct saves a page's own answer only when the
     * page is left, and a struct-2 page has none of its own).
     */
    private void saveSubAnswer(QuestionNew q) {
        // Saves only when the fragment is attached, the question is a sub-question with an answer,
        // and this page is the host's current one, so a page that is not showing does not save.
        if (isAdded() && q != question && !TextUtils.isEmpty(q.getUseranswer()) && host().currentIndex == index) {
            host().saveAnswer();
        }
    }

    /**
     * Next sub-question, else the next page (QuestionAct saves this page's answer on the change).
     */
    private void goNext() {
        // Runs from a delayed post, so the fragment may have been detached in the meantime.
        if (!isAdded()) return;
        int nextSub = question.getCurSubQuestionIndex() + 1;
        // On the last sub-question, or for a question without sub-questions, it moves the pager on
        // by one page; on the last page it stays put.
        if (current() != question && nextSub < question.getSubquestionList().size()) {
            selectSubQuestion(nextSub);
        } else if (index + 1 < host().fragments.size()) {
            host().viewPager.setCurrentItem(index + 1);
        }
    }

    public void selectSubQuestion(int subIndex) {
        // Indexes out of range are ignored.
        if (question == null || subIndex < 0 || subIndex >= question.getSubquestionList().size()) {
            return;
        }
        // Typed answers are not saved on each keystroke, so a subjective sub-question's text is
        // saved before the cursor moves.
        if (current() != question && current().getEnginemode() == 4) {
            saveSubAnswer(current());
        }
        question.setCurSubQuestionIndex(subIndex);
        if (rootView != null) {
            // Reloads through the parent so the new sub-question is fetched if needed and then
            // drawn; with no view yet only the cursor changes, and onCreateView draws it later.
            loadDetail(question);
        }
    }

    private final TextWatcher subjectiveWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // The counter shows the length over 100, for example 12/100; the answer is written only
        // for user edits outside analysis, and an empty box stores null.
        @Override
        public void afterTextChanged(Editable s) {
            ((TextView) rootView.findViewById(R.id.id_questions_answer_num)).setText(s.length() + "/100");
            if (!binding && !analysis()) {
                current().setUseranswer(s.length() == 0 ? null : s.toString());
            }
        }
    };
}
