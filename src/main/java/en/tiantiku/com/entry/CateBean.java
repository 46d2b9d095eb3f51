/*
 * A VIP plan from VipEntry with type, title and price. The select flag is the only field with a
 * setter, which lets list code mark the chosen plan.
 */
package en.tiantiku.com.entry;

public class CateBean {
    private String type;
    private String title;
    private String price;
    private boolean select;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
