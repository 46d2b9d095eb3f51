package en.tiantiku.com.entry;

// 删除错题的返回 与通用返回同形
public class DeleteQuestionEntry extends CommonEntry {
}
