/*
 * Reply for VIP plans, where data holds the plan list in cate and the note strings. VipAdapter
 * pairs notes with plans by index, so note i describes plan i.
 */
package en.tiantiku.com.entry;

import java.util.List;

public class VipEntry {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CateBean> cate;
        private List<String> note;

        public List<CateBean> getCate() {
            return cate;
        }

        public List<String> getNote() {
            return note;
        }
    }
}
