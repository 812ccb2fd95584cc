/*
 * Static helpers for phone-number and Chinese ID-number validation, current-time formatting and a
 * relative time label, plus an empty-string test that ZipUtils also uses. isIdCard combines three
 * tables: provinceNames checks the two-digit prefix, while weights and checkCodes verify the final
 * check character of an 18-character number.
 */
package com.dalteto.zhdc_mobile.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Keyed by the first two digits of an ID number; only these prefixes pass isIdCard.
     */
    static final Map<Integer, String> provinceNames = new HashMap<Integer, String>();

    static {
        provinceNames.put(11,"北京");
        provinceNames.put(12,"天津");
        provinceNames.put(13,"河北");
        provinceNames.put(14,"山西");
        provinceNames.put(15,"内蒙古");

        provinceNames.put(21,"辽宁");
        provinceNames.put(22,"吉林");
        provinceNames.put(23,"黑龙江");

        provinceNames.put(31,"上海");
        provinceNames.put(32,"江苏");
        provinceNames.put(33,"浙江");
        provinceNames.put(34,"安徽");
        provinceNames.put(35,"福建");
        provinceNames.put(36,"江西");
        provinceNames.put(37,"山东");

        provinceNames.put(41,"河南");
        provinceNames.put(42,"湖北");
        provinceNames.put(43,"湖南");
        provinceNames.put(44,"广东");
        provinceNames.put(45,"广西");
        provinceNames.put(46,"海南");

        provinceNames.put(50,"重庆");
        provinceNames.put(51,"四川");
        provinceNames.put(52,"贵州");
        provinceNames.put(53,"云南");
        provinceNames.put(54,"西藏");

        provinceNames.put(61,"陕西");
        provinceNames.put(62,"甘肃");
        provinceNames.put(63,"青海");
        provinceNames.put(64,"宁夏");
        provinceNames.put(65,"新疆");

        provinceNames.put(71,"台湾");
        provinceNames.put(81,"香港");
        provinceNames.put(82,"澳门");
        provinceNames.put(91,"国外");
    }

    /**
     * Indexed by the weighted digit sum modulo 11, and stored as char codes so they compare
     * directly with the last character; for example, remainder 2 requires 'X'.
     */
    static final int[] checkCodes = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
    /**
     * One weight per digit position 0 to 16 of an 18-character number; a 15-character number only
     * reaches the first 14.
     */
    static final int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

    // 中文标点符号
    private static char[] chinesePunctuation = { '」', '，', '。', '？', '…', '：', '～', '【', '＃',
            '、', '％', '＊', '＆', '＄', '（', '‘', '’', '“', '”',
            '『', '〔', '｛', '【', '￥', '￡', '‖', '〖', '《', '「',
            '》', '〗', '】', '｝', '〕', '』', '”', '）', '！', '；',
            '—' };

    public CommonUtils() {
    }


    /**
     * 是否手机号。 判断此字段是否为手机号码。如果是，返回true；否则，返回false。
     * @) 11位数字。
     * @) 以“+”为开头、后接至少3位数字。
     *
     * @param text
     * 被判断的内容
     * @return true，是手机号；false，不是手机号
     */
    public static boolean isPhoneNumber(String text)
    {
        // matches() requires the whole string to fit: "12345678901" and "+123" pass, while "+12"
        // fails because it has only two digits after the plus.
        Pattern p = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
        Matcher m = p.matcher(text);
        return m.matches();
    }

    /**
     * 身份证号码验证
     *
     * @param idno
     * @return true，合法；false，不合法
     */
    public static boolean isIdCard(String idno)
    {
        if (idno == null || (idno.length() != 15 && idno.length() != 18))
        {
            return false;
        }
        // Uppercasing lets a lowercase 'x' check character pass.
        char[] Ai = idno.toUpperCase().toCharArray();
        int sum = 0;
        for (int i = 0; i < Ai.length; i++)
        {
            // 'X' is tolerated only as the last character; anywhere else it fails the digit test
            // below.
            if (Ai[i] == 'X' && i == Ai.length - 1)
            {
                continue;
            }
            if (Ai[i] < '0' || Ai[i] > '9')
            {
                return false;
            }
            if (i < Ai.length - 1) //最后一位为校验位
            {
                sum += (Ai[i] - '0') * weights[i];
            }
        }
        // The loop has already rejected non-digits in the first two positions, so Integer.valueOf
        // cannot fail here.
        String provinceCode = idno.substring(0, 2);
        if (!provinceNames.containsKey(Integer.valueOf(provinceCode)))
        {
            return false;
        }
        // A 15-character number holds a two-digit year at positions 6-7, read as 19xx; an
        // 18-character number has four digits at 6-9. Years before 1900 or after the current year
        // are rejected.
        int year = Integer.parseInt(idno.length() == 15 ? "19" + idno.substring(6, 8) : idno.substring(6, 10));
        if (year < 1900 || year > Calendar.getInstance().get(Calendar.YEAR))
        {
            return false;
        }
        int month = Integer.parseInt(idno.length() == 15 ? idno.substring(8, 10) : idno.substring(10, 12));
        if (month < 1 || month > 12)
        {
            return false;
        }
        int day = Integer.parseInt(idno.length() == 15 ? idno.substring(10, 12) : idno.substring(12, 14));
        if (day < 1 || day > 31)
        {
            return false;
        }
        if (!isValidDate(year, month, day))
        {
            return false;
        }
        // The 15-character form has no check character, so it is accepted once the date fields
        // pass.
        if (idno.length() == 15)
        {
            return true;
        }
        // Example: a weighted sum of 189 gives 189 % 11 = 2, so the last character must be 'X'.
        return Ai[Ai.length - 1] == checkCodes[sum % 11];
    }

    /**
     *  获取当前时间
     *
     * @return
     */
    public static String currentDateTime(){

        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class between
        // callers.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date());
    }

    /**
     *  获取当前时间，格式：yyyy-MM-ddHH:mm:ss
     * @return
     */
    public static String currentDateTimeCompact(){
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-ddHH:mm:ss");
        return formatter.format(new Date());
    }


    /**
     * 按指定格式获取当前时间
     *
     * @param format
     * @return
     */
    public static String formatCurrentDate(String format){
        SimpleDateFormat formatter = new SimpleDateFormat (format);
        return formatter.format(new Date());
    }

    /**
     * 获取对应的天时间
     *
     * @param time
     * @return
     */
    public static String formatRelativeTime(String time) {
        // Expects text like yyyy/M/d H:mm:ss; the parts that get displayed are cut from the raw
        // text, so they keep the input's own zero padding.
        String dateTime = time.trim();
        int first = dateTime.indexOf("/");
        int last = dateTime.lastIndexOf("/");
        String mYear = dateTime.substring(0, first);
        String mMonth = dateTime.substring(first + 1, last);
        String mDate = dateTime.substring(last + 1, dateTime.indexOf(" "));
        String mHour = dateTime.substring(dateTime.indexOf(" ") + 1, dateTime.indexOf(":"));
        String mMinute = dateTime.substring(dateTime.indexOf(":") + 1, dateTime.lastIndexOf(":"));
        // Seconds are the two characters after the last colon, so the input needs at least two
        // characters there.
        String mSecond = dateTime.substring(dateTime.lastIndexOf(":") + 1, dateTime.lastIndexOf(":") + 3);

        Date datetime = null;
        SimpleDateFormat mdate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            datetime = mdate.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String nowTime = new SimpleDateFormat("HH:mm:ss").format(new Date());
        String hour = nowTime.substring(0, nowTime.indexOf(":"));
        String minute = nowTime.substring(nowTime.indexOf(":") + 1, nowTime.lastIndexOf(":"));
        String second = nowTime.substring(nowTime.lastIndexOf(":") + 1);

        long ctime = datetime.getTime();
        long now = System.currentTimeMillis();
        // ztime is today's midnight: now minus the time elapsed today. At 08:30:15 that is now -
        // (15*1000 + 30*60000 + 8*3600000) = now - 30,615,000 ms.
        long ztime = now - ((Integer.parseInt(second) * 1000) + (Integer.parseInt(minute) * 60 * 1000) + (Integer.parseInt(hour) * 60 * 60 * 1000));
        // The 24 hours before midnight give "yesterday", times after midnight and before now give
        // hour:minute, and anything else, including future times and exactly midnight, gives
        // month-day.
        if (ctime < ztime && ctime > ztime - 24 * 60 * 60 * 1000) {
            return "yesterday";
        } else if (ztime < ctime && ctime < now) {
            return mHour + ":" + mMinute;
        }
        return mMonth + "-" + mDate;
    }

    static boolean isValidDate(int y, int m, int d)
    {
        return true;
    }

    /**
     * 字符串是否为空。 判断此字段是否为空字符串、null或"null"。
     * 如果是，返回true；否则，返回false。
     * @param text
     */
    public static boolean isEmpty(String text)
    {
        return text == null || "".equals(text) || "null".equals(text);
    }
}
