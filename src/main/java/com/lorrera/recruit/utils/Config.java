package com.lorrera.recruit.utils;

/**
 * 选择器使用的选项. PickerHelper把选中项的下标写入TextView的tag, 接口按下标取值.
 */
public class Config {

    /** 工作经验(范围两端), "3年" 去掉 "年" 后作为年限发送 */
    public static String[] experienceOptions = {"不限", "1年", "2年", "3年", "4年", "5年", "6年", "8年", "10年"};

    /** 年龄(范围两端), 直接作为 age_lower / age_upper 发送 */
    public static String[] ageOptions = buildNumbers(16, 60, "");

    /** 身高, 下标 i 对应 150+i 厘米 */
    public static String[] heightOptions = buildNumbers(150, 200, "cm");

    /** 最低学历, 下标以 "0"+下标 作为 degree_min 发送 */
    public static String[] educationOptions = {"不限", "初中", "高中", "大专", "本科", "硕士", "博士"};

    /** 面试管理状态: 下标1~4为面试结果, 5为待设置 */
    public static String[] statusOptions = {"状态不限", "通过面试", "未通过面试", "面试爽约", "面试结果待定", "待设置"};

    /** 待回复简历状态: 2为未读(与职位管理"未读"入口的 state_code 一致) */
    public static String[] APPLY_STATUS_OPTIONS = {"状态不限", "待定", "未读", "已读未回复"};

    /** 未过期面试的时间 */
    public static String[] interviewTimeOptions = {"不限", "今天", "明天", "一周内"};

    /** 已过期面试的时间 */
    public static String[] otherInterviewTimeOptions = {"不限", "今天", "昨天", "一周内"};

    /** 面试结果, 下标+1 作为结果发送, 下标2为未参加 */
    public static String[] interviewResultOptions = {"通过面试", "未通过面试", "未参加面试", "面试结果待定"};

    public static String[] INTERVIEW_RESULTS = interviewResultOptions;

    /** 未参加面试原因, 下标+1 作为 cancel_type 发送, 下标1为无故爽约 */
    public static String[] absenceReasonOptions = {"求职者提前告知无法参加", "求职者无故爽约", "其他原因"};

    public static String[] NOT_ATTEND_REASONS = absenceReasonOptions;

    /** 职位延期天数, 选中的文字作为 delay_day 发送 */
    public static String[] delayDayOptions = {"7", "15", "30"};

    private static String[] buildNumbers(int from, int to, String unit) {
        String[] values = new String[to - from + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = (from + i) + unit;
        }
        return values;
    }
}
