/*
 * Gates screens behind login. Each method builds a fresh UserServiceImpl and asks whether the user
 * is logged in. If the user is not logged in, the methods start RegLoginActivity, either at once
 * or after the user confirms a dialog. They pass the target class as the "tag" extra and any
 * parameter map as "goParam". Every method returns the login state at the moment of the call.
 * Callers should open the target themselves only on true, because the login screen opens without
 * blocking.
 */
package com.brasanix.gallery.android.ui.activity.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brasanix.gallery.android.service.UserService;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.ui.activity.RegLoginActivity;
import com.brasanix.gallery.android.util.MCGalleryResource;

import java.io.Serializable;
import java.util.HashMap;

public class LoginInterceptor{

    /**
     * 判断用户是否已登录
     * 
     * @return 登录返回true, 否则返回false
     */
    public static boolean isLogin(Context context) {
        UserService userService = new UserServiceImpl(context);
        return userService.isLogin();
    }

    /**
     * 拦截器<br>
     * 传递类对象,如果用户已经登录返回true,否则跳转到登录界面
     *
     * @param goToActicityClass 传递类对象
     * @return 登录返回true, 否则返回false
     */
    public static boolean doInterceptor(Context context, Class<?> goToActicityClass) {
        // The user service is created anew for each check, so the answer reflects whatever login
        // state that service reads at this moment.
        UserService userService = new UserServiceImpl(context);
        boolean isLogin = userService.isLogin();
        if(!isLogin) {
            Intent intent = new Intent(context, RegLoginActivity.class);
            // The Class object goes in as a Serializable extra under "tag".
            intent.putExtra("tag", goToActicityClass);
            context.startActivity(intent);
        }
        return isLogin;
    }

    /**
     * 拦截器<br>
     * 传递类对象和参数,如果用户已经登录返回true,否则跳转到登录界面并传递参数
     *
     * @param goToActicityClass 传递类对象
     * @param param 传递参数
     * @return 登录返回true, 否则返回false
     */
    public static boolean doInterceptor(Context context, Class<?> goToActicityClass, 
            HashMap<String, Serializable> param) {
        // Same as the two-argument overload, but also forwards the caller's map under "goParam".
        UserService userService = new UserServiceImpl(context);
        boolean isLogin = userService.isLogin();
        if(!isLogin) {
            Intent intent = new Intent(context, RegLoginActivity.class);
            intent.putExtra("tag", goToActicityClass);
            // A null map is put as a null extra; it is not left out.
            intent.putExtra("goParam", param);
            context.startActivity(intent);
        }
        return isLogin;
    }

    /**
     * 拦截器<br>
     * 传递类对象和参数,如果用户已经登录返回true,否则弹出提示框,确认后跳转到登录界面并传递参数
     *
     * @param goToActicityClass 传递类对象
     * @param param 传递参数
     * @return 登录返回true, 否则返回false
     */
    public static boolean doInterceptorByDialog(final Context context, final MCGalleryResource galleryResource,
            final Class<?> goToActicityClass, final HashMap<String, Serializable> param) {
        UserService userService = new UserServiceImpl(context);
        // The result is returned before the user answers the dialog, so a false return does not
        // mean the login screen has opened yet.
        boolean isLogin = userService.isLogin();
        if(!isLogin) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Title, message and button labels are given as resource ids resolved by name through
            // galleryResource.
            builder.setTitle(galleryResource.getStringId("mc_gallery_dialog_tip"));
            builder.setMessage(galleryResource.getStringId("mc_gallery_login_tip_info"));
            builder.setPositiveButton(galleryResource.getStringId("mc_gallery_dialog_confirm"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only confirming starts the login screen, with the same "tag" and "goParam"
                    // extras as the non-dialog overload.
                    Intent intent = new Intent(context, RegLoginActivity.class);
                    intent.putExtra("tag", goToActicityClass);
                    intent.putExtra("goParam", param);
                    context.startActivity(intent);
                }
            });

            builder.setNegativeButton(galleryResource.getStringId("mc_gallery_dialog_cancel"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling just closes the dialog, so no login screen opens and the caller
                    // has already received false.
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        return isLogin;
    }

}
