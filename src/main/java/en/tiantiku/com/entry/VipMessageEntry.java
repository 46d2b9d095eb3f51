/*
 * Reply that describes the user's VIP state. VipNoteBean keeps pay_time, type and paid as raw
 * strings and does no parsing.
 */
package en.tiantiku.com.entry;

public class VipMessageEntry {
    private int code;
    private VipNoteBean data;

    public int getCode() {
        return code;
    }

    public VipNoteBean getData() {
        return data;
    }

    public static class VipNoteBean {
        private String pay_time;
        private String type;
        private String paid;

        public String getPay_time() {
            return pay_time;
        }

        public String getType() {
            return type;
        }

        public String getPaid() {
            return paid;
        }
    }
}
