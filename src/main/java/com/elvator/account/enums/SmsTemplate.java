/*
 * Verification SMS kinds, each given a label, a code string ("0" for every constant) and the
 * message text. The constructor stores none of them.
 */
package com.elvator.account.enums;

public enum SmsTemplate {
    /**
     * The first eleven texts hold the code as the capture group (\d+), one or more digits, so the
     * code can be pulled out of a received message with a regular expression.
     */
    LOGIN("动态登录", "0", "【远帆社区】您正在进行动态登录，登录验证码是：(\\d+)，请在10分钟内输入。"),
    REGISTER("注册", "0", "【远帆社区】您的注册验证码是：(\\d+)，请在10分钟内输入。"),
    BIND("绑定手机", "0", "【远帆社区】您正在进行手机绑定，验证码是：(\\d+)，请在10分钟内输入。"),
    REST("重设密码", "0", "【远帆社区】您正在进行密码重置，验证码是：(\\d+)，请在10分钟内输入。"),
    SPECIALOP("特殊权限操作", "0", "【远帆社区】您正在进行特殊权限操作，验证码是：(\\d+)，请在10分钟内输入。"),
    EMERGENCYCONTACT("紧急联系人", "0", "【远帆社区】您正在协助设置紧急联系人，验证码是：(\\d+)，请在10分钟内输入。"),
    UNBINDEMERGENCYCONTACT("取消紧急联系人", "0", "【远帆社区】您正在协助取消设置紧急联系人，验证码是：(\\d+)，请在10分钟内输入。"),
    ACCOUNTFORBEN("冻结账号", "0", "【远帆社区】您正在协助冻结账号，验证码是：(\\d+)，请在10分钟内输入。"),
    CLEARACCOUNTFORBEN("解冻账号", "0", "【远帆社区】您正在协助解冻账号，验证码是：(\\d+)，请在10分钟内输入。"),
    ACCOUNTINVALID("注销账号", "0", "【远帆社区】您正在注销账号，验证码是：(\\d+)，请在10分钟内输入。"),
    BUYVIPBYFRIEND("亲友代购", "0", "【远帆社区】您的亲友正在帮您购买会员权益，验证码是：(\\d+)，请在10分钟内输入。"),
    /**
     * These last two texts put a {0} placeholder where the code goes instead of a digit group.
     */
    RESETBYEMERGENCYCONTACT("通过紧急联系人重设密码", "0", "【远帆公司】您正在协助密码重置，验证码是：{0}，请在10分钟内输入。"),
    OLDTELVERTIFY("换绑手机验证", "0", "【远帆公司】您正在进行换绑手机验证，验证码是：{0}，请在10分钟内输入。");

    SmsTemplate(String label, String code, String template) { }
}
