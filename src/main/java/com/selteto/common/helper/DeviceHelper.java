/*
 * Gathers device and environment facts for the app: network type, locale-based language codes, OS
 * and hardware identifiers, display, storage, memory, CPU and battery figures. Most methods read a
 * system service through the context held by Common, a Build field, or kernel files under /proc
 * and /sys, and convert units to MB or MHz. judgeDeviceLevel combines the memory total from
 * getTotalMemory and the peak CPU frequency from getCPUMaxFreq into one of the four DEVICE_LEVEL
 * values. The frequency path relies on getNumberOfCPUCores and the byte-level parsers further
 * down. Nothing is cached between calls.
 */
package com.selteto.common.helper;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.selteto.common.Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class DeviceHelper {
    /**
     * Returned by getBatteryPower when the battery broadcast carries no level.
     */
    public final static int DEVICEINFO_UNKNOWN = -1;

    /**
     * Ordered levels returned by judgeDeviceLevel; a larger value means a stronger device.
     */
    public final static int DEVICE_LEVEL_HIGH = 4; // 高
    public final static int DEVICE_LEVEL_MID = 3; // 中
    public final static int DEVICE_LEVEL_LOW = 2; // 低
    public final static int DEVICE_LEVEL_VERY_LOW = 1; // 非常低
    private static final String HARMONY_OS = "harmony";
    private static String TAG = "deviceHelper";

    /**
     * Returns "wifi", "2G", "3G", "4G", "5G" or "none". Wi-Fi wins whenever its state is connected
     * or connecting, and only otherwise is the cellular type consulted.
     */
    public static String getNetworkState() {
        Context context = Common.get().getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "none";
        }

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not available, short-circuits to "none" before Wi-Fi
        // or cellular is checked.
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return "none";
        }

        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetInfo != null) {
            NetworkInfo.State state = wifiNetInfo.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED ||
                        state == NetworkInfo.State.CONNECTING) {
                    return "wifi";
                }
            }
        }

        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // Without READ_PHONE_STATE the cellular type is not read and the result is "none",
            // even when mobile data is in use.
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "none";
            }
            // Types not listed fall to default and also give "none". IWLAN is grouped with the 3G
            // types here.
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "none";
            }
        } catch (Exception e) {
            // Any exception thrown above, such as from a null TelephonyManager, is swallowed, and
            // the method falls through to "none".
            e.fillInStackTrace();
        }

        return "none";
    }

    public static String getCountry() {
        // The country comes from the JVM default locale, which Locale.setDefault can change.
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        // The language of the first entry in the default locale list.
        return LocaleList.getDefault().get(0).getLanguage();
    }

    /**
     * 根据系统语言映射对应的 asset 目录
     * @return 映射后的语言代码，用于 asset 目录
     */
    public static String getLoginLanguageSys() {
        // Falls back to "en" whenever the locale or its language is missing.
        Locale locale = getSystemLocale();
        if (null == locale) {
            return "en";
        }

        String lang = locale.getLanguage();
        String country = locale.getCountry();
        if (TextUtils.isEmpty(lang)) {
            return "en";
        }

        // Case is converted with Locale.US so the result does not depend on the device's own
        // locale rules. A missing country becomes "".
        String l = lang.toLowerCase(Locale.US);
        String c = TextUtils.isEmpty(country) ? "" : country.toUpperCase(Locale.US);

        String mapLang;
        switch (l) {
            case "zh":
                // Chinese maps to "zh_tw" for the TW, HK and MO regions and to "zh" elsewhere; for
                // example zh-HK gives "zh_tw" and zh-SG gives "zh".
                mapLang = isTraditionalChineseRegion(c) ? "zh_tw" : "zh";
                break;
            case "th":
                mapLang = "th";
                break;
            // Java locales may report Indonesian with the older code "in", so both codes map to
            // "idn".
            case "id":
            case "in":
                mapLang = "idn";
                break;
            // ms and my share "my", and likewise ja and jp give "jp", ko and kr give "kr". Only
            // English from PH gets "en_ph", and any unlisted language falls to "en".
            case "ms":
            case "my":
                mapLang = "my";
                break;
            case "pt":
                mapLang = "pt";
                break;
            case "es":
                mapLang = "es";
                break;
            case "ar":
                mapLang = "ar";
                break;
            case "hi":
                mapLang = "hi";
                break;
            case "vi":
                mapLang = "vi";
                break;
            case "ja":
            case "jp":
                mapLang = "jp";
                break;
            case "ko":
            case "kr":
                mapLang = "kr";
                break;
            case "en":
                mapLang = "PH".equals(c) ? "en_ph" : "en";
                break;
            default:
                mapLang = "en";
                break;
        }

        return mapLang;
    }

    /**
     * 获取系统默认的locale，不受代码内Locale.setDefault影响
     */
    private static Locale getSystemLocale() {
        try{
            // Reads the system-wide configuration. It tries the locale list first, then the older
            // single locale field, and finally the JVM default if both are absent or the lookup
            // throws.
            LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
            if (localeList != null && !localeList.isEmpty()) {
                Locale locale = localeList.get(0);
                if (locale != null) {
                    return locale;
                }
            }
            Locale locale = Resources.getSystem().getConfiguration().locale;
            if (locale != null) {
                return locale;
            }
        } catch (Exception e) {
            // do nothing
        }
        return Locale.getDefault();
    }

    private static boolean isTraditionalChineseRegion(String country) {
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }

    public static String getRegionLanguage() {
        // Joins the language from the default list with the JVM default country, for example
        // "zh-TW". Only the listed pairs are mapped; any other pair, such as "zh-SG" or "zh-MO",
        // keeps "en".
        String language = getLanguage() + "-" + getCountry();
        String finalLanguage = "en";

        switch (language) {
            case "zh-CN":
                finalLanguage = "cn";
                break;
            case "zh-TW":
            case "zh-HK":
                finalLanguage = "tw";
                break;
            case "id-ID":
            case "in-ID":
                finalLanguage = "indo";
                break;
            case "th-TH":
                finalLanguage = "thai";
                break;
        }

        return finalLanguage;
    }

    public static String getAndroidVersion() {
        String res;

        // S, S_V2 and TIRAMISU all give "12". Any level not listed, whether lower or higher, gives
        // "13".
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.O:
                res = "8.0";
                break;
            case Build.VERSION_CODES.O_MR1:
                res = "8.1";
                break;
            case Build.VERSION_CODES.P:
                res = "9";
                break;
            case Build.VERSION_CODES.Q:
                res = "10.0";
                break;
            case Build.VERSION_CODES.R:
                res = "11";
                break;
            case Build.VERSION_CODES.S:
            case Build.VERSION_CODES.S_V2:
            case Build.VERSION_CODES.TIRAMISU:
                res = "12";
                break;
            default:
                res = "13";
                break;
        }

        return res;
    }

    public static String getCpuName() {
        // Returns the text after the first colon of the first line containing "Hardware" or "model
        // name", leading whitespace included, so "Hardware\t: Foo" gives " Foo". Returns "" if
        // neither appears or the file cannot be read.
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String readLine = "";
            while ((readLine = br.readLine()) != null) {
                if (readLine.contains("Hardware")) {
                    return readLine.split(":")[1];
                } else if (readLine.contains("model name")) {
                    return readLine.split(":")[1];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 是否是模拟器
     **/
    public static Boolean isSimulator(String cpuAbi) {
        // True when the ABI contains "intel" or "amd", or when the manufacturer name contains the
        // vendor string checked here, with every comparison made in lower case under Locale.ROOT.
        cpuAbi = cpuAbi.toLowerCase(Locale.ROOT);
        if (cpuAbi.contains("intel") || cpuAbi.contains("amd") || getManufacturer().toLowerCase(Locale.ROOT).contains("netease")) {
            return true;
        }
        return false;
    }

    public static int getRefreshRate() {
        WindowManager windowManager = (WindowManager) Common.get().getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Display.Mode[] modes = display.getSupportedModes();
        float maxRefreshRate = 0;

        // Keeps the highest rate among all supported modes, not the active one, then rounds it:
        // modes at 60 and 119.88 give 120, and no modes gives 0.
        for (Display.Mode mode : modes) {
            float refreshRate = mode.getRefreshRate();
            if (refreshRate >= maxRefreshRate) {
                maxRefreshRate = refreshRate;
            }
        }

        return Math.round(maxRefreshRate);
    }

    public static Point getDisplaySize() {
        WindowManager windowManager = (WindowManager) Common.get().getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point displaySize = new Point();
        // getRealSize reports the full physical display in pixels without subtracting system
        // decorations.
        display.getRealSize(displaySize);

        return displaySize;
    }

    public static String getDisplaySizeStr() {
        Point size = getDisplaySize();

        // Formatted as width x height, for example "1080x2400".
        return size.x + "x" + size.y;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getNetworkOperatorName() {
        Context context = Common.get().getContext();
        // An empty SIM operator code is taken to mean no SIM, and then "" is returned.
        if (!hasSim(context)) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the numeric operator code of the SIM, not a display name.
        String operator = tm.getSimOperator();
        if (operator == null) {
            return "";
        }

        return operator;
    }

    private static boolean hasSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        return !TextUtils.isEmpty(operator);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isHarmonyOS() {
        try {
            // Looks up the vendor build class by reflection. On devices without it, Class.forName
            // throws, and the method logs the message and returns false.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            // The brand must equal "harmony" exactly, case included.
            return "harmony".equals(osBrand);
        } catch (Exception e) {
            Log.d("a", e.getMessage());
        }
        return false;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static StorageInfo queryStorage() {
        // Measures the external storage volume. Bytes are divided by 1048576 and truncated to int,
        // so 128000000000 bytes gives 122070 MB.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long totalStorage = statFs.getTotalBytes();
        long availableStorage = statFs.getAvailableBytes();
        StorageInfo info = new StorageInfo();
        info.totalSpace = (int) (totalStorage / (1024 * 1024));
        info.availableSpace = (int) (availableStorage / (1024 * 1024));
        return info;
    }

    // 获取android总内存大小
    public static int getTotalMemory() {
        Common.get().getContext();
        // /proc/meminfo读出的内核信息进行解释

        long initial_memory = 0;
        try {
            FileReader file_reader = new FileReader("/proc/meminfo");
            BufferedReader buffered_reader = new BufferedReader(file_reader, 8192);
            // Only the first line is read, expected to be "MemTotal:" followed by a kB figure.
            // Splitting on whitespace puts the number at index 1, and dividing by 1024 gives MB,
            // so 5860000 kB gives 5722. An IOException leaves the result at 0.
            String[] arrayOfString = buffered_reader.readLine().split("\\s+");
            if (arrayOfString.length >= 2) {
                int total = Integer.valueOf(arrayOfString[1]);
                Log.d("mem_info", total + "");
                initial_memory = new Long(total / 1024);//按照1024换算
            }
            buffered_reader.close();
        } catch (IOException e) {
        }

        return (int) initial_memory;
    }

    public static int getAvailMemory() {// 获取android当前可用内存大小
        Context context = Common.get().getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // availMem is in bytes and is converted to whole MB below.
        am.getMemoryInfo(mi);
        // mi.availMem; 当前系统的可用内存
        return (int) (mi.availMem / (1024 * 1024));
    }

    public static int getProcessMemory() {
        ActivityManager activityManager = (ActivityManager) Common.get().getContext().getSystemService(Context.ACTIVITY_SERVICE);

        // Queries only this process. getTotalPss is in kB, so dividing by 1024 gives MB, and an
        // empty result array leaves 0.
        Debug.MemoryInfo[] memInfoArray = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        int memory = 0;
        if (memInfoArray.length > 0) {
            memory = memInfoArray[0].getTotalPss() / 1024;
        }

        return memory;
    }

    public static String getGLESVersion() {
        ActivityManager activityManager = (ActivityManager) Common.get().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor version in the
        // lower 16, so printing it in hex gives "30002" for 3.2.
        return Integer.toString(configurationInfo.reqGlEsVersion, 16);
    }

    /**
     * Returns the highest maximum frequency in MHz, or -1 when none can be found. Each core's
     * cpufreq file, read in kHz, is tried first. Only when none yields a value is the "cpu MHz"
     * line of /proc/cpuinfo used, scaled by 1000 to kHz so both paths end in the same division.
     */
    public static int getCPUMaxFreq() {
        int result = -1;
        FileInputStream is = null;
        try {
            int freqBound = -1;
            // getNumberOfCPUCores is re-evaluated on every iteration; when it returns -1 the loop
            // body never runs and the /proc/cpuinfo fallback takes over.
            for (int i = 0; i < getNumberOfCPUCores(); ++i) {
                String filename =
                        "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                    byte[] buffer = new byte[128];
                    is = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        is.read(buffer);
                        int endIndex = 0;
                        //Trim the first number out of the byte buffer.
                        while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length) {
                            endIndex++;
                        }
                        // Only the leading digits are kept, dropping the trailing newline, so
                        // "2841600\n" gives 2841600 kHz.
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBoundTemp = Integer.parseInt(str);
                        if (freqBoundTemp > freqBound) {
                            freqBound = freqBoundTemp;
                        }

                    } catch (NumberFormatException e) {
                    } finally {
                        // A file whose first bytes are not digits raises NumberFormatException,
                        // which skips that core; the stream is closed either way.
                        is.close();
                    }
                }
            }
            if (freqBound == -1) {
                is = new FileInputStream("/proc/cpuinfo");
                int freqBoundTemp;
                try {
                    // parseFileForValue returns -1 when the line is missing, which gives -1000.
                    // That cannot exceed -1, so freqBound stays at -1.
                    freqBoundTemp = parseFileForValue("cpu MHz", is) * 1000;
                } catch (Throwable e) {
                    is.close();
                    throw e;
                }
                if (freqBoundTemp > freqBound) {
                    freqBound = freqBoundTemp;
                }
                is.close();
            }
            result = freqBound;
        } catch (IOException e) {
        }
        // Converts kHz to MHz, so 2841600 becomes 2841; a -1 result passes through unchanged.
        if (result > 0) {
            result = result / 1000;
        }
        return result;
    }

    /**
     * Get the number of CPU cores from the first available source.<br/>
     * Later sources are tried when an earlier one gives -1.
     * Sources:<br/>
     * - /sys/devices/system/cpu/possible<br/>
     * - /sys/devices/system/cpu/present<br/>
     * - /sys/devices/system/cpu/ directory listing<hr/>
     *
     * @return Number of CPU cores found from the first successful source, -1 if CPU core count couldn't be found
     * from any source.
     */
    public static int getNumberOfCPUCores() {
        int numCpuCores = -1;
        try {
            numCpuCores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (numCpuCores == -1) {
                numCpuCores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (numCpuCores == -1) {
                File[] cpuInfo = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER);
                // Counts the directory entries accepted by CPU_FILTER, such as cpu0 to cpu7.
                numCpuCores = cpuInfo.length;
            }
        } catch (SecurityException e) {
        } catch (NullPointerException e) {
            // listFiles may return null
        }
        return numCpuCores;
    }

    /**
     * Combines memory and CPU ratings. A rating of 1 in either gives VERY_LOW. A memory rating of
     * 2 gives MID only with a CPU rating of 3 or 4, else LOW. A memory rating of 3 or 4 gives HIGH
     * when the CPU rating is at least 3, else MID. For example 5722 MB and 2100 MHz both rate 3,
     * giving HIGH, while a frequency of -1 rates 1 and gives VERY_LOW.
     */
    public static int judgeDeviceLevel() {
        int memLevel = judgeMemory();
        int frequencyLevel = judgeCPU();

        if (memLevel <= 1 || frequencyLevel <= 1) {
            return DEVICE_LEVEL_VERY_LOW;
        }

        return memLevel == 2 ?
                (frequencyLevel > 2 ? DEVICE_LEVEL_MID : DEVICE_LEVEL_LOW) :
                (memLevel >= 3 && frequencyLevel >= 3 ? DEVICE_LEVEL_HIGH : DEVICE_LEVEL_MID);
    }

    private static int judgeMemory() {
        long memorySize = getTotalMemory();
        // Thresholds in MB: up to 3000 rates 1, up to 4000 rates 2, up to 6000 rates 3, and above
        // that 4. A failed read of 0 rates 1.
        return memorySize <= 3000 ? 1 : memorySize <= 4000 ? 2 : memorySize <= 6000 ? 3 : 4;
    }

    private static int judgeCPU() {
        int frequency = getCPUMaxFreq();
        // Thresholds in MHz: up to 1600 rates 1, up to 2000 rates 2, up to 2500 rates 3, and above
        // that 4.
        return frequency <= 1600 ? 1 : frequency <= 2000 ? 2 : frequency <= 2500 ? 3 : 4;
    }

    /**
     * Starting at index, skips non-digits up to the end of the line and parses the first run of
     * digits, so ": 1800.000" gives 1800. Returns -1 if the line holds no digit. The four-argument
     * String constructor sets each char's high byte to 0, which leaves ASCII digits intact.
     */
    private static int extractValue(byte[] data, int index) {
        while (index < data.length && data[index] != '\n') {
            if (Character.isDigit(data[index])) {
                int start = index;
                while (index < data.length && Character.isDigit(data[index])) {
                    index++;
                }

                String str = new String(data, 0, start, index - start);
                return Integer.parseInt(str);
            }

            index++;
        }

        return -1;
    }

    /**
     * Reads at most the first 1024 bytes, once, and looks for text at the start of a line, meaning
     * position 0 or just after a newline. On a full match, the number that follows on that line
     * comes from extractValue. Returns -1 when text is not within those bytes, on a read error, or
     * when the stream is empty, because read then gives -1 and the loop does not run.
     */
    private static int parseFileForValue(String text, FileInputStream is) {
        int dataLength = 1024;

        try {
            byte[] data = new byte[dataLength];
            int len = is.read(data);
            for (int i = 0; i < len; ++i) {
                if (data[i] == '\n' || i == 0) {
                    if (data[i] == '\n') {
                        // Steps past the newline so the comparison starts at the first character
                        // of the next line.
                        i++;
                    }

                    for (int j = i; j < len; ++j) {
                        int textIndex = j - i;
                        if (data[j] != text.charAt(textIndex)) {
                            break;
                        }

                        // The match is complete once the last character of text has matched;
                        // extractValue then starts from that character.
                        if (textIndex == text.length() - 1) {
                            return extractValue(data, j);
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
        }

        return -1;
    }

    /**
     * Accepts names made of "cpu" followed only by digits, such as cpu0 or cpu12, and rejects
     * cpufreq or cpuidle. The bare name "cpu" also passes, since the digit loop then has nothing
     * to check.
     */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Reads only the first line of the file and hands it to getCoresFromFileString. A missing or
     * unreadable file gives -1, and the finally block closes the stream on every path.
     */
    private static int getCoresFromFileInfo(String fileLocation) {
        InputStream is = null;
        try {
            is = new FileInputStream(fileLocation);
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            String fileContents = buf.readLine();
            buf.close();
            return getCoresFromFileString(fileContents);
        } catch (IOException e) {
            return -1;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
        }
    }

    /**
     * Converts a string of the form "0-N" to N+1.
     * Return -1 if fileContents has an invalid form. e.g. "0-", NNN
     *
     * @return the number of cores represented by this string
     */
    private static int getCoresFromFileString(String str) {
        // The whole string must match, so "0-7" gives 8, while a lone "0" or a list such as
        // "0-3,5-7" gives -1.
        if (str == null || !str.matches("0-[\\d]+$")) {
            return -1;
        }
        return Integer.valueOf(str.substring(2)) + 1;
    }

    // 获取电池电量百分比
    public static int getBatteryPower(Context context) {
        // Registering a null receiver for the sticky battery broadcast only returns its last
        // Intent, without subscribing. The "level" extra is returned as stored, or -1 when absent.
        Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryInfoIntent.getIntExtra("level", DEVICEINFO_UNKNOWN);
        return level;
    }

    /**
     * Holds the two sizes that queryStorage fills in.
     */
    public static class StorageInfo {
        public int totalSpace; // MB
        public int availableSpace; // MB
    }

}
