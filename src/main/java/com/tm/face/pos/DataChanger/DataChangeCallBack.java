package com.tm.face.pos.DataChanger;

/**
 * Receivers check the Constants value to tell which caller fired, then read obj as that event's
 * payload.
 */
public interface DataChangeCallBack {
    void change(Constants constants, Object obj);
    //通过Constants 判断是哪个页面在调用 ,obj 为传递参数
}
