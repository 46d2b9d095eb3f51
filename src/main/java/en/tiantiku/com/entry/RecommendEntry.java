/*
 * Reply listing recommended apps. Each RecommendBean has name, pname and a_download, all strings,
 * but RecommendAdapter binds only name.
 */
package en.tiantiku.com.entry;

import java.util.List;

public class RecommendEntry {
    private int code;
    private List<RecommendBean> data;

    public int getCode() {
        return code;
    }

    public List<RecommendBean> getData() {
        return data;
    }

    public static class RecommendBean {
        private String name;
        private String pname;
        private String a_download;

        public String getName() {
            return name;
        }

        public String getPname() {
            return pname;
        }

        public String getA_download() {
            return a_download;
        }
    }
}
