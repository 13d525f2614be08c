/*
 * Handles a deep link whose "ext" query parameter carries URL-safe Base64 JSON. For the invitation
 * function it passes the identity and role name to the friends core as a share message. Afterwards
 * it launches the app if the core is not initialized, then finishes itself.
 */
package com.tapsdk.friends;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TDSFriendsRouterPageActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (getIntent() != null) {
      Uri uri = intent.getData();
      if (uri != null) {
        String ext = uri.getQueryParameter("ext");
        // A missing parameter, bad Base64 or invalid JSON throws inside this block and is only
        // logged, so the activity still reaches the init check and finish.
        try {
          // Base64解码
          byte[] decodedBytes = Base64.decode(ext, Base64.URL_SAFE | Base64.NO_WRAP);
          String decodedString = new String(decodedBytes);

          JSONObject jsonObject = new JSONObject(decodedString);

          String func  =  jsonObject.optString("func");
          if(func.equals(Constants.ShareType.INVITE)){
            String tdsId = jsonObject.optString("identity");
            Object roleObj = jsonObject.opt("role_name");
            // role stays null when "role_name" is absent; a present non-string value is turned
            // into its string form.
            String role = null;
            if(roleObj !=null){
              role = roleObj.toString();
            }
            Map<String ,String  > params = new HashMap<>();
            params.put("user_id",tdsId);
            params.put("role_name",role );
            LogUtil.logd(" tdsId = " +tdsId );
              TDSFriendsCore.getInstance().dispatchShareMessage(Constants.ShareType.INVITE,params);
          }else{
            LogUtil.loge("func not supported");
          }
        } catch (Exception e) {
          LogUtil.loge(e.getMessage() + "");
        }

      }
    }

    if(!TDSFriendsCore.getInstance().checkInit()){
    // 未初始化时启动应用
      launchApp();
    }
    // Reached on every path, so this activity never stays on screen.
    finish();

  }



  /**
   * Starts the launcher activity of this same package.
   */
  private void launchApp() {
    // 获取应用的启动Intent
    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

    // 启动应用
    startActivity(launchIntent);
  }

}
