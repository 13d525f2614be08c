// Stand-in for the anti-addiction kit the UI module drives (not fetched; see README).
package com.tapsdk.antiaddiction.models;

import android.icu.util.Calendar;

import com.tapsdk.antiaddiction.entities.IdentifyState;
import com.tapsdk.antiaddiction.entities.response.IdentifyResult;
import rx.Observable;
import com.tapsdk.antiaddiction.settings.AntiAddictionSettings;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;

import platformlogin.PlatformLogin;

/** Identifies a user from a resident ID number: its check digit, and the age its birth date gives. */
public class IdentityModel {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    public Observable<IdentifyResult> identifyUserManually(final String clientId, final String userIdentifier,
                                                           final String name, final String idCard) {
        return Observable.fromCallable(new Callable<IdentifyResult>() {
            @Override
            public IdentifyResult call() {
                return identify(clientId, userIdentifier, idCard);
            }
        });
    }

    /** Resolves the code the platform's open service handed out to the identity of its account. */
    public Observable<IdentifyResult> identifyUserFromTapTap(final String clientId, final String userIdentifier,
                                                             final String code) {
        return Observable.fromCallable(new Callable<IdentifyResult>() {
            @Override
            public IdentifyResult call() throws IOException {
                PlatformLogin.Account account = PlatformLogin.redeemCode(code);
                if (account == null) {
                    throw new IOException("授权已失效，请重新授权");
                }
                return identify(clientId, userIdentifier, account.idCard);
            }
        });
    }

    private static IdentifyResult identify(String clientId, String userIdentifier, String idCard) {
        IdentifyState record = new IdentifyState();
        record.hasAuthRecord = true;
        int ageLimit = ageLimitOf(idCard, AntiAddictionSettings.getInstance().now());
        if (ageLimit < 0) {
            record.authState = 2;
        } else if (idCard.startsWith("8")) {
            // residence permits of Hong Kong, Macao and Taiwan residents are checked by hand
            record.authState = 1;
        } else {
            record.authState = 0;
            record.ageLimit = ageLimit;
            record.antiAddictionToken = UUID.randomUUID().toString();
        }
        AntiAddictionSettings.getInstance().saveRecord(clientId, userIdentifier, record);
        IdentifyResult result = new IdentifyResult();
        result.identifyState = record.authState;
        result.ageLimit = record.ageLimit;
        result.antiAddictionToken = record.antiAddictionToken;
        return result;
    }

    /** 18, 16, 8 or 0 for the age bands the rules know; -1 for a number that is not valid. */
    static int ageLimitOf(String idCard, Calendar now) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) {
            return -1;
        }
        int year = Integer.parseInt(idCard.substring(6, 10));
        int monthDay = Integer.parseInt(idCard.substring(10, 14));
        int nowMonthDay = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        int age = now.get(Calendar.YEAR) - year - (nowMonthDay < monthDay ? 1 : 0);
        if (monthDay < 101 || monthDay > 1231 || monthDay % 100 == 0 || monthDay % 100 > 31 || age < 0) {
            return -1;
        }
        return age >= 18 ? 18 : age >= 16 ? 16 : age >= 8 ? 8 : 0;
    }
}
