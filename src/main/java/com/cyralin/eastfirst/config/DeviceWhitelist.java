/*
 * Checks a device id string against a fixed private list of ids by exact string match.
 */
package com.cyralin.eastfirst.config;

public class DeviceWhitelist {
    private static String[] deviceIds = new String[]{
            "865624028814748",
            "867857029618357",
            "867247026818749",
            "867516024517440",
            "352204061216687",
            "861744037476711",
            "861744037476703",
            "867323025430487",
            "866375025175141",
            "866333025048842",
            "869296020130831",
            "865586021623139",
            "869161020709309",
            "863908026553941",
            "865166023700613"
    };

    /**
     * Scans the array in order and stops at the first equal entry; a null or unlisted id returns
     * false because equals is called on the array element, never on the argument.
     */
    public static boolean contains(String deviceId) {
        boolean result = false;
        for (int index = 0; index < deviceIds.length; index++) {
            if (deviceIds[index].equals(deviceId)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
