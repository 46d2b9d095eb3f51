/*
 * Also the data field of NoteEntry. total and rtotal are strings while wtotal and score are ints,
 * so showing the ints needs String.valueOf.
 */
package en.tiantiku.com.event;

/**
 * 答题统计，由 CommonRequest.getAnswerNotes 发出
 */
public class AnswerNoteEvent {
    private String total;
    private String rtotal;
    private int wtotal;
    private int score;

    public String getTotal() {
        return total;
    }

    public String getRtotal() {
        return rtotal;
    }

    public int getWtotal() {
        return wtotal;
    }

    public int getScore() {
        return score;
    }
}
