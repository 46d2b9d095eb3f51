/*
 * Reply for the user's profile. It holds a code and a MineBean with the user's id, number,
 * username and avatar.
 */
package en.tiantiku.com.entry;

public class MineEntry {
    private int code;
    private MineBean data;

    public int getCode() {
        return code;
    }

    public MineBean getData() {
        return data;
    }

    /**
     * Every profile field is kept as a string, including number.
     */
    public static class MineBean {
        private String id;
        private String number;
        private String username;
        private String avatar;

        public String getId() {
            return id;
        }

        public String getNumber() {
            return number;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
