/*
 * Maps any Throwable from a network call to a BaseApiException that carries an internal code and a
 * user-facing message. HttpException and BaseRequestException are sorted by status code, while
 * parse failures, connection failures and everything else each get one fixed code. Every branch
 * calls CommonUtils.showToast, so calling this method also shows something on screen.
 */
package com.galvizo.familytime.network.errorinfo;

import android.net.ParseException;

import com.galvizo.familytime.network.basenetwork.BaseApiException;
import com.galvizo.familytime.network.basenetwork.BaseRequestException;
import com.galvizo.familytime.util.CommonUtils;
import com.google.gson.JsonParseException;

import java.net.ConnectException;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

public class ExceptionConverter {
    public static BaseApiException toApiException(Throwable e) {
        BaseApiException apiException = null;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // Every HttpException gets code 1003 whatever its status; the status only picks the
            // message below.
            apiException = new BaseApiException(e, 1003);
            // A status missing from this switch, such as 502, leaves message as the
            // BaseApiException constructor set it, and that value is what gets toasted.
            switch (httpException.code()) {
                case 400://请求参数错误
                    apiException.message = "暂时找不到网络，请稍候";
                    break;
                case 401:
                    apiException.message = "需要重新验证身份，请退出后重新登录";
                    break;
                case 403:
                    apiException.message = "您暂时无权限查看此内容";
                    break;
                case 404://资源未找到
                    apiException.message = "暂时找不到网络，请稍候";
                    break;
                case 409:
                    apiException.message = "请刷新一下再试试吧";
                    break;
                case 422://参数校验错误
                    apiException.message = "参数校验错误";
                    break;
                case 429://请求太多
                    apiException.message = "点击太多了，请稍后";
                    break;
                case 500://服务器内部错误
                    apiException.message = "暂时找不到网络，请稍后";
                    break;
            }

            CommonUtils.showToast(apiException.message);
        } else if (e instanceof BaseRequestException) {
            BaseRequestException baseRequestException = (BaseRequestException) e;
            // Here the request exception's own code becomes the api code, so the switch below and
            // callers see the same number.
            apiException = new BaseApiException(baseRequestException, baseRequestException.code);
            switch (baseRequestException.code) {
                case 400://请求参数错误
                    apiException.message = "暂时找不到网络，请稍候";
                    break;
                case 401:
                    apiException.message = "需要重新验证身份，请退出后重新登录";
                    break;
                case 403:
                    apiException.message = "您暂时无权限查看此内容";
                    break;
                case 404://资源未找到
                    apiException.message = "暂时找不到网络，请稍候";
                    break;
                case 409:
                    apiException.message = "请刷新一下再试试吧";
                    break;
                case 422://参数校验错误
                    apiException.message = "参数校验错误";
                    break;
                case 429://请求太多
                    apiException.message = "点击太多了，请稍后";
                    break;
                case 500://服务器内部错误
                    apiException.message = "暂时找不到网络，请稍后";
                    break;
            }
            CommonUtils.showToast(apiException.message);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            // ParseException here is android.net.ParseException, not java.text; all three parse
            // types share code 1001.
            apiException = new BaseApiException(e, 1001);
            apiException.message = "解析错误";
            CommonUtils.showToast(apiException.message);
        } else if (e instanceof ConnectException) {
            // ConnectException gets code 1002 and the same message text used for 400 and 404.
            apiException = new BaseApiException(e, 1002);
            apiException.message = "暂时找不到网络，请稍候";
            CommonUtils.showToast(apiException.message);
        } else {
            // Catch-all with code 1000; a null e also ends up here, since instanceof is false for
            // null.
            apiException = new BaseApiException(e, 1000);
            // For a message such as "failed to connect to host", only a timeout toast is shown and
            // message is not assigned, so it keeps the constructor's value.
            if (e != null && e.getMessage() != null && e.getMessage().startsWith("failed to connect to")) {
                CommonUtils.showToast("网络链接超时！");
            } else {
                apiException.message = "暂时找不到网络，请稍候!";
                CommonUtils.showToast(apiException.message);
            }

        }
        // Never null: each branch assigns a new BaseApiException.
        return apiException;
    }
}
