/*
 * Reply that wraps answer statistics; CommonRequest posts its data object to EventBus as an
 * AnswerNoteEvent.
 */
package en.tiantiku.com.entry;

import en.tiantiku.com.event.AnswerNoteEvent;

public class NoteEntry {
    private int code;
    private AnswerNoteEvent data;

    public int getCode() {
        return code;
    }

    public AnswerNoteEvent getData() {
        return data;
    }
}
