/*
 * Serializable holder of one message source entry: id, URL, description, creation time, alert,
 * unread count and title, with a toString listing every field.
 */
package com.teltatec.aiyoubao.bean

import java.io.Serializable

class MessageTypeBean : Serializable {
    var msgSourceId: String = ""
    var msgSourceUrl: String? = ""
    var msgSourceDes: String = ""
    var createTime: String = ""
    var alert: String = ""
    var unreadNum: Int = 0
    var title: String = ""

    override fun toString(): String {
        return "MessageTypeBean(msgSourceId='$msgSourceId', msgSourceUrl=$msgSourceUrl, msgSourceDes='$msgSourceDes', createTime='$createTime', alert='$alert', unreadNum=$unreadNum, title='$title')"
    }
}
