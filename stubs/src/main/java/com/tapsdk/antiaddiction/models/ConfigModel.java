// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tapsdk.antiaddiction.entities.Prompt;
import rx.Observable;
import com.tapsdk.antiaddiction.settings.AntiAddictionSettings;
import com.tapsdk.antiaddiction.utils.FileUtils;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;

import java.util.Map;
import java.util.concurrent.Callable;

public class ConfigModel {
    static final String CONFIG_FILE = "antiaddiction_config.json";

    /** Loads the prompts from the kit's data file and names the game after the host app. */
    public Observable<Boolean> fetchAndSetupCommonConfigAsync(final Context context, String clientId) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Prompts come only from the bundled asset file, with no request to the kit's
                // server for its config.
                Map<String, Prompt> prompts = new Gson().fromJson(
                        FileUtils.getJsonFromAssetsFile(context, CONFIG_FILE),
                        new TypeToken<Map<String, Prompt>>() { }.getType());
                if (prompts == null) {
                    return false;
                }
                UIConfigHelper ui = UIConfigHelper.INSTANCE;
                ui.prompts = prompts;
                ui.gameRealNameTipsPrompt = prompts.get("gameRealNameTips");
                ui.hasAuthRecordTipsPrompt = prompts.get("hasAuthRecordTips");
                ui.duringCertificationPrompt = prompts.get("duringCertification");
                ui.tapAuthorizationTipsPrompt = prompts.get("tapAuthorizationTips");
                ui.tapAuthorizationInfoPrompt = prompts.get("tapAuthorizationInfo");
                ui.noTapAuthorizationInfoPrompt = prompts.get("noTapAuthorizationInfo");
                AntiAddictionSettings.getInstance().getCommonConfig().gameName =
                        String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
                return true;
            }
        });
    }
}
