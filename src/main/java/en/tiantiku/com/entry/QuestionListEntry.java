/*
 * Reply for a page of questions: a code, a message and the QuestionEntry list that the question
 * adapters display.
 */
package en.tiantiku.com.entry;

import java.util.List;

public class QuestionListEntry {
    private int code;
    private String message;
    private List<QuestionEntry> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<QuestionEntry> getData() {
        return data;
    }
}
