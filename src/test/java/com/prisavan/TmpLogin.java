package com.prisavan;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

public class TmpLogin {
    static Activity login(BackendServer backend, String phone) throws Exception {
        JsonObject user = backend.find("users", "username", phone);
        JsonObject acc = user.deepCopy();
        acc.addProperty("tel", phone);
        App.saveAccount(RuntimeEnvironment.getApplication(), new Gson().fromJson(acc, Account.class));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("login_state", true).putString("app_account", acc.toString())
                .putString("account_pwd", com.prisavan.utils.CipherUtils.encrypt("abc123", "abc@2014")).commit();
        HomeSelectCourse home = new Gson().fromJson("{\"categoryId\":1189,\"courseList\":[{\"id\":\"101\",\"title\":\"T\"}],\"isShowUnit\":1}", HomeSelectCourse.class);
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("homeSelectCourse", home)).setup().get();
        Screens.settle(1000);
        return main;
    }
}
