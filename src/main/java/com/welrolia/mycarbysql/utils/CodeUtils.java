package com.welrolia.mycarbysql.utils;

//验证码工具，LogInActivity只声明了它的字段
public class CodeUtils {
}
