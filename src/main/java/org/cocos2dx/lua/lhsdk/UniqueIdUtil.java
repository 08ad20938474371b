/*
 * Produces a device id string, built once from the Wi-Fi MAC, Build.SERIAL and ANDROID_ID and then
 * cached in the "unique" SharedPreferences, so later calls return the stored value. LH_Mgr's guest
 * login uses it as both uid and token.
 */
package org.cocos2dx.lua.lhsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class UniqueIdUtil {

    public static String getUniqueId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("unique",
                Context.MODE_PRIVATE);
        String uniqueId = sharedPreferences.getString("uniqueId", "");
        // Computed only while nothing is cached; once committed, the value never changes here.
        if (TextUtils.isEmpty(uniqueId)) {
            // get mac address
            String macAddress = getAddressMAC();
                // get device serial
            String deviceSerial = Build.SERIAL;

            //get androidId
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The parts are joined with no separator. The MAC part is "" when no wlan interface is
            // found, and a null part appears as the text "null".
            uniqueId = macAddress+deviceSerial+androidId;

            // save to local
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("uniqueId", uniqueId);
            editor.commit();
        }
        return uniqueId;
    }

    /**
     * Formats each interface's hardware address as uppercase hex pairs joined by colons: bytes
     * 0A,1B give "0A:1B". It keeps the last interface whose name contains "wlan" and returns "" if
     * there is none or an exception occurs.
     */
    private static String getAddressMAC() {
        String macAddress= "";
        try{
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                 interfaces.hasMoreElements();){
                NetworkInterface iF = interfaces.nextElement();
                byte[] addr = iF.getHardwareAddress();
                if (addr == null || addr.length == 0) {
                    continue;
                }

                StringBuilder buf = new StringBuilder();
                for (byte b : addr) {
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0) {
                    // Removes the trailing colon left by the loop.
                    buf.deleteCharAt(buf.length() - 1);
                }
                String mac = buf.toString();
                if(iF.getName().contains("wlan")) {
                    macAddress = mac;
                }
                Log.i("mac", "iF.getName()=" + iF.getName());
                Log.i("mac", "mac=" + mac);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return macAddress;
    }
}
