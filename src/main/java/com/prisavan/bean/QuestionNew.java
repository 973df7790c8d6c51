/*
 * Holds one exam question: its stem, options, option ids, correct answer, the learner's answer,
 * explanation, video and note data, and sub-questions for a question with several parts. Options
 * and option ids arrive as single delimited strings and are split into arrays when set. Answers
 * are stored as comma-separated option ids, in which a comma may be encoded as %2c. isRight
 * compares the user answer with the correct one as plain strings. getUserAnswerTxt and
 * getAnswerTxt turn stored ids into display letters by looking each one up in optionIDs through
 * DateUtils, so their letters depend on optionIDs having been set.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import com.prisavan.utils.DateUtils;

import io.vov.vitamio.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 题目的实体
 */
public class QuestionNew implements Serializable {
	private static final long serialVersionUID = -9110300841208007346L;//序列化码

	private String qid;// 试题的钥匙,题目的id
	private int enginemode;// 题目的类型
	private String stem;// 题目的题干
	private String[] option;// 选项分割后的数组
	private String[] optionIDs;// 选项的id数组
	private String[] optionList;// 选项分割后的数组
	private String answer;// 正确答案
	private String explanation;// 解析(文本)
	private String vid;// 视频ID
	private String videocode;// 视频播放码
	private String lastposition;// 播放进度
	private String notecontent;// 笔记内容

	private String extent;// 难度系数
	private String thisType;// 题目的类型（区分这个题目所属于的内容）
	private int struct;

	private String pageCode;//接口的编码
	private String zhishidian; //知识点
	private String knowcontent; //知识点解析
	private String title;//知识点名称

	private String statistics;//统计后的数据

	private boolean isShowAnswer; //是否显示答案
	private String unitId;//所属units对应的id
	private double score; //题目所占的分数
	private String qGuid; //题目原先的id

	private int curSubQuestionIndex = 0;//用以记录当前显示的题目属于题号的哪个小题（针对大题下含有多个小题的情况）
	private List<QuestionNew> subquestionList = new ArrayList<>();//用于保存子题目

	// 将编码后的逗号 "%2c" 还原为 ","
	public String decodeUseranswer(String useranswer) {
		// Uses replaceAll, so %2c is matched as a regex, and only in lowercase, so an uppercase
		// %2C stays as it is. Example: "a%2cb" becomes "a,b", which callers then split on commas.
		// A null argument throws NullPointerException.
		return useranswer.replaceAll("%2c", ",");
	}

	public List<String> getExplanations() {
		return DateUtils.splitExplanation(explanation);
	}


	private String useranswer;// 判断对错的答案
	private String collectstate;// 收藏状态
	/**
	 * Changed only through setIsright; isRight() works out its result from the answers and neither
	 * reads nor updates this field.
	 */
	private int isright;// 用户答对与否，0表示未做，1表示做对，2表示做错
	private String parentqid;//逻辑上属于哪道逻辑题
	private String Qwastetime;//获得当前题目的时间

	/**
	 * 获取对错状态
	 *
	 * @return 0表示未做，1表示做对，2表示做错，3表示没有正确答案
	 */
	public String isRight() {
		// Checks run in order: an empty user answer gives "0" even when the correct answer is
		// missing, then a missing correct answer gives "3", then an exact, case-sensitive match
		// gives "1". Example: answer "A,B" with useranswer "B,A" gives "2", because order matters
		// and %2c is not decoded.
		if (TextUtils.isEmpty(useranswer))
			return "0";
		else {
			if (TextUtils.isEmpty(answer))
				return "3";
			if (useranswer.equals(answer))
				return "1";
			else {
				return "2";
			}
		}
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * Turns the stored user answer into display letters according to the engine mode: modes 1 and
	 * 3 use only the first id, mode 2 uses every id, mode 4 returns the text unchanged, and any
	 * other mode gives an empty string.
	 */
	public String getUserAnswerTxt() {
		String answerTxt = "";
		switch (enginemode) {
			case 3:
			case 1: //判断新的答案应为答案id，这里仅拿到，页面上使用题目时需要进行过一次获取
				if (useranswer == null)
					return "";
				Log.e(useranswer);
				// As in mode 2, a null useranswer gives an empty text.
				answerTxt = DateUtils.toOptionLetter(DateUtils.optionIndexOf(decodeUseranswer(useranswer).split(",")[0], optionIDs));
				break;
			case 2:
				if (useranswer == null) {
					return "";
				} else {
					boolean isP = false;
					// Each pass decodes and splits the answer again. For "id1%2cid2" the loop
					// yields the letters of id1 and id2 joined by one comma, and the endsWith
					// check stops an empty letter from producing a doubled comma, so "A", "", "B"
					// give "A,B".
					for (int i = 0; i < decodeUseranswer(useranswer).split(",").length; i++) {
						if (isP && answerTxt.length() > 0 && !answerTxt.endsWith(","))
							answerTxt += ",";
						// Checked inside the loop, so a null optionIDs returns the marker "@" at
						// the first id; getAnswerTxt turns a result of exactly "@" into empty
						// text, but this method returns it as it is.
						if (optionIDs == null)
							return "@";
						answerTxt += DateUtils.toOptionLetter(DateUtils.optionIndexOf(decodeUseranswer(useranswer).split(",")[i], optionIDs));
						isP = true;
					}
				}
				break;
			// Mode 4 returns the raw user answer, which may be null, and falls through to default
			// without changing it.
			case 4: //填空题的用户答案
				answerTxt = useranswer;
			default:
				break;
		}
		return answerTxt;
	}

	public String getAnswerTxt() {
		String answerTxt = "";
		// A null answer gives empty text in every mode, before any lookup runs.
		if (answer == null)
			return "";
		switch (enginemode) {
			case 3:
			case 1: //判断新的答案应为答案id，这里仅拿到，页面上使用题目时需要进行过一次获取
				// Decodes with the same helper as the user answer, so %2c in the correct answer is
				// also read as a comma.
				answerTxt = DateUtils.toOptionLetter(DateUtils.optionIndexOf(decodeUseranswer(answer).split(",")[0], optionIDs));
				break;
			case 2:
				boolean isP = false;
				for (int i = 0; i < decodeUseranswer(answer).split(",").length; i++) {
					if (isP && answerTxt.length() > 0 && !answerTxt.endsWith(","))
						answerTxt += ",";
					answerTxt += DateUtils.toOptionLetter(DateUtils.optionIndexOf(decodeUseranswer(answer).split(",")[i], optionIDs));
					isP = true;
				}
				break;
			case 4:
				answerTxt = answer;
			default:
				break;
		}
		// A result of exactly "@" is reported as empty text in every mode, including a mode 4
		// answer of "@".
		if (answerTxt.equals("@")) {
			answerTxt = "";
		}
		return answerTxt;
	}

	public int getEnginemode() {
		return enginemode;
	}

	public void setEnginemode(int enginemode) {
		this.enginemode = enginemode;
	}

	public int getStruct() {
		return struct;
	}

	public void setStruct(int struct) {
		this.struct = struct;
	}

	public String getQuetypename() {
		return quetypename;
	}

	public void setQuetypename(String quetypename) {
		this.quetypename = quetypename;
	}

	private String quetypename;//题目类型枚举名称

	public String getUseranswer() {
		return useranswer;
	}

	public void setUseranswer(String useranswer) {
		this.useranswer = useranswer;
	}

	public int getIsright() {
		return isright;
	}

	public void setIsright(int isright) {
		this.isright = isright;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getParentqid() {
		return parentqid;
	}

	public void setParentqid(String parentqid) {
		this.parentqid = parentqid;
	}


	public String getQwastetime() {
		return Qwastetime;
	}

	public void setQwastetime(String qwastetime) {
		Qwastetime = qwastetime;
	}

	public boolean isLookParsing() {
		return isLookParsing;
	}

	public void setLookParsing(boolean lookParsing) {
		isLookParsing = lookParsing;
	}

	private boolean isLookParsing = false;//查看解析状态


	public String getCollectstate() {
		return collectstate;
	}

	public void setCollectstate(String collectstate) {
		this.collectstate = collectstate;
	}

	private double fenzhi;

	public double getFenzhi() {
		return fenzhi;
	}

	public void setFenzhi(double fenzhi) {
		this.fenzhi = fenzhi;
	}

	public String getNotecontent() {
		// Returns empty text instead of null, so callers can use the note directly.
		return TextUtils.isEmpty(notecontent) ? "" : notecontent;
	}

	public void setNotecontent(String notecontent) {
		this.notecontent = notecontent;
	}

	public String getStatistics() {
		return statistics;
	}

	public void setStatistics(String statistics) {
		this.statistics = statistics;
	}

	public String getZhishidian() {
		return zhishidian;
	}

	public void setZhishidian(String zhishidian) {
		this.zhishidian = zhishidian;
	}

	public String getKnowcontent() {
		return knowcontent;
	}

	public void setKnowcontent(String knowcontent) {
		this.knowcontent = knowcontent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isShowAnswer() {
		return isShowAnswer;
	}

	public void setShowAnswer(boolean showAnswer) {
		isShowAnswer = showAnswer;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getqGuid() {
		return qGuid;
	}

	public void setqGuid(String qGuid) {
		this.qGuid = qGuid;
	}

	public String getStem() {
		return stem;
	}

	public void setStem(String stem) {
		this.stem = stem;
	}

	public String getExtent() {
		if (TextUtils.isEmpty(extent)) {
			return "0";
		}
		return extent;
	}

	public void setExtent(String extent) {
		this.extent = extent;
	}

	public String getThisType() {
		return thisType;
	}

	public void setThisType(String thisType) {
		this.thisType = thisType;
	}

	public String getPageCode() {
		return pageCode;
	}

	public void setPageCode(String pageCode) {
		this.pageCode = pageCode;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String[] getOption() {
		return option;
	}

	public void setOption(String option) {
		// Options are split on the literal separator |b#k*w|, escaped here for the regex; a null
		// argument throws NullPointerException.
		this.option = option.split("\\|b\\#k\\*w\\|");
	}

	public String[] getOptionIDs() {
		return optionIDs;
	}

	public void setOptionIDs(String option) {
		// Option ids are split on a single |, and Java's split drops trailing empty parts, so
		// "x|y|" gives two ids.
		this.optionIDs = option.split("\\|");
	}

	public String[] getOptionList() {
		return optionList;
	}

	public void setOptionList(String option) {
		this.optionList = option.split("\\|");
	}

	public long getLastposition() {
		try {
			// Null or empty text gives 0, and text that is not a whole number is caught and also
			// gives 0 instead of an exception.
			return TextUtils.isEmpty(lastposition) ? 0 : Long.valueOf(lastposition);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void setLastposition(String lastposition) {
		this.lastposition = lastposition;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getVideocode() {
		return videocode;
	}

	public void setVideocode(String videocode) {
		this.videocode = videocode;
	}

	public boolean isHasLoadDetail() {
		return hasLoadDetail;
	}

	public void setHasLoadDetail(boolean hasLoadDetail) {
		this.hasLoadDetail = hasLoadDetail;
	}

	private boolean hasLoadDetail = false;//是否已经加载过详情

	public int getCurSubQuestionIndex() {
		return curSubQuestionIndex;
	}

	public void setCurSubQuestionIndex(int curSubQuestionIndex) {
		this.curSubQuestionIndex = curSubQuestionIndex;
	}

	public List<QuestionNew> getSubquestionList() {
		return subquestionList;
	}

	public void setSubquestionList(List<QuestionNew> subquestionList) {
		this.subquestionList = subquestionList;
	}
}
