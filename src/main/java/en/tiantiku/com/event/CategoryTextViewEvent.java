/*
 * Event type that wraps one message string, fixed at construction.
 */
package en.tiantiku.com.event;

public class CategoryTextViewEvent {
    private String message;

    public CategoryTextViewEvent(String message) {
        this.message = message;
    }
}
