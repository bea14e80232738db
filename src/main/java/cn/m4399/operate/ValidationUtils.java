/*
 * Static helpers that check a Chinese resident ID number's format and check digit, decide from its
 * birth date whether the holder is an adult, and test whether this app's process is in the
 * background.
 */
package cn.m4399.operate;

import android.app.ActivityManager;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ValidationUtils {

    public static boolean isAdultFromIdCard(String idcard) {
        // A 15-digit old-format number has a two-digit year, so "19" is inserted after the
        // six-digit region code; after that the year is always at index 6 to 10 and the month and
        // day at 10 to 14.
        if (idcard.length() == 15) idcard = idcard.substring(0, 6) + "19" + idcard.substring(6);
        int birthYear = Integer.parseInt(idcard.substring(6, 10));
        int eighteenAgoYear = birthYear + 18;
        // Birth year Y becomes Y + 18 followed by the same month and day, and the holder counts as
        // adult once the current time is past midnight of that day; a parse failure returns false.
        String adultBirthdayStr = eighteenAgoYear + idcard.substring(10, 14);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            Date adultBirthday = sdf.parse(adultBirthdayStr);
            Date now = new Date();
            return now.after(adultBirthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isValidIdCard(String idCard) {
        if (idCard == null || "".equals(idCard)) {
            return false;
        }
        // The first branch accepts 18 characters with a year from 18xx to 20xx and a final digit
        // or X, and the second accepts 15 digits; only 18-character matches go on to the
        // check-digit test.
        String regex = "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
        boolean flag = idCard.matches(regex);
        if (flag && idCard.length() == 18) {
            try {
                char[] ch = idCard.toCharArray();
                int[] weight = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
                String[] validate = new String[]{"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
                int sum = 0;

                // Weighted sum of the first 17 digits, then sum % 11 selects the expected last
                // character; for example, a sum of 189 gives 189 % 11 = 2, which selects "X",
                // compared with the last character case-insensitively.
                for (int i = 0; i < weight.length; ++i) {
                    sum += Integer.parseInt(String.valueOf(ch[i])) * weight[i];
                }

                char last = ch[17];
                String validateNum = validate[sum % 11];
                boolean result = validateNum.toUpperCase().equals(String.valueOf(last).toUpperCase());
                if (result) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Regex failures and valid 15-digit numbers return the match result directly, with no
            // check digit.
            return flag;
        }
    }

    // Returns true when this app's process is found and is not at foreground importance.
    public static boolean isAppInBackground() {
        Context context = SdkContext.getInstance().getContext();
        try {
            ActivityManager manager = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE));
            // Returns false when there is no ActivityManager, when no process has this package's
            // name, or when anything throws, including a null process list.
            if (manager == null) {
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> procList = manager
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo proc : procList) {
                if (proc.processName.equals(context.getPackageName())) {
                    return proc.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }
}
