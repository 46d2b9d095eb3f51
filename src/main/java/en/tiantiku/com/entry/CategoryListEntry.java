/*
 * Reply that lists question categories: a code plus one CategoryEntry per category, whose remark
 * CategoryAdapter shows beside its unanswered count.
 */
package en.tiantiku.com.entry;

import java.util.List;

public class CategoryListEntry {
    private int code;
    private List<CategoryEntry> data;

    public int getCode() {
        return code;
    }

    public List<CategoryEntry> getData() {
        return data;
    }

    public static class CategoryEntry {
        private String remark;
        // 该分类下未答题数
        private int count;

        public String getRemark() {
            return remark;
        }

        public int getCount() {
            return count;
        }
    }
}
