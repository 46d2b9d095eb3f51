/*
 * Event type that wraps one message string, set at construction.
 */
package en.tiantiku.com.event;

public class CategoryInformationEvent {
    private String message;

    public CategoryInformationEvent(String message) {
        this.message = message;
    }
}
