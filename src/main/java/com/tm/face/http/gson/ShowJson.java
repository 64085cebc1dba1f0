/*
 * Logger for OkHttp's body logging. It prints each line URL-decoded and passes the undecoded line
 * to Log on a new thread.
 */
package com.tm.face.http.gson;

import com.tm.face.utils.Log;
import com.tm.face.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.logging.HttpLoggingInterceptor;

public class ShowJson implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String s) {
        try {
            // Turns a % without two hex digits after it into %25, so URLDecoder does not throw.
            // For example, "50%" prints as "50%", while "a+b" prints as "a b".
            final String finalS = s.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            LogUtils.ee("http--" + URLDecoder.decode(finalS, "UTF-8"));
            //写入日志
            new Thread(){
                @Override
                public void run() {
                    Log.get().write(finalS);
                }
            }.start();
        } catch (UnsupportedEncodingException ignored) {}
    }
}
