package cn.rendanor.sckjy.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.rendanor.sckjy.bean.UserSp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CommonUtils {
    /**
     * Copies the input character by character, turning each backslash-u or backslash-U followed by
     * four hex digits into that single char; everything else passes through unchanged, and null
     * input returns null.
     */
    public static String unicode2chinese(String unicode) {
        if (unicode == null) return null;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0, len = unicode.length(); i < len; i++) {
            if (unicode.charAt(i) == '\\') {
                // i < len - 5 guarantees indexes i+2..i+5 exist, so the four-digit substring
                // cannot run past the end; a trailing short escape is copied literally.
                if (i < len - 5 && (unicode.charAt(i + 1) == 'u' || unicode.charAt(i + 1) == 'U')) {
                    try {
                        int value = Integer.parseInt(unicode.substring(i + 2, i + 6), 16);
                        stringBuffer.append((char) value);
                        i += 5;
                    } catch (NumberFormatException e) {
                        // On non-hex digits only the backslash is emitted, and the following 'u'
                        // and digits are then copied as ordinary characters on later iterations.
                        stringBuffer.append(unicode.charAt(i));
                    }
                } else {
                    stringBuffer.append(unicode.charAt(i));
                }
            } else {
                stringBuffer.append(unicode.charAt(i));
            }
        }
        return stringBuffer.toString();
    }

    public static String getNowDate() {
        // Uses the device's default time zone and locale; the result has the form 2-digit fields,
        // 24-hour clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    public static String getFormatDate(String timeStamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is taken as seconds since the epoch and scaled to milliseconds, e.g.
        // "1000" becomes 1,000,000 ms; a non-numeric or null string throws NumberFormatException.
        Date curDate = new Date(new Long(timeStamp) * 1000);
        return formatter.format(curDate);
    }

    //sha1加密
    public static String shaEncrypt(String source) {
        // getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        byte[] cSrc = source.getBytes();
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(cSrc);
            byte[] byteBuffer = messageDigest.digest();
            // SHA-1 yields 20 bytes, so a successful result is a 40-character lowercase hex
            // string; null is returned only if the algorithm is unavailable.
            return bytes2Hex(byteBuffer);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * 将byte数组转换成16进制字符串
     */
    public static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255, so byte -1 becomes 255 and prints
            // "ff" instead of a sign-extended value.
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            // Single-digit values are zero-padded so every byte contributes exactly two
            // characters, e.g. 10 becomes "0a"; an empty array yields "".
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }

    /**
     * String.join needs API level 26, which this annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void saveAllianceCheckList(Context context, List<String> checkList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("allianceCheck", Context.MODE_PRIVATE);  //私有数据
        // Items are joined with commas, so a round trip through getAllianceCheckList keeps the
        // list only when no item itself contains a comma.
        sharedPreferences.edit().putString("checked", String.join(",", checkList)).apply();
    }

    public static void deleteAllianceCheckList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("allianceCheck", Context.MODE_PRIVATE);  //私有数据
        // Stores an empty string rather than removing the key, so the getter afterwards behaves as
        // if nothing was ever saved.
        sharedPreferences.edit().putString("checked", "").apply();
    }

    public static List<String> getAllianceCheckList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("allianceCheck", Context.MODE_PRIVATE);  //私有数据
        // When the stored value is empty, split returns a one-element array holding "", so the
        // list is never empty; trailing empty items such as in "a,," are dropped by split.
        String[] checked = sharedPreferences.getString("checked", "").split(",");
        // Arrays.asList returns a fixed-size list backed by the array, so add or remove on the
        // result throws UnsupportedOperationException.
        return Arrays.asList(checked);
    }

    //    保存用户的信息到preferences; the password is not kept (nothing reads it back)
    public static void saveUser2SharedPreferences(Context context, UserSp user) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);  //私有数据
        // apply() commits asynchronously; a getter called right after still sees the new values
        // through the same SharedPreferences instance.
        sharedPreferences.edit()
                .putString("username", user.getName())
                .remove("password")
                .putInt("userid", user.getUser_id())
                .putString("token", user.getToken())
                .apply();
    }

    //    获取用户对象
    public static UserSp getUserFromSharedPreferences(Context context) {
        // Only this method guards against a null context; the other preference helpers dereference
        // it directly.
        if (context == null) return null;
        SharedPreferences sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // Each field falls back to a literal default when its key is absent, and the password key
        // always falls back because saveUser2SharedPreferences removes it.
        return new UserSp(sharedPreferences.getString("username", "username"),
                sharedPreferences.getString("password", "password"),
                sharedPreferences.getInt("userid", 0),
                sharedPreferences.getString("token", "token"));
    }

    //    清除用户的信息到preferences
    public static void deleteUserFromSharedPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);  //私有数据
        // Writes the same defaults the getter uses, so after this call
        // getUserFromSharedPreferences returns the same object as on a fresh install; the islogin
        // flag in the same file is left untouched.
        sharedPreferences.edit()
                .putString("username", "username")
                .putString("password", "password")
                .putInt("userid", 0)
                .putString("token", "token")
                .apply();
    }

    //    保存登录状态
    public static void saveLoginStatus(Context context, boolean status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);  //私有数据
        // Kept in the "login" file alongside the user record but written independently, so callers
        // must clear it separately when logging out.
        sharedPreferences.edit().putBoolean("islogin", status).apply();
    }

    //    获取登录状态
    public static boolean getLoginStatus(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("islogin", false);
    }

    //    比较版本号大小
    public static int compareVersion(String Version1, String Version2) {
        //注意此处为正则匹配，不能用"."；
        if (Version1.equals(Version2)) return 0;
        // Both '.' and '_' separate components, so "1_2" and "1.2" split the same way; every
        // component must parse as a long or NumberFormatException is thrown.
        String[] versionA = Version1.split("[._]");
        String[] versionB = Version2.split("[._]");
        int i = 0;
        long diff = 0;

        //获取两个数组中最小的长度值

        int minLen = versionA.length < versionB.length ? versionA.length : versionB.length;

        //循环的次数为最小数组的长度

        for (i = 0; i < minLen; i++) {
            // Stops at the first differing component; i then marks that index, or equals the
            // shorter length when all shared components match.
            diff = Long.parseLong(versionA[i]) - Long.parseLong(versionB[i]);

            if (diff != 0) {
                break;
            }

        }

        // Only the sign matters, e.g. "1.10" vs "1.9" gives 10 - 9 = 1 and returns 1.
        if (diff != 0) {
            return (diff) > 0 ? 1 : -1;

        } else {

            for (i = i; i < versionA.length; i++) {
                if (Long.parseLong(versionA[i]) > 0) {
                    //若version1比version2多一位及以上，而且新增位数>0，则version1版本号大
                    return 1;
                }
            }

            for (i = i; i < versionB.length; i++) {
                if (Long.parseLong(versionB[i]) > 0) {
                    //若version2比version1多一位及以上，而且新增位数>0，则version2版本号大
                    return -1;
                }
            }
            //直至两个版本号循环结束前，其所有位数都相等，则两个版本号大小等效
            return 0;
        }
    }

    /**
     * Returns a constant HTML fragment of h1, h4, span and br tags joined with tab characters,
     * meant for an HTML-capable text view or web view.
     */
    public static String getStr() {
        return "<h1>APP隐私政策</h1><span>本应用尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本应用会按照本隐私权政策的规定使用和披露您的个人信息。但本应用将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，本应用不会将这些信息对外披露或向第三方提供。本应用会不时更新本隐私权政策。 您在同意本应用服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于本应用服务使用协议不可分割的一部分。</span><br/>" +
                "\t\t\t\t<h4>1. 适用范围</h4>" +
                "\t\t\t\t<span>(a) 在您注册本应用帐号时，您根据本应用要求提供的个人注册信息；</span><br/>" +
                "\t\t\t\t<span>(b) 在您使用本应用网络服务，或访问本应用平台网页时，本应用自动接收并记录的您的浏览器和计算机上的信息，包括但不限于您的IP地址、浏览器的类型、使用的语言、访问日期和时间、软硬件特征信息及您需求的网页记录等数据；</span><br/>" +
                "\t\t\t\t<span>(c) 本应用通过合法途径从商业伙伴处取得的用户个人数据。</span><br/>" +
                "\t\t\t\t<span>您了解并同意，以下信息不适用本隐私权政策：</span><br/>" +
                "\t\t\t\t<span>(a) 您在使用本应用平台提供的搜索服务时输入的关键字信息；</span><br/>" +
                "\t\t\t\t<span>(b) 本应用收集到的您在本应用发布的有关信息数据，包括但不限于参与活动、成交信息及评价详情；</span><br/>" +
                "\t\t\t\t<span>(c) 违反法律规定或违反本应用规则行为及本应用已对您采取的措施。</span><br/>" +
                "\t\t\t\t<h4>2. 信息使用</h4>" +
                "\t\t\t\t<span>(a)本应用不会向任何无关第三方提供、出售、出租、分享或交易您的个人信息，除非事先得到您的许可，或该第三方和本应用（含本应用关联公司）单独或共同为您提供服务，且在该服务结束后，其将被禁止访问包括其以前能够访问的所有这些资料。</span><br/>" +
                "\t\t\t\t<span>(b) 本应用亦不允许任何第三方以任何手段收集、编辑、出售或者无偿传播您的个人信息。任何本应用平台用户如从事上述活动，一经发现，本应用有权立即终止与该用户的服务协议。</span><br/>" +
                "\t\t\t\t<span>(c) 为服务用户的目的，本应用可能通过使用您的个人信息，向您提供您感兴趣的信息，包括但不限于向您发出产品和服务信息，或者与本应用合作伙伴共享信息以便他们向您发送有关其产品和服务的信息（后者需要您的事先同意）。</span><br/>" +
                "\t\t\t\t<h4>3. 信息披露</h4>" +
                "\t\t\t\t<span>在如下情况下，本应用将依据您的个人意愿或法律的规定全部或部分的披露您的个人信息：</span><br/>" +
                "\t\t\t\t<span>(a) 经您事先同意，向第三方披露；</span><br/>" +
                "\t\t\t\t<span>(b)为提供您所要求的产品和服务，而必须和第三方分享您的个人信息；</span><br/>" +
                "\t\t\t\t<span>(c) 根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；</span><br/>" +
                "\t\t\t\t<span>(d) 如您出现违反中国有关法律、法规或者本应用服务协议或相关规则的情况，需要向第三方披露；</span><br/>" +
                "\t\t\t\t<span>(e) 如您是适格的知识产权投诉人并已提起投诉，应被投诉人要求，向被投诉人披露，以便双方处理可能的权利纠纷；</span><br/>" +
                "\t\t\t\t<span>(f) 在本应用平台上创建的某一交易中，如交易任何一方履行或部分履行了交易义务并提出信息披露请求的，本应用有权决定向该用户提供其交易对方的联络方式等必要信息，以促成交易的完成或纠纷的解决。</span><br/>" +
                "\t\t\t\t<span>(g) 其它本应用根据法律、法规或者网站政策认为合适的披露。</span><br/>" +
                "\t\t\t\t<h4>4. 信息存储和交换</h4>" +
                "\t\t\t\t<span>本应用收集的有关您的信息和资料将保存在本应用及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或本应用收集信息和资料所在地的境外并在境外被访问、存储和展示。</span><br/>" +
                "\t\t\t\t<h4>5. Cookie的使用</h4>" +
                "\t\t\t\t<span>(a) 在您未拒绝接受cookies的情况下，本应用会在您的计算机上设定或取用cookies ，以便您能登录或使用依赖于cookies的本应用平台服务或功能。本应用使用cookies可为您提供更加周到的个性化服务，包括推广服务。</span><br/>" +
                "\t\t\t\t<span>(b) 您有权选择接受或拒绝接受cookies。您可以通过修改浏览器设置的方式拒绝接受cookies。但如果您选择拒绝接受cookies，则您可能无法登录或使用依赖于cookies的本应用网络服务或功能。</span><br/>" +
                "\t\t\t\t<span>(c) 通过本应用所设cookies所取得的有关信息，将适用本政策。</span><br/>" +
                "\t\t\t\t<h4>6. 信息安全</h4>" +
                "\t\t\t\t<span>(a) 本应用帐号均有安全保护功能，请妥善保管您的用户名及密码信息。本应用将通过对用户密码进行加密等安全措施确保您的信息不丢失，不被滥用和变造。尽管有前述安全措施，但同时也请您注意在信息网络上不存在“完善的安全措施”。</span><br/>" +
                "\t\t\t\t<span>(b) 在使用本应用网络服务进行网上交易时，您不可避免的要向交易对方或潜在的交易对</span><br/>" +
                "\t\t\t\t<h4>7.本隐私政策的更改</h4>" +
                "\t\t\t\t<span>(a)如果决定更改隐私政策，我们会在本政策中、本公司网站中以及我们认为适当的位置发布这些更改，以便您了解我们如何收集、使用您的个人信息，哪些人可以访问这些信息，以及在什么情况下我们会透露这些信息。</span><br/>" +
                "\t\t\t\t<span>(b)本公司保留随时修改本政策的权利，因此请经常查看。如对本政策作出重大更改，本公司会通过网站通知的形式告知。</span><br/>" +
                "\t\t\t\t<span>为防止向第三方披露自己的个人信息，如联络方式或者邮政地址。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，尤其是本应用用户名及密码发生泄露，请您立即联络本应用客服，以便本应用采取相应措施。</span>";
    }
}
