/*
 * Read-only holder of a login reply, with flag and msg at the top level and the access token
 * nested inside data. It has no setters, so its fields are only ever set by writing them directly.
 */
package com.welrolia.mycarbysql.bean;

//唐山、黄山、保定登录接口返回的json：{flag, code, msg, data: {access_token}}
public class JsonTsLogin {

    private boolean flag;
    private String msg;
    private DataBean data;

    public boolean isFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String access_token;

        public String getAccess_token() {
            return access_token;
        }
    }
}
