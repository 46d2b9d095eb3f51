/*
 * Event that wraps a message string, set once in the constructor and read through getMessage.
 */
package en.tiantiku.com.event;

public class RefreshWrongQuestionDataEvent {
    private String message;

    public RefreshWrongQuestionDataEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
