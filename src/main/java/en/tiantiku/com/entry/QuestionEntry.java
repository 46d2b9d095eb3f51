/*
 * One question in a list: its id, title and category remark, as bound by AnsweredQuestionAdapter.
 */
package en.tiantiku.com.entry;

public class QuestionEntry {
    private String id;
    private String title;
    private String remark;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }
}
