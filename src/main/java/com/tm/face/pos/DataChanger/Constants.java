/*
 * Keys telling a data-change callback which event is being reported.
 */
package com.tm.face.pos.DataChanger;

public enum Constants {

    update_user_info,
    get_we_chat_code,//获取微信验证码
    pay_success,//支付成功
}
