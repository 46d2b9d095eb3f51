/*
 * Ranking reply: a code and RankBean rows of username and score. The rows carry no rank, so
 * RankAdapter derives it from list position.
 */
package en.tiantiku.com.entry;

import java.util.List;

public class RankEntry {
    private int code;
    private List<RankBean> data;

    public int getCode() {
        return code;
    }

    public List<RankBean> getData() {
        return data;
    }

    public static class RankBean {
        private String username;
        private int score;

        public String getUsername() {
            return username;
        }

        public int getScore() {
            return score;
        }
    }
}
