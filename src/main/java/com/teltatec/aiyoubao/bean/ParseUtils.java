/*
 * Turns a JSON response string into code, data and msg. Without encryption, data is copied
 * straight from the "data" field. With issec true, "data" is itself a JSON object: its eKey is
 * RSA-decrypted with the privateKey held in SPUtils, and the resulting AES key then decrypts
 * eData. isSuccess compares code with 200.
 */
package com.teltatec.aiyoubao.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.teltatec.aiyoubao.m.AppAESUtil;
import com.teltatec.aiyoubao.m.AppRSAUtil;

import java.io.Serializable;

public class ParseUtils implements Serializable {
    private int code;
    private String data;
    private String msg;

    public ParseUtils(String result, boolean issec) {
        JSONObject jsonObject = JSON.parseObject(result);
        if (issec) {
            try {
                JSONObject dataJson = JSON.parseObject(jsonObject.getString("data"));
                //RSA解密，获得AES的key，
                String ekey = AppRSAUtil.privateDecrypt(dataJson.getString("eKey"),
                        SPUtils.getInstance().getString("privateKey"));
                //AES解密，将得到的body内容赋值。
                String edata = AppAESUtil.decrypt(dataJson.getString("eData"), ekey);
                // The fields are set only after both decryptions succeed, so a failure leaves all
                // three at their defaults.
                setCode(jsonObject.getIntValue("code"));
                setData(edata);
                setMsg(jsonObject.getString("msg"));

            } catch (Exception e) {
                ToastUtils.showShort("解析异常");
            }

        } else {
            setCode(jsonObject.getIntValue("code"));
            setData(jsonObject.getString("data"));
            setMsg(jsonObject.getString("msg"));
        }

    }

    /**
     * Behaves like the two-argument form with issec false.
     */
    public ParseUtils(String result) {
        JSONObject jsonObject = JSON.parseObject(result);
        setCode(jsonObject.getIntValue("code"));
        setData(jsonObject.getString("data"));
        setMsg(jsonObject.getString("msg"));
    }

    /**
     * Only the exact code 200 counts as success; for example, a failed decrypt leaves code 0, so
     * this returns false.
     */
    public boolean isSuccess() {
        return getCode() == 200;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
