/*
 * Reply for a single question: a code, a message and one QuestionBean. The bean carries the
 * question text, four choice strings, two audio fields, the answer and the user's answered value,
 * plus counters. total and ratio match the arguments of TextStyleTool.getTopStyle, and rtotal
 * matches the first argument of getBottomStyle. wtotal is an int here, but getBottomStyle takes it
 * as a String, so it has to be converted first, for example with String.valueOf.
 */
package en.tiantiku.com.entry;

public class QuestionDetail {
    private int code;
    private String message;
    private QuestionBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public QuestionBean getData() {
        return data;
    }

    public static class QuestionBean {
        private String id;
        private String title;
        private String type;
        private String remark;
        private String choice_a;
        private String choice_b;
        private String choice_c;
        private String choice_d;
        private String audio;
        private String taudio;
        private String answer;
        private String answered;
        private String note;
        /**
         * ratio stays as text and TextStyleTool shows it exactly as given, with no formatting.
         */
        private String ratio;
        private String pid;
        private String nid;
        /**
         * Int fields default to 0 when the reply leaves them out, while the String fields stay
         * null.
         */
        private int result;
        private int total;
        private int rtotal;
        private int wtotal;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getRemark() {
            return remark;
        }

        public String getChoice_a() {
            return choice_a;
        }

        public String getChoice_b() {
            return choice_b;
        }

        public String getChoice_c() {
            return choice_c;
        }

        public String getChoice_d() {
            return choice_d;
        }

        public String getAudio() {
            return audio;
        }

        public String getTaudio() {
            return taudio;
        }

        public String getAnswer() {
            return answer;
        }

        public String getAnswered() {
            return answered;
        }

        public String getNote() {
            return note;
        }

        public String getRatio() {
            return ratio;
        }

        public String getPid() {
            return pid;
        }

        public String getNid() {
            return nid;
        }

        public int getResult() {
            return result;
        }

        public int getTotal() {
            return total;
        }

        public int getRtotal() {
            return rtotal;
        }

        public int getWtotal() {
            return wtotal;
        }
    }
}
