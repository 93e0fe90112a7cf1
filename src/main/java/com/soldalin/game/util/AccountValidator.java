/*
 * Checks registration and login input. Each check returns true when the input is rejected and also
 * shows one tip string through ErrorHandler, so a caller can stop at the first true without
 * showing its own message.
 */
package com.soldalin.game.util;

import android.text.TextUtils;

import com.soldalin.xiangsu.R;

public class AccountValidator {


    /**
     * 账号是否不合法
     *
     * @param account 账号
     * @return 是否不合法
     */
    public static boolean isAccountInvalid(String account) {
        // The accepted length is 6 to 18 characters inclusive, so "abc" (3) or a 19-character
        // string fails; null is caught by isEmpty before length is read.
        if (TextUtils.isEmpty(account) || account.length() < 6 || account.length() > 18) {
            // Null or empty input gets the enter-account tip; only a non-empty string of the wrong
            // length reaches the length tip.
            if (TextUtils.isEmpty(account)) { // 如果没有输入账号
                ErrorHandler.showMessage(R.string.tip_account);
            } else { // 否则就是长度不对
                ErrorHandler.showMessage(R.string.tip_account_lenth);
            }
            return true;

        }
        return false;
    }


    /**
     * 登录密码是否不合法
     *
     * @param password 密码
     * @return 是否不合法
     */
    public static boolean isPasswordInvalid(String password) {
        // Uses the same 6 to 18 range as the account, but one tip covers both empty and
        // wrong-length passwords.
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 18) {
            ErrorHandler.showMessage(R.string.tip_password);
            return true;
        }
        return false;
    }


    /**
     * 两次密码是否不一致
     *
     * @param firstPassword  第一个密码
     * @param secondPassword 第二个密码
     * @return 两次密码是否不一致
     */
    public static boolean isPasswordMismatch(String firstPassword, String secondPassword) {
        // An empty value in either field counts as a mismatch, and equals is case-sensitive, so
        // "abc123" and "ABC123" fail.
        if (TextUtils.isEmpty(firstPassword) || TextUtils.isEmpty(secondPassword) || !firstPassword.equals(secondPassword)) {
            ErrorHandler.showMessage(R.string.tip_two_password);
            return true;
        }
        return false;
    }

    /**
     * 是否 未填写昵称
     *
     * @param nickName 昵称
     * @return 是否未填写
     */
    public static boolean isNicknameEmpty(String nickName) {
        // Only null or "" is rejected; a nickname made only of spaces passes.
        if (TextUtils.isEmpty(nickName)) {
            ErrorHandler.showMessage(R.string.tip_nickname_sure);
            return true;
        } else {
            return false;
        }
    }

}
