/*
 * One reason row shown by OpinionAdapter, holding an id, its text and a select flag. The adapter's
 * checkbox writes back to that flag on each click, so the entries themselves hold the choices.
 */
package en.tiantiku.com.entry;

public class OpinionEntry {
    private String opinion_id;
    private String item_opinion;
    private boolean select;

    public String getOpinion_id() {
        return opinion_id;
    }

    public void setOpinion_id(String opinion_id) {
        this.opinion_id = opinion_id;
    }

    public String getItem_opinion() {
        return item_opinion;
    }

    public void setItem_opinion(String item_opinion) {
        this.item_opinion = item_opinion;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
