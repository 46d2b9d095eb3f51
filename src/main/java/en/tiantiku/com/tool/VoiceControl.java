package en.tiantiku.com.tool;

/**
 * 语音控制（AnswerActivity 仅声明了该类型的字段）
 */
public class VoiceControl {
}
