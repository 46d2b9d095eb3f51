/*
 * Collects the server endpoint addresses as interface constants, each implicitly public, static
 * and final, built by joining a relative path onto BaseUrl when the interface is initialized.
 */
package en.tiantiku.com.base;

public interface AppUrl {
    //url
    String BaseUrl = "http://api.quizapp.example/";

    String NO_ANSWER = BaseUrl + "en/noanswer";  //未回答列表
    String QUESTION_LIST = BaseUrl+"en"; //问题列表
    String ANSWER_QUESTION = BaseUrl+"en/answer"; //回答提交
    /**
     * Unlike most entries this ends with a slash, so a further path segment can be appended to it.
     */
    String QUESTION_DETAIL = BaseUrl+"en/"; //具体问题详情
    String ALREADY_ANSWER = BaseUrl+"en/answered"; //已答列表
    String MINE = BaseUrl+"my"; //我的信息
    String VIP_NOTE = BaseUrl+"en/budget"; //VIP通知
    String QUESTION_CATEGORY = BaseUrl+"category/en";//问题类列表
    String AVATAR = BaseUrl+"avatar";//头像编号列表
    String REGISTER_CODE = BaseUrl+"sms";//注册验证码
    String REGISTER = BaseUrl+"signup"; //注册登录
    String USERNAME = BaseUrl+"username"; //修改用户名
    String GET_RANDOM = BaseUrl+"en/rand"; //获取未回答随机问题
    String ANSWER_NOTES= BaseUrl+"en/count";//多少人等待回答
    String RECOMMEND= BaseUrl+"recommand";//分享好友使用的链接
    String RANK= BaseUrl+"en/rank";//排行榜
    String VIP_MESSAGE= BaseUrl+"en/vip";//VIP消息提示
    String FEEDBACK= BaseUrl+"feedback";//总反馈
    String VIP_PAY= BaseUrl+"en/pay";//VIP支付
    String FAQ = BaseUrl+"faq";//常见问题
    String WRONG_ANSWER = BaseUrl+"en/wrong";//题目反馈
    String UPDATE = BaseUrl+"site/update";//app更新
    String REFUND = BaseUrl+"en/refund";//退款接口

    String DELETE_QUETION = BaseUrl+"en/del";//删除问题
    /**
     * Already carries a query string that ends in an empty remark parameter, so the remark value
     * has to be concatenated directly onto it rather than added as a separate parameter.
     */
    String QUESTION_CATEGORY_DATA = BaseUrl+"category/noanswer?lang=en&remark=";//拿到各个问题类别的未回答问题的数量

    String GET_USER_CANCEL = BaseUrl+"cause";//得到取消的原因
    String SUMMIT_USER_CANNEL_REASONS = BaseUrl+"cause_submit";//提交取消的理由
    String DELETE_ALL_QUESTION = BaseUrl+"en/delall";//删除所有
}
