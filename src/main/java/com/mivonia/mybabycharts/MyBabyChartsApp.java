/*
 * Holds process-wide state for the app: a static handle to the running Application, the baby store
 * and percentile database, the screen density, a premium flag and shared date and number
 * formatters. onCreate fills all of these, so the static helpers that read them (getInstance,
 * dpToPx) give null or zero results if called before it runs. The premium flag moves in and out of
 * a Bundle through the two static save and load calls. Date text goes through one SimpleDateFormat
 * in both directions, with a fix-up for the "sept." month abbreviation. getPublicKey selects a
 * string from a fixed array using the signing certificate of the installed package.
 */
package com.mivonia.mybabycharts;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.mivonia.mybabycharts.util.PercentileDatabase;
import com.mivonia.mybabycharts.db.BabyStore;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyBabyChartsApp extends Application {

    /**
     * Static and starts false, so every screen reads the same value; it changes only through
     * loadPremiumState or direct assignment.
     */
    public static boolean hasPremium = false;
    /**
     * Bundle key shared by loadPremiumState and savePremiumState; both must use the same key for
     * the value to round-trip.
     */
    private static String premiumKey = "has_premium_version";
    public static final String[] testDeviceHashes = {
            "EAA30B1AD9ECBBAB7E5A3BE1EF4F1783",
            "07756ACB90C053CB8FDF5265DD387B71",
            "2AB3DDE2B333C05D986013CBBA59A2C6",
            "1429BDA3ED3864299833DE2986C82AC4",
            "4CE86422BE251412A1143AA3AF9EEC00"
    };
    /**
     * Set in onCreate from the display metrics; until then it is 0.
     */
    private static float screenDensity;

    /**
     * Scales by density and adds 0.5 before the int cast so the value rounds to nearest instead of
     * truncating, e.g. 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, cast to 26. Before
     * onCreate sets the density, every input gives 0.
     */
    public static int dpToPx(int dp) {
        return (int) ((dp * screenDensity) + 0.5f);
    }

    /**
     * Returns null until onCreate has assigned the instance.
     */
    public static MyBabyChartsApp getInstance() {
        return instance;
    }

    /**
     * Created in onCreate and null before it; shared by whoever reaches it through getInstance.
     */
    public BabyStore babyStore;
    public PercentileDatabase percentileDatabase;

    private static MyBabyChartsApp instance;
    /**
     * Pattern "dd / MMM / yyyy" uses the default locale's month abbreviations. This single
     * instance serves both formatDate and parseDate. SimpleDateFormat keeps mutable state, so
     * calls should come from one thread at a time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd / MMM / yyyy");

    /**
     * A null bundle leaves hasPremium unchanged. A bundle without the key sets it to false, since
     * Bundle.getBoolean defaults to false.
     */
    public static void loadPremiumState(Bundle state) {
        if (state != null)
            hasPremium = state.getBoolean(premiumKey);
    }

    /**
     * Writes the current flag under premiumKey so loadPremiumState can restore it later; a null
     * bundle is ignored.
     */
    public static void savePremiumState(Bundle state) {
        if (state != null) {
            state.putBoolean(premiumKey, hasPremium);
        }
    }

    /**
     * Keeps at most two fraction digits and drops trailing zeros, e.g. 3.14159 formats as "3.14"
     * and 2.0 as "2".
     */
    public DecimalFormat decimalFormat = new DecimalFormat("#.##");

    /**
     * Formats with the shared pattern and then shortens the "sept." month to "sep", e.g. "05 /
     * sept. / 2020" becomes "05 / sep / 2020". The check uses > 0 because the day always comes
     * first, so the month never starts at index 0.
     */
    public final String formatDate(Date date) {
        String ret = dateFormat.format(date);
        if (ret.indexOf("sept.") > 0) {
            ret = ret.replace("sept.", "sep");
        }
        return ret;
    }

    /**
     * Returns null when neither attempt parses. The first try uses the text as given; the second
     * undoes formatDate's "sep" shortening so that text produced by formatDate can be parsed back.
     */
    public final Date parseDate(String date) {
        Date ret = null;

        try {
            ret = dateFormat.parse(date);
        } catch (ParseException ex) {
        }
        // A parse failure is swallowed above, so a null ret is the only signal that the first
        // attempt failed.
        if (ret == null) {
            // Retry with the "sept." abbreviation that some locales produce
            String dateMod = date;
            if (dateMod.indexOf("sep") > 0) {
                // Replaces every "sep" occurrence, e.g. "05 / sep / 2020" becomes "05 / sept. /
                // 2020" for the retry.
                dateMod = dateMod.replace("sep", "sept.");
            }

            try {
                ret = dateFormat.parse(dateMod);
            } catch (ParseException ex) {
            }

        }
        return ret;
    }

    /**
     * Maps colour numbers "1" to "10" to colour resources. Any other value, including null, falls
     * back to color_1. The string is compared exactly, so " 1" or "01" also fall back.
     */
    public final int getBabyColor(String color) {
        int ret = R.color.color_1;
        if ("1".equals(color)) {
            ret = R.color.color_1;
        } else if ("2".equals(color)) {
            ret = R.color.color_2;
        } else if ("3".equals(color)) {
            ret = R.color.color_3;
        } else if ("4".equals(color)) {
            ret = R.color.color_4;
        } else if ("5".equals(color)) {
            ret = R.color.color_5;
        } else if ("6".equals(color)) {
            ret = R.color.color_6;
        } else if ("7".equals(color)) {
            ret = R.color.color_7;
        } else if ("8".equals(color)) {
            ret = R.color.color_8;
        } else if ("9".equals(color)) {
            ret = R.color.color_9;
        } else if ("10".equals(color)) {
            ret = R.color.color_10;
        }
        // Converts the chosen resource id into a packed colour value for this context, not the id
        // itself.
        return ContextCompat.getColor(this, ret);
    }


    /**
     * Holds twenty entries, so every index from 0 to 19 that getPublicKey computes falls inside
     * the array; changing the number of entries means changing the modulus there as well.
     */
    private String[] publicKeys = {"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMt0UhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zf0bN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFN0RhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj9OTepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9wOBAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAA0CAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazDOZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9wOBAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAA0CAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLFOFKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEI03PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTakODX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSIOuDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMTOMqN576gt7XVT8lNJyEj90TepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj9OTepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFN0RhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj90TepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"
        , "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAopazD0ZGR0hXT0ULb6S+aqvtqZHSsbLF0FKSlVb9bTE4AGazQCITEIO3PtUtKYmTak0DX+H0ttztbE7pUb1Wt6CqSI0uDurJPtZPQvLqwjpxC4/tWuMT0MqN576gt7XVT8lNJyEj9OTepTFNORhVssI7HPnn7zbkX+nJxSfIpuvd7ZRk9eT11cMAN5Hzy39uJDjDvZm5N0jF/eTwH1Je6d7rDJi6+HUtSl83eAc1CMtOUhKPyb6LiR/dlMKV/StXhB3ImglketUy38DsAAdLwMroMiqGNLApT1zfObN7+teXQFwR9xljq4+VndFJr3pwn8FCP/1ZnEoQr/5zlyTzXQIDAQAB"};


    // Picks one of the keys by the hash of the app's first signing certificate
    public final String getPublicKey() {

        // Fallback returned unchanged when the package lookup throws NameNotFoundException.
        String val = "MIIBIjANBgkqhkiG9";

        try {
            // GET_SIGNATURES is needed so that info.signatures is filled in for the hash below.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // The modulus keeps the sign of hashCode, so the result lies in -19 to 19, e.g. a hash
            // of -47 gives -7.
            int id = info.signatures[0].hashCode() % 20;

            // Flips negative remainders into 0 to 19, e.g. -7 becomes 7. This holds even for
            // Integer.MIN_VALUE, whose remainder is -8.
            if (id < 0)
                id = -id;

            // The index depends only on the certificate, so the same signed package selects the
            // same entry on every call.
            val = publicKeys[id];

        } catch (PackageManager.NameNotFoundException e) {
        }

        return val;
    }

    @Override
    public void onCreate() {
        // The superclass call comes first, before any of this class's setup.
        super.onCreate();

        // Both stores take this Application as their context, so they can live as long as the
        // process.
        babyStore = new BabyStore(this);
        percentileDatabase = new PercentileDatabase(this);
        // dpToPx reads this value, so conversions made before this line return 0.
        screenDensity = this.getResources().getDisplayMetrics().density;
        // Assigned last, so anyone who reaches the app through getInstance finds the stores and
        // density already set.
        instance = this;
    }
}
