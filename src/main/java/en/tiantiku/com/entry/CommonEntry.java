/*
 * Plain reply of a status code and a message, extended by DeleteQuestionEntry.
 */
package en.tiantiku.com.entry;

public class CommonEntry {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
